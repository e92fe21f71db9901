package com.galvarex.mabstore;

/**
 * Same drawable id as the other two packages. The resource table is shared, so the number must not
 * differ.
 */
public final class R$drawable {
    public static final int closeicon=0x7f020000;
}
