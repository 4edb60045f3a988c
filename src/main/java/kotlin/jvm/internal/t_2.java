/*
 * Serializable holder of one mutable object whose toString prints that object, or "null" while
 * unset.
 */
package kotlin.jvm.internal;

import java.io.Serializable;

public final class t_2 implements Serializable
{
    public Object c;

    public t_2() {}

    @Override
    public final String toString() {
        return String.valueOf(c);
    }

    public t_2(int i) {}
}
