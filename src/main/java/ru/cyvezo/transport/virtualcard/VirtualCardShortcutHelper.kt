/*
 * Keeps the launcher's dynamic shortcuts for virtual cards in step with an ordered card list
 * stored as JSON in region-specific shared preferences. Each public change loads the list with
 * loadList, edits it, persists it with saveList and rebuilds every dynamic shortcut through
 * recreateShortcuts, which builds each one with createShortcut and a getIcon overload. The
 * preference group name comes from the current region group and sub-region, so each region keeps
 * its own list and "created" flag. All @Synchronized methods lock the same singleton, so nested
 * calls such as loadList into saveList re-enter the lock.
 */
package ru.cyvezo.transport.virtualcard

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.review.getDrawableForId

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.utils.SettingsKeys

import java.util.LinkedList

object VirtualCardShortcutHelper {
    /**
     * Log tag used by most of the logging calls below.
     */
    val TAG = "ShortcutsHelper"

    /**
     * Removes shortcuts of cards missing from the user's card set and saves the filtered list
     */
    @Synchronized
    fun checkShortcuts() {
        // Any failure, including a missing context or preferences, is logged and the shortcuts are
        // left as they were.
        try {
            //Previous shortcuts
            val previousList = loadList()
            // The user set is read only with the card mode flag on; with it off the set is empty
            // and every stored entry is dropped below.
            val suspendedShortcuts = if (FeatureFlags.canUseCardMode2()) {
                val regionGroup = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.selectedSubRegion)
                App.lockHolder.getAppContext().getSharedPreferences(regionGroup, Context.MODE_PRIVATE)
                    .getString("virtual-card-user-set", null)
                    ?.split("|")?.let {
                        ArrayList(it)
                    }
                    ?: emptyList()
            } else emptyList()
            // Keeps stored order, e.g. stored [A, B, C] with user set "C|A" keeps [A, C].
            val prevList = loadList().filter { it.vid in suspendedShortcuts }
            val list1 = LinkedList(prevList)
            val currentListKr = ShortcutManagerCompat.getDynamicShortcuts(App.lockHolder.getAppContext())
            // Persists only when the filtered list differs by size or is missing ids, which avoids
            // a preferences write when nothing was removed.
            if (list1.size != previousList.size) {
                saveList(list1)
            } else {
                val list1Ids = list1.map { it.vid }
                val previousListIds = previousList.map { it.vid }
                if (!list1Ids.containsAll(previousListIds))
                    saveList(list1)
            }
            // Dynamic shortcuts whose id is not a kept vid are removed through removeShortcutById,
            // which also disables pinned copies.
            val listFil = currentListKr.filter { info ->
                info.id !in list1.map { it.vid }
            }
            for (kr in listFil) {
                removeShortcutById(kr.id)
            }
            recreateShortcuts(list1)
        } catch (e: Exception) {
            Logger2.log(
                AppUtils,
                TAG,
                "check ERROR - " + e.localizedMessage + " | " + e.stackTrace
            )
        }
    }

    /**
     * Stores the given list as the full card list, builds the shortcuts and sets the flag that
     * makes initializeRequire return false.
     */
    fun initShortcuts(list: LinkedList<VirtualCardShortcutInfo>) {
       Logger2.log(AppUtils, TAG, "initShortcuts")
       saveList(list)
       recreateShortcuts(list)
       val regionGroup = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.selectedSubRegion)
       App.lockHolder.getAppContext().getSharedPreferences(regionGroup, Context.MODE_PRIVATE)
           .edit()
           .putBoolean("virtual-card-shortcut-created", true)
           .commit()
    }

    @Synchronized
    private fun recreateShortcuts(list: LinkedList<VirtualCardShortcutInfo>) {
        try {
            ShortcutManagerCompat.removeAllDynamicShortcuts(App.lockHolder.getAppContext())
            // The system limit applies from API 25, where ShortcutManager exists; older releases
            // use a fixed 5.
            val limit: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                val shortcutManager = App.lockHolder.getAppContext()
                    .getSystemService(ShortcutManager::class.java)
                shortcutManager!!.maxShortcutCountPerActivity
            } else {
                5
            }
            // Only the first limit entries get shortcuts, added in reverse, so the list head, the
            // most recently added card, is added last.
            list.take(limit)
                .reversed()
                .forEach {
                    addShortcut(it)
                }
        } catch (e: Exception) {
            Logger2.log(
                AppUtils,
                TAG,
                "recreate ERROR - " + e.localizedMessage + " | " + e.stackTrace
            )
        }
    }

    @Synchronized
    fun addWithReplaceToShortcuts(cardInfo: VirtualCardShortcutInfo) {
        Logger2.log(AppUtils, TAG, "start add")
        val list = loadList()
        // A card already at the head is left as is, so no save or rebuild happens; its label or
        // color changes go through updateShortcutVisual.
        if (list.isEmpty() || list.first.vid != cardInfo.vid) {
            Logger2.log(AppUtils, TAG, "add require")
            // Dropping any older entry with the same vid first keeps each vid in the list once
            // before it moves to the front.
            val list1 = removeFromList(list, cardInfo.vid)
            list1.addFirst(cardInfo)
            saveList(list1)
            recreateShortcuts(list1)
        }
        Logger2.log(AppUtils, TAG, "finish add")
    }

    @Synchronized
    fun removeFromShortcuts(cardVid: String) {
        val list = loadList()
        val list1 = removeFromList(list, cardVid)
        saveList(list1)
        // recreateShortcuts only clears dynamic shortcuts, so this call is what also disables a
        // pinned shortcut for the card.
        removeShortcutById(cardVid)
        recreateShortcuts(list1)
    }

    @Synchronized
    fun updateShortcutVisual(cardInfo: VirtualCardShortcutInfo) {
        try {
            Logger2.log(AppUtils, "shortcut", "updateShortcutVisual")
            val list = loadList()
            val list1: LinkedList<VirtualCardShortcutInfo> = LinkedList()
            // Replaces entries matching the vid in place, keeping order; an unknown vid leaves the
            // list unchanged but it is still saved and rebuilt.
            list.forEach { card ->
                if (card.vid == cardInfo.vid) {
                    list1.add(cardInfo)
                } else {
                    list1.add(card)
                }
            }
            saveList(list1)
            recreateShortcuts(list1)
        } catch (e: Exception) {

        }
    }

    @Synchronized
    private fun loadList(): LinkedList<VirtualCardShortcutInfo> {
        return try {
            // When the region cannot be refreshed or card mode is off, the stored list and created
            // flag are wiped, so initializeRequire returns true afterwards.
            if (!SecureSettings.refreshRegionId() || !FeatureFlags.canUseCardMode2()) {
                val regionGroup = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.selectedSubRegion)
                App.lockHolder.getAppContext().getSharedPreferences(regionGroup, MODE_PRIVATE)
                    .edit()
                    .remove("virtual-card-shortcut-created")
                    .commit()
                saveList(LinkedList())
                Logger2.log(AppUtils, TAG, "load list = empty")
                return LinkedList()
            }
            Logger2.log(AppUtils, TAG, "start load")
            val regionGroup = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.selectedSubRegion)
            val jsonList = App.lockHolder.getAppContext().getSharedPreferences(regionGroup, MODE_PRIVATE)
                .getString("virtual-card-last-process-list", "")
            // A missing or empty stored string gives an empty list, and malformed JSON falls to
            // the catch, which also returns an empty list.
            val result = if (!jsonList.isNullOrEmpty()) {
                val gson = Gson()
                gson.fromJson<LinkedList<VirtualCardShortcutInfo>>(
                    jsonList,
                    object : TypeToken<LinkedList<VirtualCardShortcutInfo>>() {}.type
                )
            } else {
                LinkedList()
            }
            Logger2.log(AppUtils, TAG, "load list = $result")
            result
        } catch (e: Exception) {
            LinkedList()
        }
    }

    @Synchronized
    private fun saveList(list: LinkedList<VirtualCardShortcutInfo>) {
        Logger2.log(AppUtils, TAG, "start save")
        val jsonList = Gson().toJson(list)
        val regionGroup = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.selectedSubRegion)
        // commit writes synchronously, so a following loadList in the same flow reads the new
        // list.
        App.lockHolder.getAppContext().getSharedPreferences(regionGroup, MODE_PRIVATE).edit()
            .putString("virtual-card-last-process-list", jsonList)
            .commit()
    }

    @Synchronized
    private fun addShortcut(info: VirtualCardShortcutInfo) {
        try {
            Logger2.log(AppUtils, TAG, "add shortcut - $info")
            val shortcut = createShortcut(info)
            ShortcutManagerCompat.addDynamicShortcuts(
                App.lockHolder.getAppContext(),
                listOf(shortcut)
            )
        } catch (e: Exception) {
            Logger2.log(
                AppUtils,
                TAG,
                "add ERROR - " + e.localizedMessage + " | " + e.stackTrace
            )
        }
    }

    @Synchronized
    private fun createShortcut(info: VirtualCardShortcutInfo): ShortcutInfoCompat {
        Logger2.log(AppUtils, TAG, "start createShortcut")
        val intent = Intent(App.lockHolder.getAppContext(), FastPayActivity::class.java)
        intent.setPackage(App.lockHolder.getAppContext().packageName)
        // The vid travels as the "shortcut" extra and is also the shortcut id, so add, remove and
        // match all key on it.
        intent.putExtra("shortcut", info.vid)
        Logger2.log(AppUtils, "shortcut", info.toString())
        intent.action = Intent.ACTION_VIEW
        val builder = ShortcutInfoCompat.Builder(App.lockHolder.getAppContext(), info.vid)
            .setShortLabel(info.number)
        val name = if (!info.name.isNullOrEmpty()) {
            info.name
        } else {
            // Groups the number in threes for the long label, e.g. "1234567" becomes "123 456 7".
            val regex = Regex(pattern = "...")
            regex.replace(
                info.number,
                "$0 "
            )
        }
        builder.setLongLabel(name)
            .setIcon(
                if (!info.cardColor.isNullOrEmpty()) {
                    getIcon(info.cardColor)
                } else {
                    getIcon(info.color)
                }
            )
            .setIntent(intent)
        return builder.build()
    }
    @Synchronized
    private fun getIcon(i: String): IconCompat {
        // All eight radii are zero, so the colored background has square corners.
        val sShape = ShapeDrawable(
            RoundRectShape(
                floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f),
                null,
                null
            )
        )
        // A leading '#' is added when missing, e.g. "1E88E5" becomes "#1E88E5"; an unparsable
        // value throws and addShortcut logs it.
        sShape.paint.color = Color.parseColor(if (i.indexOf("#") != 0) "#$i" else i)
        // The foreground is looked up by resource name at runtime, and !! throws if it cannot be
        // loaded.
        val cardOversized =
            getDrawableForId(
                App.lockHolder.getAppContext(),
                App.lockHolder.getAppContext().resources.getIdentifier(
                    "shortcut_vcard",
                    "drawable",
                    App.lockHolder.getAppContext().packageName
                )
            )!!
        // The colored shape is the bottom layer and the card drawable is drawn over it before
        // rasterizing.
        val backAndFore = arrayOf(sShape, cardOversized)
        return IconCompat.createWithBitmap(LayerDrawable(backAndFore).toBitmap())
    }

    @Synchronized
    private fun getIcon(i: Int): IconCompat  {
        val sShape = ShapeDrawable(
            RoundRectShape(
                floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f),
                null,
                null
            )
        )
        val colors = App.lockHolder.getAppContext().resources.getIntArray(R.array.vcard_colors)
        // The integer picks a color from the resource array only when it is between 1 and the size
        // of the "virtual_card_colors" setting minus one; e.g. with size 4, 3 picks colors[3],
        // while 0 or 4 pick colors[0].
        sShape.paint.color = colors[if (i in 1 until SecureSettings.getIntArrayByName("virtual_card_colors").size) i else 0]
        val cardOversized =
            getDrawableForId(
                App.lockHolder.getAppContext(),
                App.lockHolder.getAppContext().resources.getIdentifier(
                    "shortcut_vcard",
                    "drawable",
                    App.lockHolder.getAppContext().packageName
                )
            )!!
        val backAndFore = arrayOf(sShape, cardOversized)
        return IconCompat.createWithBitmap(LayerDrawable(backAndFore).toBitmap())
    }

    @Synchronized
    private fun removeShortcutById(shortcutId: String) {
        try {
            // Only current dynamic shortcuts are searched, so an id without a dynamic shortcut
            // leads to no removal.
            val filterKrgData = ShortcutManagerCompat.getDynamicShortcuts(App.lockHolder.getAppContext())
                .filter { it.id == shortcutId }
            filterKrgData.firstOrNull()?.let {
                removeShortcut(it)
            }
        } catch (e: Exception) {
        }
    }

    @Synchronized
    private fun removeShortcutByNumber(shortcutNumber: String) {
        try {
            val filterKrgData = ShortcutManagerCompat.getDynamicShortcuts(App.lockHolder.getAppContext())
                .filter { it.shortLabel.toString() == shortcutNumber }
            filterKrgData.firstOrNull()?.let {
                removeShortcut(it)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Each step has its own try, so a failed dynamic removal still lets the pinned shortcut be
     * disabled.
     */
    @Synchronized
    private fun removeShortcut(shortcutInfo: ShortcutInfoCompat) {
        try {
            if (shortcutInfo.isDynamic) //shouldn't pass for static shortcut?
                ShortcutManagerCompat.removeDynamicShortcuts(App.lockHolder.getAppContext(), listOf(shortcutInfo.id))
        } catch (e: Exception) {

        }
        try {
            if (shortcutInfo.isPinned) //shouldn't pass for static shortcut?
                // Disabling is used because pinned shortcuts cannot be removed through this API; a
                // null message leaves the disabled text to the system.
                ShortcutManagerCompat.disableShortcuts(App.lockHolder.getAppContext(), listOf(shortcutInfo.id), null)
        } catch (e: Exception) {

        }
    }

    @Synchronized
    private fun removeFromList(
        list: LinkedList<VirtualCardShortcutInfo>,
        vCardId: String
    ): LinkedList<VirtualCardShortcutInfo> {
        // Returns a new list; the input list is not modified.
        return LinkedList(list.filter { card -> card.vid != vCardId })
    }

    /**
     * True until initShortcuts sets the flag for the current region group, or again after loadList
     * clears it.
     */
    fun initializeRequire(): Boolean {
        val regionGroup = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.selectedSubRegion)
        val cardShortcutCreated = App.lockHolder.getAppContext().getSharedPreferences(regionGroup, MODE_PRIVATE)
            .getBoolean("virtual-card-shortcut-created", false)
        return !cardShortcutCreated
    }

    /**
     * Goes through loadList, so with card mode off it also clears the stored list and returns
     * true.
     */
    fun cardNotPresent(cardVid: String): Boolean {
        return loadList().none { vc -> vc.vid == cardVid }
    }
}
