/*
 * Turns a hex string back into text: decode reverses the input, reads two digits at a time into
 * one char and XORs each char with the key in rotation. It then reinterprets the chars as
 * ISO-8859-1 bytes in the given charset, and odd-length input yields an empty string.
 */
package com.baidu.weiwenda.business.xml;

import java.io.UnsupportedEncodingException;

public class UrlDecode {
	/**
	 * Maps '0' to '9' onto 0 to 9 and lowercase 'a' to 'f' onto 10 to 15.
	 */
	private static char ASCToC16(char x) {
		if (x >= 97) {
			return (char) (x - 97 + 10);
		}
		return (char) (x - 48);
	}

	public static String decode(String key, String s, String charSet) {
		if (charSet == null || charSet.length() < 1) {
			charSet = "";
		}
		if (s.length() % 2 == 0) {
			char[] b = new char[s.length() / 2];

			StringBuilder stringBuilder = new StringBuilder(s);
			String string = stringBuilder.reverse().toString();

			int j = 0;
			for (int i = 0; i < s.length() / 2; i++) {
				char c1 = string.charAt(j++);
				char c2 = string.charAt(j++);
				// Because the string was reversed, c2 is the high digit: "4142" becomes "2414",
				// giving 0x42 then 0x41, so pairs are taken from the end of the original.
				b[i] = (char) ((ASCToC16(c2) << 4) + ASCToC16(c1));
				b[i] ^= key.charAt(i % key.length());
			}
			String rs = new String(b);

			try {
				rs = new String(rs.getBytes("iso8859-1"), charSet);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return rs;
		} else {
			return "";
		}
	}
}
