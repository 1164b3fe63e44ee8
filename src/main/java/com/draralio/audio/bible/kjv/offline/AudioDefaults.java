/*
 * Holds one shared constant, DEFAULT, which is created once when the class loads.
 */
package com.draralio.audio.bible.kjv.offline;

final class AudioDefaults
{
	 public static final NonInstantiable DEFAULT = new NonInstantiable((byte) 0);
}
