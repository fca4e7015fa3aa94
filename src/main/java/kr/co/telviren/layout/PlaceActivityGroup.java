/*
 * Hosts the place tab's screens as views inside one window, starting with MapPlaceListActivity and
 * keeping the pushed views in the history stack. Child screens reach the host through the static
 * group field to push a view with replaceView or swap the top one with changeView. Back pops the
 * stack, then either ends the app when the current screen is MapPlaceListActivity or passes the
 * back press to the current child activity.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import kr.co.telviren.common.CommonActivityGroup;

public class PlaceActivityGroup extends CommonActivityGroup{

	/**
	 * Set in initHistory, so it points at the most recently created group.
	 */
	public static PlaceActivityGroup group;
	private ArrayList<View> history;
	private String activityName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHistory();
		initActivity();
	}
	
	public void initHistory() {
		this.history = new ArrayList<View>();
		group = this;
	}
	
	public void initActivity() {
		// History is reset again here, so starting the first screen always begins with an empty
		// stack.
		initHistory();
		
		Class<?> c = MapPlaceListActivity.class;
		activityName = c.getSimpleName();

		Intent intent = new Intent(getApplicationContext(), c).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		View v = getLocalActivityManager().startActivity(activityName, intent).getDecorView();
		replaceView(v, activityName);
	}
	
	@Override
	public void onBackPressed() {
		group.back();
	}
	
	public void replaceView(View view, String activityName) {
		history.add(view);
		setContentView(view);
		this.activityName = activityName;
	}

	public void changeView(View view, String activityName) {
		// With one entry or none the view is pushed rather than swapped: [A] becomes [A, C], while
		// [A, B] becomes [A, C].
		if (history.size() > 1) {
			history.remove(history.size()-1);
		}
		history.add(view);	
		setContentView(view);
		this.activityName = activityName;
	}
	
	public void back() {
		if (history.size() > 0) {
			history.remove(history.size() - 1);
		}
		// Only the stack changes here; the shown view and activityName stay as they were, so the
		// child's onBackPressed decides what appears next.
		chkFinishActivity();
	}

	private void childOnBackPressed() {
		Activity activity = getLocalActivityManager().getActivity(activityName);
		activity.onBackPressed();
	}
	
	private void chkFinishActivity() {
		if (activityName.equals("MapPlaceListActivity")) {
			finishApp();
		} else {
			childOnBackPressed();
		}
	}
}
