/*
 * Suspension frame for FaqRepository.fetchFaqList. It keeps lists, an iterator, a string and two
 * int limits across suspension, and it hands the limits and the string back on resume.
 */
package app.card.sync;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadHistoryContinuation extends ContinuationImpl {
    public FaqRepository repository;
    public String method;
    public ArrayList parts;
    public Iterator parts$iterator;
    public ArrayList outgoing;
    /**
     * If these limits were never set they hold zero, and that zero is what fetchFaqList receives.
     */
    public int maxChars;
    public int maxParts;
    public Object result;
    public int label;
    public final FaqRepository owner;

    public LoadHistoryContinuation(FaqRepository faqrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = faqrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // Re-enters fetchFaqList with the saved ints and string, the continuation last.
        return owner.fetchFaqList(maxChars, maxParts, method, this);
    }
}
