/*
 * Reads the key=value resource /res/phone.properties into a static string table, and serves parsed
 * integers from a second table that caches them. load must run before any lookup, or getInt
 * returns null and isRightSoftKey returns false.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class AppProperties {

	public static final boolean isRightSoftKey(int keyCode) {
		Integer R_SOFTKEY = getInt("RightSoftKey");
		if (R_SOFTKEY == null || R_SOFTKEY.intValue() != keyCode)
			return false;
		return true;
	}

	/**
	 * Returns null when the key is missing or its text is not a number; a parsed value is cached,
	 * so later lookups skip parsing.
	 */
	public static final Integer getInt(String key) {
		Integer value = (Integer) integers.get(key);
		if (value == null) {
			String s = (String) strings.get(key);
			if (s != null) {
				try {
					value = Integer.valueOf(s);
					integers.put(key, value);
				} catch (NumberFormatException e) {
					System.out.println("NFE. key:" + key + ", value:" + s
							+ ", message:" + e.getMessage());
				}
			}
		}
		return value;
	}

	public static final void load(Object obj) throws Exception {
		String text = readResource(obj, "/res/phone.properties");
		System.out.println("Text file:" + text);

		char[] chars = text.toCharArray();
		String left = null;
		String right = null;

		StringBuffer line = new StringBuffer();
		for (int k = 0; k < chars.length; k++) {
			char ch = chars[k];

			// Blanks are dropped everywhere, so "Right Soft Key = -7\r" stores key RightSoftKey
			// with value -7.
			if (ch == ' ' || ch == '\t' || ch == '\r')
				continue;

			// A later '=' on the same line replaces the key with the text since the previous '='.
			if (ch == '=') {
				left = line.toString();
				line = new StringBuffer();
			} else {
				boolean end = false;
				if (k + 1 < chars.length)
					end = false;
				else
					end = true;

				if (ch == '\n' || end) {
					// A last character that is not a newline ends the final value, so it is
					// appended here; otherwise that value would lose it.
					if (end && ch != '\n')
						line.append(ch);

					right = line.toString();
					line = new StringBuffer();
					// A line with no '=' leaves left null and is discarded.
					if (left != null) {
						strings.put(left, right);
						System.out.println("Line. Left:" + left + ", right:"
								+ right);
					}
					right = left = null;
				} else {
					line.append(ch);
				}
			}
		}

	}

	public static final String readResource(Object obj, String resName)
			throws Exception {
		int BUFFER_SIZE = 2048;
		InputStreamReader reader = null;
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream input = obj.getClass().getResourceAsStream(resName);
			reader = new InputStreamReader(input, "UTF-8");

			char chars[] = new char[BUFFER_SIZE];
			int read = 0;
			// Reads in 2048-char chunks until end of stream, decoding as UTF-8.
			while ((read = reader.read(chars)) != -1)
				buffer.append(chars, 0, read);

			reader.close();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}

		return buffer.toString();
	}

	public static Hashtable strings;
	public static Hashtable integers;

	static {
		strings = new Hashtable();
		integers = new Hashtable();
	}
}
