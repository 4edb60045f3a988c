/*
 * Suspension frame for MapRepositoryImpl.buildMapItem. It holds several lists and Object-typed
 * slots across suspension, while invokeSuspend re-enters buildMapItem with three nulls and this
 * frame.
 */
package app.card.sync;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadMapItemsContinuation extends ContinuationImpl {
    /**
     * mapName, offset and sourceValue are typed Object, so any value, null included, fits.
     */
    public Object mapName;
    public List items3;
    public Object offset;
    public String bucket;
    public List items2;
    public Object sourceValue;
    public int write;
    public Object result;
    public final MapRepositoryImpl owner;
    public int label;

    public LoadMapItemsContinuation(MapRepositoryImpl mapRepositoryImpl, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mapRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.buildMapItem(null, null, null, this);
    }
}
