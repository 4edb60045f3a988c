/*
 * Maps the push client's drawable and string resource names to the app's R IDs so the client can
 * refer to them from its own package. Each field is read once when its nested class loads, whether
 * it is assigned inline or in a static block. The string names fall into common dialog labels and
 * title, text and button sets for several push client states.
 */
package ru.rustore.sdk.pushclient;

import ru.cyvezo.transport.R;

public final class PushClientResources {
  private PushClientResources() {
  }

  /**
   * Holds the default notification icon ID, which the static block assigns when the class loads.
   */
  public static final class drawable {
    public static final int vkpns_default_notification_icon;

    static {
      vkpns_default_notification_icon = R.drawable.vkpns_default_notification_icon;
    }
  }

  /**
   * Common button labels come first, then a title, text and button set for each push client state.
   * The unknown_feature set has only a title and a text, with no button.
   */
  public static final class string {
    public static final int push_client_common_cancel = R.string.push_client_common_cancel;

    public static final int push_client_common_close = R.string.push_client_common_close;

    public static final int push_client_common_not_now = R.string.push_client_common_not_now;

    public static final int push_client_common_ok = R.string.push_client_common_ok;

    public static final int push_client_default_open_error = R.string.push_client_default_open_error;

    /**
     * The background-work-unavailable set, declared button, text, title, the same order the other
     * sets use.
     */
    public static final int ru_store_push_client_background_work_unavailable_button = R.string.ru_store_push_client_background_work_unavailable_button;

    public static final int ru_store_push_client_background_work_unavailable_text = R.string.ru_store_push_client_background_work_unavailable_text;

    public static final int ru_store_push_client_background_work_unavailable_title = R.string.ru_store_push_client_background_work_unavailable_title;

    public static final int ru_store_push_client_not_installed_button = R.string.ru_store_push_client_not_installed_button;

    public static final int ru_store_push_client_not_installed_text = R.string.ru_store_push_client_not_installed_text;

    public static final int ru_store_push_client_not_installed_title = R.string.ru_store_push_client_not_installed_title;

    public static final int ru_store_push_client_outdated_button = R.string.ru_store_push_client_outdated_button;

    public static final int ru_store_push_client_outdated_text = R.string.ru_store_push_client_outdated_text;

    public static final int ru_store_push_client_outdated_title = R.string.ru_store_push_client_outdated_title;

    public static final int ru_store_push_client_unknown_feature_text = R.string.ru_store_push_client_unknown_feature_text;

    public static final int ru_store_push_client_unknown_feature_title = R.string.ru_store_push_client_unknown_feature_title;

    public static final int ru_store_push_client_user_unauthorized_button = R.string.ru_store_push_client_user_unauthorized_button;

    public static final int ru_store_push_client_user_unauthorized_text = R.string.ru_store_push_client_user_unauthorized_text;

    public static final int ru_store_push_client_user_unauthorized_title = R.string.ru_store_push_client_user_unauthorized_title;

    /**
     * The default notification channel name, assigned in the static block below like the
     * drawable's icon ID.
     */
    public static final int vkpns_default_notification_channel_name;

    static {
      vkpns_default_notification_channel_name = R.string.vkpns_default_notification_channel_name;
    }
  }
}
