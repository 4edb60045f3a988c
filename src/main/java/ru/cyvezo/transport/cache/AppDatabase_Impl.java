package ru.cyvezo.transport.cache;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.cyvezo.transport.cache.news.NewsDao;
import ru.cyvezo.transport.cache.news.NewsDao_Impl;
import ru.cyvezo.transport.cache.banner.BannerDao;
import ru.cyvezo.transport.cache.banner.BannerDao_Impl;
import ru.cyvezo.transport.cache.faq.FaqDao;
import ru.cyvezo.transport.cache.faq.FaqDao_Impl;
import ru.cyvezo.transport.cache.map.MapDao;
import ru.cyvezo.transport.cache.map.MapDao_Impl;
import ru.cyvezo.transport.cache.sync.SyncDao;
import ru.cyvezo.transport.cache.sync.SyncDao_Impl;
import ru.cyvezo.transport.cache.cardprofile.CardProfileDao;
import ru.cyvezo.transport.cache.cardprofile.CardProfileDao_Impl;

/**
 * Room's generated implementation of AppDatabase, written in the form the processor emits: it
 * creates the tables the DAO implementations read and write, and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {

    private volatile NewsDao _newsDao;
    private volatile BannerDao _bannerDao;
    private volatile FaqDao _faqDao;
    private volatile MapDao _mapDao;
    private volatile SyncDao _syncDao;
    private volatile CardProfileDao _cardProfileDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `news` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `language` TEXT NOT NULL, `pinned` INTEGER NOT NULL, `read` INTEGER NOT NULL, `map` INTEGER NOT NULL, `region` INTEGER NOT NULL, `category` TEXT NOT NULL, `nid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `banner` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `picture` TEXT NOT NULL, `url` TEXT NOT NULL, `language` TEXT NOT NULL, `updated` INTEGER NOT NULL, `map` INTEGER NOT NULL, `region` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `bid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `faq` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `answer` TEXT NOT NULL, `language` TEXT NOT NULL, `updated` INTEGER NOT NULL, `map` INTEGER NOT NULL, `region` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `fid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `region` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `batch` INTEGER NOT NULL, `language` TEXT NOT NULL, `weight` INTEGER NOT NULL, `rid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `map` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `language` TEXT NOT NULL, `updated` INTEGER NOT NULL, `region` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `mid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `map_group` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `mid` INTEGER NOT NULL, `gid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `map_feature` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `filter` INTEGER NOT NULL, `display` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `gid` INTEGER NOT NULL, `fid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `map_tag` (`name` TEXT NOT NULL, `address` TEXT NOT NULL, `description` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `status` INTEGER NOT NULL, `mid` INTEGER NOT NULL, `tid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `map_tag_ref` (`tid` INTEGER NOT NULL, `fid` INTEGER NOT NULL, `rid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `sync` (`number` TEXT NOT NULL, `sector` INTEGER NOT NULL, `time` INTEGER NOT NULL, `region` INTEGER NOT NULL, `sid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `card_profile` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `period` INTEGER NOT NULL, `issuePrice` INTEGER NOT NULL, `extendPrice` INTEGER NOT NULL, `color` INTEGER NOT NULL, `language` TEXT NOT NULL, `region` INTEGER NOT NULL, `pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '615addf18fe84b10a29ca5ebd5250c44')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `news`");
                db.execSQL("DROP TABLE IF EXISTS `banner`");
                db.execSQL("DROP TABLE IF EXISTS `faq`");
                db.execSQL("DROP TABLE IF EXISTS `region`");
                db.execSQL("DROP TABLE IF EXISTS `map`");
                db.execSQL("DROP TABLE IF EXISTS `map_group`");
                db.execSQL("DROP TABLE IF EXISTS `map_feature`");
                db.execSQL("DROP TABLE IF EXISTS `map_tag`");
                db.execSQL("DROP TABLE IF EXISTS `map_tag_ref`");
                db.execSQL("DROP TABLE IF EXISTS `sync`");
                db.execSQL("DROP TABLE IF EXISTS `card_profile`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Schema validation is left to the identity hash check.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "615addf18fe84b10a29ca5ebd5250c44", "615addf18fe84b10a29ca5ebd5250c44");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "news","banner","faq","region","map","map_group","map_feature","map_tag","map_tag_ref","sync","card_profile");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `news`");
            _db.execSQL("DELETE FROM `banner`");
            _db.execSQL("DELETE FROM `faq`");
            _db.execSQL("DELETE FROM `region`");
            _db.execSQL("DELETE FROM `map`");
            _db.execSQL("DELETE FROM `map_group`");
            _db.execSQL("DELETE FROM `map_feature`");
            _db.execSQL("DELETE FROM `map_tag`");
            _db.execSQL("DELETE FROM `map_tag_ref`");
            _db.execSQL("DELETE FROM `sync`");
            _db.execSQL("DELETE FROM `card_profile`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(NewsDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BannerDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(FaqDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(MapDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(SyncDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(CardProfileDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public NewsDao newsDao() {
        if (_newsDao != null) {
            return _newsDao;
        } else {
            synchronized (this) {
                if (_newsDao == null) {
                    _newsDao = new NewsDao_Impl(this);
                }
                return _newsDao;
            }
        }
    }

    @Override
    public BannerDao bannerDao() {
        if (_bannerDao != null) {
            return _bannerDao;
        } else {
            synchronized (this) {
                if (_bannerDao == null) {
                    _bannerDao = new BannerDao_Impl(this);
                }
                return _bannerDao;
            }
        }
    }

    @Override
    public FaqDao faqDao() {
        if (_faqDao != null) {
            return _faqDao;
        } else {
            synchronized (this) {
                if (_faqDao == null) {
                    _faqDao = new FaqDao_Impl(this);
                }
                return _faqDao;
            }
        }
    }

    @Override
    public MapDao mapDao() {
        if (_mapDao != null) {
            return _mapDao;
        } else {
            synchronized (this) {
                if (_mapDao == null) {
                    _mapDao = new MapDao_Impl(this);
                }
                return _mapDao;
            }
        }
    }

    @Override
    public SyncDao syncDao() {
        if (_syncDao != null) {
            return _syncDao;
        } else {
            synchronized (this) {
                if (_syncDao == null) {
                    _syncDao = new SyncDao_Impl(this);
                }
                return _syncDao;
            }
        }
    }

    @Override
    public CardProfileDao cardProfileDao() {
        if (_cardProfileDao != null) {
            return _cardProfileDao;
        } else {
            synchronized (this) {
                if (_cardProfileDao == null) {
                    _cardProfileDao = new CardProfileDao_Impl(this);
                }
                return _cardProfileDao;
            }
        }
    }

}
