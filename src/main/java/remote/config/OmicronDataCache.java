/*
 * Base for a cached remote-config entry: the constructor derives a DataId from the config,
 * subclasses supply loadData, and two builders prepare DataQuery requests. createDefaultQuery sets
 * only environment, user id and fingerprints from the config, while createQuery also copies the
 * version, condition and segments of a given Data. checkCacheHit reports each cache read to the
 * config's analytics handler, together with whether the manager's timetable says this DataId is
 * due for an update.
 */
package remote.config;

import android.net.Uri;

import com.vk.push.core.remote.config.omicron.AnalyticsHandler;
import com.vk.push.core.remote.config.omicron.Data;
import com.vk.push.core.remote.config.omicron.DataId;
import com.vk.push.core.remote.config.omicron.OmicronConfig;
import com.vk.push.core.remote.config.omicron.OmicronDataManager;
import com.vk.push.core.remote.config.omicron.retriever.DataQuery;
import com.vk.push.core.remote.config.omicron.timetable.UpdateTimetable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public abstract class OmicronDataCache {
    public Data data;
    public final OmicronDataManager holder;
    public final OmicronConfig config;
    public final DataId dataId;
    public final AtomicReference pending;

    public OmicronDataCache(OmicronDataManager holder, OmicronConfig config) {
        this.holder = holder;
        this.pending = new AtomicReference();
        this.config = config;
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(config.b)
                .authority(config.c)
                .path(config.d);
        String url = uriBuilder.toString();
        this.dataId = new DataId(url, config.a);
    }

    public abstract Data loadData();

    public final DataQuery createDefaultQuery() {
        return DataQuery.newBuilder()
                .environment(this.config.h)
                .userId(this.config.k)
                .fingerprints(this.config.e)
                .build();
    }

    /**
     * Needs a non-null Data; a null argument throws NullPointerException at data.getVersion().
     */
    public final DataQuery createQuery(Data data) {
        return DataQuery.newBuilder()
                .version(data.getVersion())
                .condition(data.getCondition())
                .segments(data.getSegments())
                .environment(this.config.h)
                .userId(this.config.k)
                .fingerprints(this.config.e)
                .build();
    }

    /**
     * The interval config.g is counted in OmicronDataManager.UPDATE_TIME_UNIT; this method only
     * reports the timetable's answer and does not itself call loadData.
     */
    public final void checkCacheHit() {
        AnalyticsHandler analyticsHandler = this.config.f;
        UpdateTimetable timetable = this.holder.getTimetable();
        long interval = this.config.g;
        TimeUnit timeUnit = OmicronDataManager.UPDATE_TIME_UNIT;
        DataId dataId = this.dataId;
        boolean shouldUpdate = timetable.shouldUpdate(dataId, interval, timeUnit);
        analyticsHandler.onCacheHit(dataId, shouldUpdate);
    }
}
