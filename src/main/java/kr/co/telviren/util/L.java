/*
 * Wrapper over android.util.Log that picks the level by code; LOG_ON is false, so print returns at
 * once and nothing reaches Log.
 */
package kr.co.telviren.util;

import android.util.Log;

public class L {
	public static final boolean LOG_ON = false;
	public static final int D = 1;
	public static final int I = 0;
	public static final int E = 2;
	public static final int W = 4;
	public static final int V = 3;
	public static final String IDENTIFIER = " =====>>> ";

	/**
	 * obj.toString() runs before print's null check, so obj must not be null.
	 */
	public static void p(String tag, Object obj) {
		print(D, tag, IDENTIFIER + obj.toString());
	}

	/**
	 * The stack trace is printed even while LOG_ON is false.
	 */
	public static void p(String tag, Object obj, Throwable th) {
		print(D, tag, IDENTIFIER + obj.toString());
		th.printStackTrace();
	}

	public static void print(int kind, String tag, Object obj) {
		if (!LOG_ON)
			return;
		if (obj != null) {
			// A null tag becomes "123"; a kind that matches no case logs nothing.
			String lst_tag = tag == null ? "123" : tag;
			switch (kind) {
			case I://  0:
				Log.i(lst_tag, obj.toString());
				break;

			case D: //1: 
				Log.d(lst_tag, obj.toString());
				break;

			case E: //2: 
				Log.e(lst_tag, obj.toString());
				break;

			case W: // 4: 
				Log.w(lst_tag, obj.toString());
				break;

			case V: // 3: 
				Log.v(lst_tag, obj.toString());
				break;
			}
		}
	}

}
