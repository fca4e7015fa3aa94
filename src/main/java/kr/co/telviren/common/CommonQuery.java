/*
 * AQuery subclass bound to an Activity that adds nothing to AQuery.
 */
package kr.co.telviren.common;

import android.app.Activity;

import com.androidquery.AQuery;

public class CommonQuery extends AQuery {

	public CommonQuery(Activity act) {
		super(act);
	}
	
}
