/*
 * Simple holder pairing a name, a string value, a tag and a two-dimensional byte array, with
 * getName exposing the name through NamedItem.
 */
package com.samsung.android.sdk.chord.payload;

public class Payload implements NamedItem{
	public String name;
	public String value;
	public String tag;
    public byte data[][];

    public Payload(String name, String data_value, String tag, byte data[][]){
    	this.name = name;
    	this.value = data_value;
    	this.tag = tag;
	    this.data = data;
    }

	@Override
	public String getName() {
		return name;
	}
}
