package app.ui;

import androidx.activity.ComponentActivity;

import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function0;
import app.cardlist.NewsPagingSource;
import app.cardlist.OperationPageLoader;
import ru.cyvezo.transport.WorkerRegistry;
import ru.cyvezo.transport.NewsPageSourceFactory;
import ru.cyvezo.transport.OperationsPageSourceFactory;
import ru.cyvezo.transport.fragment.NewsListFragmentViewModel;
import ru.cyvezo.transport.fragment.OperationsListFragmentViewModel;

/**
 * The factory is chosen by kind, and owner must be the type that kind expects, or the cast throws
 * ClassCastException.
 */
public final class DeferredScreenInitializer
implements Function0 {
    public final Object owner;
    public final int kind;

    public DeferredScreenInitializer(Object object, int kind) {
        this.kind = kind;
        this.owner = object;
    }

    @Override
    public final Object invoke() {
        Object object = this.owner;
        switch (this.kind) {
            // Any kind other than 0 or 1 reports the activity fully drawn and returns null.
            default: {
                ((ComponentActivity)object).reportFullyDrawn();
                return null;
            }
            case 1: {
                OperationsListFragmentViewModel operationsListFragmentViewModel = (OperationsListFragmentViewModel)object;
                OperationsPageSourceFactory factory = operationsListFragmentViewModel.operationsPageSourceFactory;
                // The query is read when invoke runs, so each loader gets the query current at
                // that moment.
                List value = (List)((MutableStateFlow)operationsListFragmentViewModel.queryLiveData.stateFlow).getValue();
                return new OperationPageLoader((WorkerRegistry)factory.component.singletonComponent.apiClientProvider.get(), value);
            }
            // Kind 0 falls through to the news source below.
            case 0: 
        }
        NewsPageSourceFactory factory = ((NewsListFragmentViewModel)object).newsPageSourceFactory;
        return new NewsPagingSource((WorkerRegistry)factory.component.singletonComponent.apiClientProvider.get());
    }
}
