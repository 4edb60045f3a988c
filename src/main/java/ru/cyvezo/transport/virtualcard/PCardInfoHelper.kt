/*
 * Stores per-card info and a per-user list of field definitions in SharedPreferences. Each call
 * reopens the preference file whose name is built from the current region group and group key, so
 * changing those switches which store is read or written. Card entries are Gson JSON stored under
 * a prefix plus the hashed card id. Removing a card also clears the color and photo keys that
 * share that hash. The field list is stored as one JSON array per current user key, and every
 * change reads the whole list, edits it and writes it back with a blocking commit.
 */
package ru.cyvezo.transport.virtualcard

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.Logger2
import java.security.MessageDigest
import ru.cyvezo.transport.App
import ru.cyvezo.transport.utils.SettingsKeys

object PCardInfoHelper {
    // Preference keys use the SHA-256 hex of the decoded card id.
    fun savePCardInfo(
        vid: String,
        info: PCardInfo
    ) {
        Logger2.log(AppUtils.logger, "PCardInfo", "$vid save")
        val gson = Gson()
        // The id must be valid Base64; there is no try here, so a decode, digest or provider
        // failure reaches the caller and nothing is saved.
        val _vid = ByteCodec.toHex(
            MessageDigest.getInstance("SHA-256", "SC").digest(Base64Util.decode(vid))
        )
        val data = gson.toJson(info)
        val sp = App.lockHolder.appContext.getSharedPreferences(
            SettingsKeys.getRegionalVCardGroupName(
                AppState.getRegionGroup(),
                AppState.groupKey
            ),
            Context.MODE_PRIVATE
        )
        val e = sp.edit().putString("personal-card-data-${_vid}", data)
        // commit writes synchronously, so a getPCardInfo call made after this returns sees the new
        // JSON.
        e.commit()
    }

    private fun getPCardInfo(
        vid: String
    ): PCardInfo? {
        // Any failure, including a bad id or malformed JSON, is logged and turned into null, so
        // callers cannot tell "absent" from "unreadable".
        return try {
            val _vid = ByteCodec.toHex(
                MessageDigest.getInstance("SHA-256", "SC").digest(Base64Util.decode(vid))
            )
            val sp = App.lockHolder.appContext.getSharedPreferences(
                SettingsKeys.getRegionalVCardGroupName(
                    AppState.getRegionGroup(),
                    AppState.groupKey
                ),
                Context.MODE_PRIVATE
            )
            val data = sp.getString("personal-card-data-${_vid}", "")
            // A missing key yields the "" default, which lands here as well.
            if (data.isNullOrEmpty()) {
                Logger2.log(AppUtils.logger, "PCardInfo", "$vid get empty")
                null
            } else {
                val gson = Gson()
                gson.fromJson(data, PCardInfo::class.java)
            }
        } catch (e: Exception) {
            Logger2.log(AppUtils.logger, "PCardInfo", "$vid get error")
            null
        }
    }

    fun getPCardInfoData(
        vid: String
    ): String? {
        return getPCardInfo(vid)?.data
    }

    fun getPCardInfoUpdated(
        vid: String
    ): String? {
        return getPCardInfo(vid)?.updated
    }

    fun removePCardInfo(
        vid: String
    ) {
        // Hashed outside the try blocks, so an invalid id throws before any key is removed.
        val _vid = ByteCodec.toHex(
            MessageDigest.getInstance("SHA-256", "SC").digest(Base64Util.decode(vid))
        )
        // Each key is removed in its own try so a failure on one still lets the other two be
        // cleared.
        try {
            val sp = App.lockHolder.appContext.getSharedPreferences(
                SettingsKeys.getRegionalVCardGroupName(
                    AppState.getRegionGroup(),
                    AppState.groupKey
                ),
                Context.MODE_PRIVATE
            )
            val e = sp.edit().remove("personal-card-data-${_vid}")
            e.commit()
        } catch (_: Exception) {
        }
        try {
            val sp = App.lockHolder.appContext.getSharedPreferences(
                SettingsKeys.getRegionalVCardGroupName(
                    AppState.getRegionGroup(),
                    AppState.groupKey
                ),
                Context.MODE_PRIVATE
            )
            val e = sp.edit().remove("personal-card-color-${_vid}")
            e.commit()
        } catch (_: Exception) {
        }
        try {
            val sp = App.lockHolder.appContext.getSharedPreferences(
                SettingsKeys.getRegionalVCardGroupName(
                    AppState.getRegionGroup(),
                    AppState.groupKey
                ),
                Context.MODE_PRIVATE
            )
            val e = sp.edit().remove("personal-card-photo-${_vid}")
            e.commit()
        } catch (_: Exception) {
        }
    }

