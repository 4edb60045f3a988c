package androidx.appcompat.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import ru.cyvezo.transport.activity.CardWidgetConfigureActivity;
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity_GeneratedInjector;
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity;
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity_GeneratedInjector;
import ru.cyvezo.transport.activity.FastPayActivity;
import ru.cyvezo.transport.activity.FastPayActivity_GeneratedInjector;
import ru.cyvezo.transport.activity.Hilt_CardWidgetConfigureActivity;
import ru.cyvezo.transport.activity.Hilt_CardWidgetShortcutConfigureActivity;
import ru.cyvezo.transport.activity.Hilt_FastPayActivity;
import ru.cyvezo.transport.activity.Hilt_NewMainActivity;
import ru.cyvezo.transport.activity.Hilt_ScanActivity;
import ru.cyvezo.transport.activity.NewMainActivity;
import ru.cyvezo.transport.activity.NewMainActivity_GeneratedInjector;
import ru.cyvezo.transport.activity.ScanActivity;
import ru.cyvezo.transport.activity.ScanActivity_GeneratedInjector;

/**
 * The listener each Hilt activity adds in its constructor: once the activity has a context it
 * injects the activity's members through its activity component, one time only. kind picks the
 * activity: 1 CardWidgetConfigureActivity, 2 CardWidgetShortcutConfigureActivity,
 * 3 FastPayActivity, 4 NewMainActivity, 5 ScanActivity.
 */
public final class m_2 implements OnContextAvailableListener {
    public final Object activity;
    public final int kind;

    public m_2(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onContextAvailable(Context context) {
        switch (kind) {
            case 1: {
                Hilt_CardWidgetConfigureActivity target = (Hilt_CardWidgetConfigureActivity) activity;
                if (!target.injected) {
                    target.injected = true;
                    ((CardWidgetConfigureActivity_GeneratedInjector) target.generatedComponent())
                            .injectCardWidgetConfigureActivity((CardWidgetConfigureActivity) target);
                }
                return;
            }
            case 2: {
                Hilt_CardWidgetShortcutConfigureActivity target = (Hilt_CardWidgetShortcutConfigureActivity) activity;
                if (!target.injected) {
                    target.injected = true;
                    ((CardWidgetShortcutConfigureActivity_GeneratedInjector) target.generatedComponent())
                            .injectCardWidgetShortcutConfigureActivity((CardWidgetShortcutConfigureActivity) target);
                }
                return;
            }
            case 3: {
                Hilt_FastPayActivity target = (Hilt_FastPayActivity) activity;
                if (!target.injected) {
                    target.injected = true;
                    ((FastPayActivity_GeneratedInjector) target.generatedComponent())
                            .injectFastPayActivity((FastPayActivity) target);
                }
                return;
            }
            case 4: {
                Hilt_NewMainActivity target = (Hilt_NewMainActivity) activity;
                if (!target.injected) {
                    target.injected = true;
                    ((NewMainActivity_GeneratedInjector) target.generatedComponent())
                            .injectNewMainActivity((NewMainActivity) target);
                }
                return;
            }
            case 5: {
                Hilt_ScanActivity target = (Hilt_ScanActivity) activity;
                if (!target.injected) {
                    target.injected = true;
                    ((ScanActivity_GeneratedInjector) target.generatedComponent())
                            .injectScanActivity((ScanActivity) target);
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown Hilt activity kind " + kind);
        }
    }
}
