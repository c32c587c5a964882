/*
 * Mutable static strings shared across the process, each starting empty rather than null.
 */
package com.tellerio.yizhengtong.data;

public class SomeMsg {
	public static String CA_STRING = "";
	public static String TIME = "";
	public static String SSN = "";
	public static String PASSWORD = "";
}
