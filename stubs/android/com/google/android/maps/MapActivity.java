/** Stand-in for the Google Maps v1 add-on's MapActivity (not served): an Activity that hosts a MapView. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** 경로를 표시하는 화면이면 true */
	protected abstract boolean isRouteDisplayed();
}
