/*
 * Packs a news DAO and its arguments into a one-argument function, so a later caller supplies only
 * the continuation. The kind given to the constructor picks between the pinned-flag update and the
 * pinned-news removal, both reached through static bridge methods on NewsDao_Impl.
 */
package ru.cyvezo.transport.cache.news;

import kotlin.coroutines.Continuation;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Holds one deferred news DAO call. invoke casts its argument to Continuation.
 */
public final class NewsListInvoker implements Function1 {
    public final int kind;
    public final NewsDao_Impl dao;
    public final List items;
    public final int first;
    public final int second;
    public final String text;

    public NewsListInvoker(NewsDao_Impl newsDao_Impl, List items, int first, int second, String text, int kind) {
        this.kind = kind;
        this.dao = newsDao_Impl;
        this.items = items;
        this.first = first;
        this.second = second;
        this.text = text;
    }

    @Override
    public final Object invoke(Object obj) {
        // kind selects which DAO call this wrapper forwards to
        switch (this.kind) {
            case 0:
                return NewsDao_Impl.bridgeUpdatePinnedNewsFlags(this.dao, this.items, this.first, this.second, this.text, (Continuation) obj);
            // Every kind other than 0, not just 1, takes the removal bridge.
            default:
                return NewsDao_Impl.bridgeRemoveAllNotActualPinnedNews(this.dao, this.items, this.first, this.second, this.text, (Continuation) obj);
        }
    }
}
