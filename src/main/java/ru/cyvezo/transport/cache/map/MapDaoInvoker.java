package ru.cyvezo.transport.cache.map;

import kotlin.coroutines.Continuation;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Holds one deferred map DAO call and its arguments. The argument given to invoke must be a
 * Continuation, or the cast fails.
 */
public final class MapDaoInvoker implements Function1 {
    public final int kind;
    public final MapDao_Impl dao;
    public final int value;
    public final String text;
    public final List items;

    /**
     * The argument order (value, text, items) sets kind 0, which forwards to callGetTags.
     */
    public MapDaoInvoker(MapDao_Impl mapDao_Impl, int value, String text, List items) {
        this.kind = 0;
        this.dao = mapDao_Impl;
        this.value = value;
        this.text = text;
        this.items = items;
    }

    @Override // functions.Function1
    public final Object invoke(Object obj) {
        // kind selects which DAO call this wrapper forwards to
        switch (this.kind) {
            case 0:
                MapDao_Impl mapDao_Impl = this.dao;
                return MapDao_Impl.callGetTags(mapDao_Impl, this.value, this.text, this.items, (Continuation) obj);
            // Every kind other than 0 ends up here. Only the second constructor sets kind 1.
            default:
                MapDao_Impl mapDao_Impl2 = this.dao;
                return MapDao_Impl.callRemoveAllNotActualMaps(mapDao_Impl2, this.value, this.text, this.items, (Continuation) obj);
        }
    }

    /**
     * The argument order (items, value, text) sets kind 1, which forwards to
     * callRemoveAllNotActualMaps.
     */
    public MapDaoInvoker(MapDao_Impl mapDao_Impl, List items, int value, String text) {
        this.kind = 1;
        this.dao = mapDao_Impl;
        this.items = items;
        this.value = value;
        this.text = text;
    }
}
