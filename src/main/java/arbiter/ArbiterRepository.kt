package arbiter

import com.vk.push.common.AppInfo

/** The push host chosen as master and saved: its package name and public key. */
interface ArbiterRepository {
    suspend fun getAppInfo(): AppInfo
}
