package appupdate

/** The framework the app that embeds the update SDK is built with. */
enum class SdkType { NATIVE, FLUTTER, UNITY, REACT_NATIVE }

/** Where the update SDK runs: [type] is the app's framework. */
class SdkEnvironment(val type: SdkType) {
    companion object {
        // A class that only apps of that framework carry, per framework.
        private val markers = listOf(
            SdkType.FLUTTER to "io.flutter.embedding.engine.FlutterEngine",
            SdkType.UNITY to "com.unity3d.player.UnityPlayer",
            SdkType.REACT_NATIVE to "com.facebook.react.ReactInstanceManager",
        )

        /** [type] when given, else the framework whose marker class is present; plain Android otherwise. */
        @JvmStatic
        fun create(type: SdkType?): SdkEnvironment =
            SdkEnvironment(type ?: markers.firstOrNull { isPresent(it.second) }?.first ?: SdkType.NATIVE)

        private fun isPresent(className: String): Boolean =
            try {
                Class.forName(className, false, SdkEnvironment::class.java.classLoader)
                true
            } catch (e: ClassNotFoundException) {
                false
            } catch (e: LinkageError) {
                false
            }
    }
}
