/*
 * Fixes the build tier as PAID through one static constant.
 */
package com.torvivex;

public class Constants {
	
	public enum Type {FREE, PAID};
	
	public static final Type type = Type.PAID;
}
