/*
 * Captures a news DAO and three arguments so the pinned-flag clearing call can run later with only
 * the continuation supplied; invoke passes text ahead of first and second, unlike the
 * constructor's order.
 */
package ru.cyvezo.transport.cache.news;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

/**
 * Forwards to bridgeClearAllPinnedFlag. invoke casts its argument to Continuation.
 */
public final class NewsSourceInvoker implements Function1 {
    public final NewsDao_Impl dao;
    public final int first;
    public final String text;
    public final int second;

    public NewsSourceInvoker(NewsDao_Impl newsDao_Impl, int first, String text, int second) {
        this.dao = newsDao_Impl;
        this.first = first;
        this.text = text;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        return NewsDao_Impl.bridgeClearAllPinnedFlag(this.dao, this.text, this.first, this.second, (Continuation) obj);
    }
}
