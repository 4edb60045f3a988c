package format

import appupdate.SdkType

/** The names under which SDK types are reported in metrics events. */
object SdkTypeNames {
    @JvmStatic
    fun nameOf(type: SdkType): String = when (type) {
        SdkType.NATIVE -> "native"
        SdkType.FLUTTER -> "flutter"
        SdkType.UNITY -> "unity"
        SdkType.REACT_NATIVE -> "react_native"
    }
}
