/*
 * Bare name and phone pair with public fields and no accessors.
 */
package com.milenex.inphoshop.android.field.model;

public class Calling {
	public String name;
	public String phone;
}
