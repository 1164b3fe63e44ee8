/*
 * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise equals
 * decides.
 */
package com.draralio.audio.bible.kjv.offline;

public final class Equality 
{

    public static boolean objectsEqual(Object a, Object b) 
    {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean longsEqual(long a, long b) 
    {
        return a == b;
    }
}
