/*
 * Has no members; it can be created only inside this package, through the byte constructor, which
 * delegates to the private one.
 */
package com.draralio.audio.bible.kjv.offline;

public final class NonInstantiable {
    private NonInstantiable() {}

    NonInstantiable(byte trigger) {
        this();
    }
}
