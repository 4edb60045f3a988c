/*
 * Observer that copies a region list into AppState: the distinct group numbers of its items, and
 * the list itself. A null list leaves both unchanged.
 */
package app.main;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import app.analytics2.AppState;
import ru.cyvezo.transport.activity.NewMainActivity;
import ru.cyvezo.transport.api.models.info.RegionItem;

public final class RegionListObserver implements Observer {
    @Override
    public final void onChanged(Object obj) {
        List list = (List) obj;
        int initialValue = NewMainActivity.initialValue;
        if (list != null) {
            AppState.Companion companion = AppState.Companion;
            Iterable iterable = (Iterable) list;
            // Initial capacity is the list size, or 10 when the iterable's size is not known.
            ArrayList groups = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (RegionItem item : (Iterable<RegionItem>) iterable) {
                groups.add(Integer.valueOf(item.getGroup()));
            }
            // distinct keeps first-occurrence order; for example groups 2, 1, 2 become 2, 1.
            AppState.regionGroups = kotlin.collections.CollectionsKt.distinct(groups);
            AppState.regionItems = list;
        }
    }
}
