/*
 * String helpers: token splitting and joining, list difference, and config bundle lookup.
 */
package kr.ac.vallavo.isilab.localization.radiomap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class StrUtils {

	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

	/**
	 * The delimiter is a regular expression, as String.split takes it; tokens are trimmed and
	 * empty ones dropped, so blank input gives an empty list.
	 */
	public static List<String> parse(String data, String delimiter) {

		if (data == null)
			return null;

		List<String> list = new ArrayList<String>();

		if (!data.trim().equals("")) {
			String[] tokens = data.split(delimiter);
			for (int i = 0; i < tokens.length; i++) {
				String t = tokens[i].trim();
				if (!t.equals(""))
					list.add(t);
			}
		}

		return list;
	}

	/**
	 * The delimiter goes only between items; an empty collection gives an empty string.
	 */
	public static String concat(Collection<String> data, String delimiter) {
		if (data == null)
			return null;

		String result = "";

		for (Iterator<String> i = data.iterator(); i.hasNext();) {
			String s = i.next();

			if (i.hasNext())
				result += s + delimiter;
			else
				result += s;
		}
		return result;
	}

	/**
	 * Returns a - b
	 */
	public static List<String> subtract(List<String> a, List<String> b) {

		// If a is null
		if (a == null)
			return null;

		// If b is null
		if (b == null)
			return copy(a);

		// Subtract
		List<String> result = new ArrayList<String>();
		// Keeps a's order and duplicates; each lookup scans b.
		for (int i = 0; i < a.size(); i++)
			if (!exists(b, a.get(i)))
				result.add(a.get(i));
		return result;
	}

	/**
	 * Only token is trimmed, list items compared as stored; token must not be null.
	 */
	public static boolean exists(List<String> data, String token) {
		boolean result = false;
		if (data != null) {
			for (int i = 0; i < data.size(); i++)
				if (token.trim().equals(data.get(i)))
					return true;
		}
		return result;
	}

	public static List<String> copy(List<String> data) {
		if (data == null)
			return null;

		List<String> result = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++)
			result.add(data.get(i));
		return result;
	}

	/**
	 * Loads the bundle each call; a missing bundle or key throws MissingResourceException.
	 */
	public static String getProperty(String key) {
		ResourceBundle rb = ResourceBundle.getBundle("config");
		return rb.getString(key);
	}
}
