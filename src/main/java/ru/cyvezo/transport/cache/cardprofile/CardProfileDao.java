/*
 * Declares the asynchronous reads, inserts and deletes on stored card profiles, scoped by region
 * and in most methods also by language and id. Each method takes a Kotlin Continuation and returns
 * Object, which is how a Kotlin suspend function looks from Java, so callers await it from a
 * coroutine.
 */
package ru.cyvezo.transport.cache.cardprofile;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.List;

public abstract class CardProfileDao {
    public abstract Object getProfiles(List<Integer> ids, String language, int region, Continuation<? super List<CardProfileItemDB>> continuation);

    public abstract Object getProfiles(String language, int region, Continuation<? super List<CardProfileItemDB>> continuation);

    public abstract Object getProfile(int id, String language, int region, Continuation<? super List<CardProfileItemDB>> continuation);

    /**
     * Filters on region alone, so profiles in every language of that region are returned.
     */
    public abstract Object getProfiles(int region, Continuation<? super List<CardProfileItemDB>> continuation);

    public abstract Object insertProfiles(List<CardProfileItemDB> items, Continuation<? super Unit> continuation);

    public abstract Object insertProfile(CardProfileItemDB item, Continuation<? super Unit> continuation);

    public abstract Object removeProfile(int id, String language, int region, Continuation<? super Unit> continuation);

    /**
     * The implementation deletes matching rows in every language of the region, not just one.
     */
    public abstract Object removeAbsentProfiles(int region, List<Integer> actualIds, Continuation<? super Unit> continuation);
}
