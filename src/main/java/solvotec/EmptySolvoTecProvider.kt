/*
 * Implements SolvoTecProvider so that binding registers a WebPageClient as a push interceptor,
 * while enabling is unsupported and throws IllegalStateException.
 */
package solvotec

import com.vk.push.common.ads.SolvoTecProvider
import com.vk.push.common.component.TopicComponent
import com.vk.push.common.messaging.interceptor.PushInterceptorStoreProvider
import ru.rustore.sdk.core.tasks.Task

class EmptySolvoTecProvider : SolvoTecProvider {

    override fun setEnabled(enabled: Boolean): Task<Boolean> = error("Don't call setEnabled on EmptySolvoTecProviderImpl")

    override fun bind(target: PushInterceptorStoreProvider) {
        // The cast throws ClassCastException unless the target also implements TopicComponent.
        val component = target as TopicComponent
        val webPageClient = WebPageClient(component)
        target.providePushInterceptorStore().addPushInterceptor(webPageClient)
    }
}
