/*
 * Captures a news DAO and four arguments so the outdated-news removal can run later with just the
 * continuation supplied.
 */
package ru.cyvezo.transport.cache.news;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

/**
 * Forwards to bridgeRemoveOutdatedNews. invoke casts its argument to Continuation.
 */
public final class NewsTextInvoker implements Function1 {
    public final NewsDao_Impl dao;
    public final int first;
    public final String text;
    public final int second;
    public final int third;

    public NewsTextInvoker(NewsDao_Impl newsDao_Impl, int first, int second, String text, int third) {
        this.dao = newsDao_Impl;
        this.first = first;
        this.text = text;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object obj) {
        // Arguments go out as first, text, second, third, which differs from the constructor's
        // order of first, second, text, third.
        return NewsDao_Impl.bridgeRemoveOutdatedNews(this.dao, this.first, this.text, this.second, this.third, (Continuation) obj);
    }
}
