/*
 * Room database that declares eleven entity tables at schema version 1, with schema export turned
 * off, and exposes six abstract DAO accessors that Room implements for this class. Callers reach
 * each table group (news, banners, FAQ, map data, sync records, card profiles) only through these
 * accessors.
 */
package ru.cyvezo.transport.cache;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import ru.cyvezo.transport.cache.banner.BannerDao;
import ru.cyvezo.transport.cache.banner.BannerItemDB;
import ru.cyvezo.transport.cache.cardprofile.CardProfileDao;
import ru.cyvezo.transport.cache.cardprofile.CardProfileItemDB;
import ru.cyvezo.transport.cache.faq.FaqDao;
import ru.cyvezo.transport.cache.faq.FaqItemDB;
import ru.cyvezo.transport.cache.map.MapDao;
import ru.cyvezo.transport.cache.map.MapFeatureItemDB;
import ru.cyvezo.transport.cache.map.MapGroupItemDB;
import ru.cyvezo.transport.cache.map.MapItemDB;
import ru.cyvezo.transport.cache.map.MapTagItemDB;
import ru.cyvezo.transport.cache.map.MapTagRefItemDB;
import ru.cyvezo.transport.cache.map.RegionItemDB;
import ru.cyvezo.transport.cache.news.NewsDao;
import ru.cyvezo.transport.cache.news.NewsItemDB;
import ru.cyvezo.transport.cache.sync.SyncDao;
import ru.cyvezo.transport.cache.sync.SyncItemDB;

/**
 * Room compares the tables it finds on disk against this entity list and version when it opens the
 * database, so changing any listed entity's columns needs the version raised above 1.
 */
@Database(entities = {NewsItemDB.class, BannerItemDB.class, FaqItemDB.class, RegionItemDB.class, MapItemDB.class,
        MapGroupItemDB.class, MapFeatureItemDB.class, MapTagItemDB.class, MapTagRefItemDB.class, SyncItemDB.class,
        CardProfileItemDB.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract NewsDao newsDao();
    public abstract BannerDao bannerDao();
    public abstract FaqDao faqDao();
    public abstract MapDao mapDao();
    public abstract SyncDao syncDao();
    public abstract CardProfileDao cardProfileDao();
}
