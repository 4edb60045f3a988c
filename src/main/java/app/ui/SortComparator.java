package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;

import ru.cyvezo.transport.api.models.news.NewsInfo;
import ru.cyvezo.transport.api.models.operation.OperationItem;
import sorting.IndexedEntry;
import util.KotlinUtils;

/**
 * Each mode expects its own argument type and throws ClassCastException on any other type.
 */
public final class SortComparator
implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // This default answer for modes 4 and 6 means the first argument sorts first.
        int order = -1;
        int result = 0;
        switch (this.mode) {
            case 0:
                // Sorts ascending by absolute rssi, so -40 sorts before -80.
                return KotlinUtils.compare(Math.abs(((BLEUnit)obj).getRssi()), Math.abs(((BLEUnit)obj2).getRssi()));
            case 1:
                return KotlinUtils.compare(((OperationItem)obj).getId(), ((OperationItem)obj2).getId());
            case 2: {
                androidx.constraintlayout.core.SolverVariable first = (androidx.constraintlayout.core.SolverVariable)obj;
                androidx.constraintlayout.core.SolverVariable second = (androidx.constraintlayout.core.SolverVariable)obj2;
                return first.id - second.id;
            }
            case 3:
                if (obj == null) {
                    obj2.getClass();
                    throw new ClassCastException();
                }
                throw new ClassCastException();
            case 4: {
                View view = (View)obj;
                View view2 = (View)obj2;
                int overScrollMode = androidx.core.view.ViewCompat.OVER_SCROLL_ALWAYS;
                float firstValue = androidx.core.view.ViewCompat.getZ(view);
                float secondValue = androidx.core.view.ViewCompat.getZ(view2);
                // higher values sort first
                if (!(firstValue > secondValue)) {
                    // Equal values, or NaN on either side, fall through to 0.
                    if (firstValue < secondValue) {
                        order = 1;
                    } else {
                        order = 0;
                    }
                }
                return order;
            }
            case 5: {
                androidx.recyclerview.widget.p_2 first = (androidx.recyclerview.widget.p_2)obj;
                androidx.recyclerview.widget.p_2 second = (androidx.recyclerview.widget.p_2)obj2;
                return first.a - second.a;
            }
            case 6: {
                androidx.recyclerview.widget.z first = (androidx.recyclerview.widget.z)obj;
                androidx.recyclerview.widget.z second = (androidx.recyclerview.widget.z)obj2;
                RecyclerView recyclerView = first.d;
                // entries without a view go last, then the flagged ones first, then by the two counters
                if ((recyclerView == null ? 1 : 0) != (second.d == null ? 1 : 0)) {
                    if (recyclerView == null) {
                        order = 1;
                    }
                } else {
                    boolean flagged = first.a;
                    if (flagged == second.a) {
                        // This level is descending: 5 against 3 gives -2, so the first argument
                        // sorts first.
                        order = second.b - first.b;
                        if (order == 0) {
                            // Remaining ties sort ascending, and a full tie returns 0.
                            int difference = first.c - second.c;
                            if (difference != 0) {
                                result = difference;
                            }
                            return result;
                        }
                    } else if (!flagged) {
                        order = 1;
                    }
                }
                result = order;
                return result;
            }
            case 7:
                return KotlinUtils.compare(((NewsInfo)obj).getId(), ((NewsInfo)obj2).getId());
            case 8:
                // Same ordering as mode 1.
                return KotlinUtils.compare(((OperationItem)obj).getId(), ((OperationItem)obj2).getId());
            case 9: {
                IndexedEntry first = (IndexedEntry)obj;
                IndexedEntry second = (IndexedEntry)obj2;
                // Ascending by index.
                return first.index - second.index;
            }
            default: {
                int[] first = (int[])obj;
                int[] second = (int[])obj2;
                // Ascending by the first element; an empty array throws
                // ArrayIndexOutOfBoundsException.
                return first[0] - second[0];
            }
        }
    }
}
