/*
 * Caches regions, maps, their groups, features, tags and tag-to-feature refs per language through
 * Room, where abstract members are generated queries and open members combine them. The sync
 * methods first delete rows whose ids are missing from the given server list, then insert or
 * update the rest, then sweep orphans in a fixed order: maps by region, tags and groups by map
 * mid, features by group gid, refs by tag tid. Tag lookups build SQL text at runtime and run it
 * through the @RawQuery members, binding language as a ? argument. The columns mid, gid, fid and
 * tid link the tables to each other, while the id columns are compared with ids from server items.
 */
package ru.cyvezo.transport.cache.map

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import java.text.ParseException
import java.text.SimpleDateFormat
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.api.models.map.MapFeature
import ru.cyvezo.transport.api.models.map.MapListItem
import app.analytics2.DateFormats

@Dao
abstract class MapDao {

    /**
     * Room maps the result columns of these raw queries to the return type by column name, so the
     * SELECT lists built below must keep the MapTagItemDB column names.
     */
    @RawQuery
    abstract suspend fun getTags(query: SupportSQLiteQuery): List<MapTagItemDB>

    @RawQuery
    abstract suspend fun getAllTags(query: SupportSQLiteQuery): List<MapTagItemDB>

    @RawQuery
    abstract suspend fun getTagFeaturesInternal(query: SupportSQLiteQuery): List<Int>

    @Query("SELECT * FROM region WHERE language = :language ORDER BY weight ASC")
    abstract suspend fun getAllRegions(language: String): List<RegionItemDB>

    @Query("SELECT f.id,f.name,f.filter,f.display,f.groupId, f.gid, f.fid FROM map_feature f INNER JOIN map_group g ON g.gid = f.gid INNER JOIN map m ON m.mid = g.mid WHERE m.id = :mapId AND m.language = :language ORDER BY f.fid ASC")
    abstract suspend fun getFeatures(mapId: Int, language: String) : List<MapFeatureItemDB>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertRegion(region: RegionItemDB)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertRegions(regions: List<RegionItemDB>)

    /**
     * The weight != :weight guard leaves the row untouched when the value is unchanged.
     */
    @Query("UPDATE region SET weight = :weight WHERE id = :regionId AND weight != :weight")
    abstract suspend fun updateRegionWeight(regionId: Int, weight: Int)

    @Query("UPDATE map SET weight = :weight WHERE id = :mapId AND weight != :weight")
    abstract suspend fun updateMapWeight(mapId: Int, weight: Int)

