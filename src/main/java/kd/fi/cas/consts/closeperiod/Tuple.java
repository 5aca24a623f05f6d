/*
 * Immutable serializable pair with public final fields; it actually serializes only when both
 * items are serializable.
 */
package kd.fi.cas.consts.closeperiod;

import java.io.Serializable;

/**
 * 可序列化的二元组
 */
public class Tuple<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    public final A item1;
    public final B item2;

    public Tuple(A item1, B item2) {
        this.item1 = item1;
        this.item2 = item2;
    }
}
