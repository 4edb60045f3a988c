package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import ru.cyvezo.transport.api.models.map.MapListItem;

/**
 * Keeps loadMapItem's current map list item across a suspension.
 */
public final class MapItemContinuation extends ContinuationImpl {
    public MapListItem tag;
    public Object result;
    public int label;
    public final MapRepositoryImpl owner;

    public MapItemContinuation(MapRepositoryImpl mapRepositoryImpl, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mapRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // Re-enters with the saved tag; the frame keeps no region, so zero is passed.
        return owner.loadMapItem(0, tag, this);
    }
}
