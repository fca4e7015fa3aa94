/*
 * Hosts the settings screens as child activities, showing each child's decor view and keeping the
 * shown views in a history list. The static group field points at the most recently created
 * instance, and onBackPressed routes through it. Back removes the top entry. It then ends the app
 * when the root SettingActivity is current, or otherwise forwards the back press to the current
 * child.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import kr.co.telviren.common.CommonActivityGroup;

public class SettingActivityGroup extends CommonActivityGroup {
	public static SettingActivityGroup group;

	private String activityName;
	private ArrayList<View> history;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHistory();
		initActivity();
	}

	public void initHistory() {
		history = new ArrayList<View>();
		group = this;
	}

	public void initActivity() {
		// Resets the history, so the root view always becomes the first entry.
		initHistory();
		Class<?> cls = SettingActivity.class;
		activityName = cls.getSimpleName();
		Intent sme = new Intent(getApplicationContext(), cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = getLocalActivityManager().startActivity(activityName, sme).getDecorView();
		replaceView(view, activityName);
	}

	public void onBackPressed() {
		group.back();
	}

	public void replaceView(View view, String className) {
		history.add(view);
		setContentView(view);
		activityName = className;
	}

	/**
	 * Swaps the top entry instead of pushing a new one: [root, A] becomes [root, B], but [root]
	 * becomes [root, B], so the root entry is never replaced.
	 */
	public void changeView(View view, String className) {
		if (history.size() > 1)
			history.remove(history.size() - 1);
		history.add(view);
		setContentView(view);
		activityName = className;
	}

	public void back() {
		if (history.size() > 0)
			history.remove(history.size() - 1);
		chkFinishActivity();
	}

	private void childOnBackPressed() {
		Activity currentActivity = getLocalActivityManager().getActivity(activityName);
		currentActivity.onBackPressed();
	}

	private void chkFinishActivity() {
		// The literal matches SettingActivity's simple name as set in initActivity, so only the
		// root screen finishes the app.
		if (activityName.equals("SettingActivity"))
			finishApp();
		else
			childOnBackPressed();

	}

}
