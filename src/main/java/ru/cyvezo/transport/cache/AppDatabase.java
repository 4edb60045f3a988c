package ru.cyvezo.transport.cache;

import androidx.room.RoomDatabase;

import ru.cyvezo.transport.cache.banner.BannerDao;
import ru.cyvezo.transport.cache.cardprofile.CardProfileDao;
import ru.cyvezo.transport.cache.faq.FaqDao;
import ru.cyvezo.transport.cache.map.MapDao;
import ru.cyvezo.transport.cache.news.NewsDao;
import ru.cyvezo.transport.cache.sync.SyncDao;

/**
 * Room database holding the local cache, with one DAO per cached section. Each accessor returns
 * the DAO bound to this database.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract NewsDao newsDao();
    public abstract BannerDao bannerDao();
    public abstract FaqDao faqDao();
    public abstract MapDao mapDao();
    public abstract SyncDao syncDao();
    public abstract CardProfileDao cardProfileDao();
}