    /**
     * Synchronized with the other mutators so two read-modify-write cycles cannot interleave and
     * lose entries.
     */
    @Synchronized
    fun updateFields(
        fields: List<PCardInfoField>
    ) {
        // Fields are merged by label, and a replaced field moves to the end: stored [A, B] with
        // incoming [B', C] becomes [A, B', C]. If the input repeats a label, the later entry
        // replaces the earlier one.
        val newFields = ArrayList(getFieldsList())
        fields.forEach { f ->
            val old = newFields.firstOrNull { it.label == f.label }
            if (old != null) {
                newFields.remove(old)
            }
            newFields.add(f)
        }
        updateFieldsList(newFields)
    }

    @Synchronized
    fun updateFieldsList(
        fields: List<PCardInfoField>
    ) {
        val gson = Gson()
        // Scoped per user, so each current user key has its own list inside the same regional
        // file.
        val key = "personal-card-fields_${AppUtils.currentUserKey()}"
        val data = gson.toJson(fields)
        val sp = App.lockHolder.appContext.getSharedPreferences(
            SettingsKeys.getRegionalVCardGroupName(
                AppState.getRegionGroup(),
                AppState.groupKey
            ),
            Context.MODE_PRIVATE
        )
        // Overwrites the whole stored list; callers that want to keep entries must pass them back
        // in.
        val e = sp.edit().putString(key, data)
        e.commit()
    }

    fun getFieldsList(): List<PCardInfoField> {
        val key = "personal-card-fields_${AppUtils.currentUserKey()}"
        val data = App.lockHolder.appContext.getSharedPreferences(
            SettingsKeys.getRegionalVCardGroupName(
                AppState.getRegionGroup(),
                AppState.groupKey
            ),
            Context.MODE_PRIVATE
        ).getString(key, "")
        // A missing or empty value and unparseable JSON both give an empty list, so callers never
        // see an exception from a corrupt entry.
        return if (data.isNullOrEmpty()) {
            listOf()
        } else {
            try {
                val gson = Gson()
                // A TypeToken is needed because List<PCardInfoField>::class would lose the element
                // type to erasure.
                val type = object : TypeToken<List<PCardInfoField>>() {}.type
                gson.fromJson<List<PCardInfoField>>(data, type)
            } catch (e: Exception) {
                listOf()
            }
        }
    }

    fun getFieldsNames(): HashMap<String, String?> {
        val map = HashMap<String, String?>()
        // If stored labels repeat, the last field's name wins in the map.
        getFieldsList().forEach { f ->
            map[f.label] = f.name
        }
        return map
    }

    fun checkMissingFields(
        fieldsLabels: List<String>
    ): List<String> {
        val labels = getFieldsList().map { f -> f.label }
        // Keeps the input order and duplicates: stored [A, B] and input [A, C, C] give [C, C].
        return fieldsLabels.filterNot { labels.contains(it) }
    }

    @Synchronized
    fun checkUnusedFields(
        fieldsLabels: List<String>
    ) {
        // Drops stored fields whose label is not in the given list, then rewrites the list; an
        // empty argument clears it.
        val newList = getFieldsList().filter { f -> fieldsLabels.contains(f.label) }
        updateFieldsList(newList)
    }
}
