/*
 * Something that reports its name through its one method, getName.
 */
package com.samsung.android.sdk.chord.payload;

public interface NamedItem {
	String getName();
}
