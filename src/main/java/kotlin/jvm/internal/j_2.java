package kotlin.jvm.internal;

import kotlin.jvm.functions.Function0;

/** A lazy value's initializer, as w_2.u hands it to the lazy implementations. */
public interface j_2 extends Function0<Object> {
}
