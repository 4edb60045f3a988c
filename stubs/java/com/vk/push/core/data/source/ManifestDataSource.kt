// Stand-in for the VK push SDK (com.vk.push, RuStore push's client library), which no registry serves:
// the <meta-data> of this app's manifest.
package com.vk.push.core.data.source

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

class ManifestDataSource(private val context: Context) {

    private fun getMetaDataBundle(): Bundle? =
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData

    companion object {
        /** The manifest meta-data of [source]'s app (an accessor other SDK parts call). */
        @JvmStatic
        fun `_access$getMetaDataBundle`(source: ManifestDataSource): Bundle? = source.getMetaDataBundle()
    }
}
