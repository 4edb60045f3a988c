/*
 * Final subclass of DefaultAnalyticsHandler that inherits all behaviour unchanged.
 */
package remote.config;

import com.vk.push.core.remote.config.omicron.DefaultAnalyticsHandler;

public final class DefaultOmicronAnalytics extends DefaultAnalyticsHandler {}
