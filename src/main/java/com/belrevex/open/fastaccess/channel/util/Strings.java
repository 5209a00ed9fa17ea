/*
 * Null-safe emptiness check; a string of only whitespace counts as non-empty.
 */
package com.belrevex.open.fastaccess.channel.util;

public class Strings {
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