    @Query("UPDATE map SET updated = :updated WHERE mid = :mid")
    abstract suspend fun updateMapUpdated(mid: Long, updated: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertGroup(group: MapGroupItemDB) : Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertGroups(groups: List<MapGroupItemDB>) : List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTag(tag: MapTagItemDB) : Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTags(tag: List<MapTagItemDB>) : List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTagRef(group: MapTagRefItemDB)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTagRefs(group: List<MapTagRefItemDB>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertFeature(features: MapFeatureItemDB): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertFeatures(features: List<MapFeatureItemDB>): List<Long>

    /**
     * Updates only rows whose name or batch differ, and only in the given language.
     */
    @Query("UPDATE region SET name = :name, batch = :group WHERE id = :regionId AND language = :language AND (name != :name OR batch != :group)")
    abstract suspend fun updateRegionNameAndGroup(regionId: Int, name: String, group: Int, language: String)

    /**
     * Returns a list because the join can match zero or several rows; an empty list means the map
     * has no feature with that id.
     */
    @Query("SELECT fid FROM map_feature f INNER JOIN map_group g ON g.gid = f.gid INNER JOIN map m ON m.mid = g.mid WHERE m.mid = :mid AND f.id = :id")
    abstract suspend fun getFeaturesFid(mid: Long, id: Int) : List<Long>

    @Query("SELECT gid FROM map_group WHERE mid = :mid AND id = :id")
    abstract suspend fun getGroupGid(mid: Long, id: Int) : List<Long>

    @Query("SELECT * FROM map WHERE language = :language AND region = :regionId ORDER BY weight ASC")
    abstract suspend fun getAllMaps(regionId: Int, language: String): List<MapItemDB>

    @Query("SELECT id FROM map WHERE language = :language AND region = :regionId ORDER BY id ASC")
    abstract suspend fun getAllMapsIds(regionId: Int, language: String): List<Int>

    @Query("SELECT id FROM map_group WHERE gid = :gid")
    abstract suspend fun getGroupId(gid: Long): Int

    @Query("SELECT g.id, g.name, g.mid, g.gid FROM map_group g INNER JOIN map m ON m.mid = g.mid WHERE m.id = :mapId AND m.language = :language ORDER BY g.gid ASC")
    abstract suspend fun getGroups(mapId: Int, language: String): List<MapGroupItemDB>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertMap(group: MapItemDB) : Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertMaps(group: List<MapItemDB>) : List<Long>

    /**
     * The filter has no language condition, so regions of every language whose id is not in the
     * list are deleted.
     */
    @Query("DELETE FROM region WHERE id NOT IN (:array)")
    abstract suspend fun removeAbsentRegions(array: List<Int>)

    @Query("DELETE FROM map WHERE region = :region AND id NOT IN (:array)")
    abstract suspend fun removeAbsentMaps(array: List<Int>, region: Int)

    @Query("DELETE FROM region WHERE language = :language")
    abstract suspend fun removeAllRegions(language: String)

    open suspend fun addNewAndremoveAllNotActualRegions(regions: List<RegionItem>, language: String) {
        val array = regions.map { it.id }
        // Stale regions are dropped before the duplicate check and the upsert, so only ids from
        // the server list remain.
        removeAbsentRegions(array)

        // Any failure while reading or clearing is swallowed, and the sync goes on with whatever
        // the table holds.
        try {
            val oldRegions = getAllRegions(language)

            // Regions with duplicated ids mean the stored table is broken
            val hash = HashSet<Int>()
            // Keeps the first row per id; for stored ids [1, 2, 2] unicDB has 2 rows against 3, so
            // every region of the language is removed and re-inserted below.
            val unicDB = ArrayList<RegionItemDB>()
            for (v in oldRegions) {
                if (hash.add(v.id)) {
                    unicDB.add(v)
                }
            }

            if (unicDB.size != oldRegions.size)
                removeAllRegions(language)
        } catch (e: Exception) {}

        // Reads again after the possible wipe; if the read fails, oldIds is empty and every region
        // goes through insertRegion, whose REPLACE strategy overwrites a conflicting row.
        val oldIds = try {
            getAllRegions(language).map {
                it.id
            }
        } catch (e: Exception) {
            listOf()
        }
        regions.forEach {
            if (oldIds.contains(it.id)) {
                updateRegionNameAndGroup(
                    it.id, it.name, it.group, language
                )
            } else {
                // New regions start with weight 9999, and getAllRegions sorts by weight ascending,
                // so they come after regions with a lower weight.
                insertRegion(RegionItemDB(it.id, it.name, it.group, language, 9999))
            }
        }

        // Maps of regions that are gone go first, then tags and groups whose map is gone, features
        // whose group is gone and tag refs whose tag is gone. Each step sweeps rows orphaned by the
        // one before.
        removeNotActualMaps()
        // Tags and groups are swept after maps because they hang off map mid; features follow
        // groups and refs follow tags for the same reason.
        removeNotActualTags()
        removeNotActualGroups()
        removeNotActualFeatures()
        removeNotActualRefs()
    }

    @Query("DELETE FROM map_group WHERE mid NOT IN (SELECT mid FROM map)")
    abstract suspend fun removeNotActualGroups()

    @Query("DELETE FROM map WHERE region NOT IN (SELECT id FROM region)")
    abstract suspend fun removeNotActualMaps()

    @Query("DELETE FROM map_tag WHERE mid NOT IN (SELECT mid FROM map)")
    abstract suspend fun removeNotActualTags()

    @Query("DELETE FROM map_tag_ref WHERE tid NOT IN (SELECT tid FROM map_tag)")
    abstract suspend fun removeNotActualRefs()

    @Query("DELETE FROM map_feature WHERE gid NOT IN (SELECT gid FROM map_group)")
    abstract suspend fun removeNotActualFeatures()

    @Query("DELETE FROM map WHERE id = :id AND region = :region AND language = :language AND updated != :updated")
    abstract suspend fun removeNotUpdatedMaps(id: Int, region: Int, language: String, updated: Long)

    /**
     * Server ids drive removal for one region, then maps whose updated stamp changed are dropped
     * together with everything hanging off them.
     */
    open suspend fun removeAllNotActualMaps(maps: List<MapListItem>, region: Int, language: String) {
        val array = maps.map { it.id }
        removeAbsentMaps(array, region)

        maps.forEach {
            // A new formatter per item; a string that fails to parse leaves updated at -1.
            val format = SimpleDateFormat(DateFormats.getDatePattern())
            var updated = -1L
            try {
                updated = format.parse(it.updated).time
            } catch (e: ParseException) {}
            // Deletes the stored map only when its updated value differs from the parsed one:
            // stored 1000 against parsed 2000 deletes it, while equal values keep it.
            removeNotUpdatedMaps(it.id, region, language, updated)
        }
        // No map sweep is needed here because removeAbsentMaps and removeNotUpdatedMaps already
        // removed the maps.
        removeNotActualTags()
        removeNotActualGroups()
        removeNotActualFeatures()
        removeNotActualRefs()
    }

    /**
     * Region is written into the SQL text, while language is bound through the single ?
     * placeholder.
     */
    open suspend fun getAllTags(region: Int, language: String): List<MapTagItemDB> {
        val sql = StringBuilder()

        with(sql) {
            append("SELECT DISTINCT t.name, t.address, t.description, t.lat, t.lng, t.status, t.mid, t.tid FROM map_tag t")
            append(" INNER JOIN map m ON m.mid = t.mid WHERE m.region = $region AND m.language = ? ORDER BY t.tid ASC")
        }

        return getAllTags(SimpleSQLiteQuery(sql.toString(), arrayOf<Any?>(language)))
    }

    open suspend fun getTags(region: Int, language: String, groups: List<MapFeature>? = null): List<MapTagItemDB> {
        val sql = StringBuilder()
        val args = ArrayList<Any?>()

        // With no feature filter, every tag of the map whose id equals the region argument is
        // returned.
        if (groups.isNullOrEmpty()) {
            with(sql) {
                append("SELECT DISTINCT t.name, t.address, t.description, t.lat, t.lng, t.status, t.mid, t.tid FROM map_tag t")
                append(" INNER JOIN map m ON m.mid = t.mid WHERE m.id = $region AND m.language = ? ORDER BY t.tid ASC")
            }
            args.add(language)
        } else {
            // Buckets feature ids by group: (group 1, id 10), (1, 11), (2, 20) give {1: [10, 11],
            // 2: [20]}.
            val features = HashMap<Int, ArrayList<Int>>()
            groups.forEach {
                if (features.containsKey(it.group)) {
                    features[it.group]!!.add(it.id)
                } else {
                    features[it.group] = arrayListOf(it.id)
                }
            }

            with(sql) {
                append("SELECT DISTINCT t.name, t.address, t.description, t.lat, t.lng, t.status, t.mid, t.tid FROM map_tag t")
                // Adds one joined subquery per group, aliased t0, t1 and so on, so a tag is kept
                // only if it refers to at least one listed feature in every group; for the example
                // above it needs feature 10 or 11, and also feature 20.
                features.entries.forEachIndexed { index, it ->
                    append(" INNER JOIN (SELECT * FROM map_tag t INNER JOIN map_tag_ref ref ON ref.tid = t.tid INNER JOIN map_feature f ON f.fid = ref.fid INNER JOIN map m ON m.mid = t.mid" +
                            " WHERE m.id = $region AND m.language = ? AND f.id IN (${it.value.joinToString("','", "'", "'")})) t$index ON t$index.tid = t.tid")
                    // One language argument per subquery keeps the bound values in the same order
                    // as the ? placeholders.
                    args.add(language)
                }
                append(" ORDER BY t.tid ASC")
            }
        }

        return getTags(SimpleSQLiteQuery(sql.toString(), args.toTypedArray()))
    }

    /**
     * Returns the feature ids linked to a tag through map_tag_ref, ordered by fid, with tid
     * written into the SQL text and no bound arguments.
     */
    open suspend fun getTagFeatures(tid: Long): List<Int> {
        val sql = StringBuilder()

        with(sql) {
            append("SELECT f.id FROM map_feature f INNER JOIN map_tag_ref r ON r.fid = f.fid WHERE r.tid = $tid ORDER BY f.fid ASC")
        }

        return getTagFeaturesInternal(SimpleSQLiteQuery(sql.toString(), arrayOf<Int>()))
    }

    @Query("DELETE FROM map WHERE region = :region AND language = :language")
    abstract suspend fun removeAllMaps(language: String, region: Int)

    /** Drops every cached map and region of a language, then the rows they leave orphaned. */
    open suspend fun deleteAll(language: String) {
        // Maps are removed one region at a time, using the regions read for this language, before
        // the regions themselves are deleted.
        getAllRegions(language).forEach { removeAllMaps(language, it.id) }
        removeAllRegions(language)
        removeNotActualTags()
        removeNotActualGroups()
        removeNotActualFeatures()
        removeNotActualRefs()
    }
}
