package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import kr.co.telviren.Fing;
import kr.co.telviren.common.CommonActivityGroup;
import kr.co.telviren.util.L;

/**
 * Same history-stack navigation as MeActivityGroup, for the message tab, rooted at
 * MessageListActivity.
 */
public class MessageActivityGroup extends CommonActivityGroup {

	/**
	 * Holds the last created instance. onBackPressed goes through it.
	 */
	public static MessageActivityGroup group; // 리소스를 참조하기 위해 사용됨
	private String activityName;         // 현재 subActivity명 (예 : MyFriendListActivity)
	private ArrayList<View> history;     // subActivity에서 Subactivity호출 되었을 때 backView를 위해 사용함
	private Fing myApp;                   // BaseApp 객체
	private Uri imageUri;                // 사진촬영시 저장될 uri(sdcard)

	private final String TAG = MessageActivityGroup.class.getSimpleName();    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.p(TAG, "onCreate() has called");
		myApp = (Fing) getApplicationContext();

		initHistory();
		initActivity();
	}

	/**
	 * history 초기화
	 * @param void
	 * @return void
	 */
	public void initHistory() {
		history = new ArrayList<View>();
		group = this;
		L.p(TAG, "initHistory() has called");
	}

	/**
	 * activity 초기화
	 * @param void
	 * @return void
	 */
	public void initActivity() {

		L.p(TAG, "initActivity() has called");

		// Resets the history so MessageListActivity becomes the only entry.
		initHistory();
		Class<?> c = MessageListActivity.class;
		activityName = String.valueOf(c.getSimpleName());

		Intent intent = 
				new Intent(getApplicationContext(), c)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View v = getLocalActivityManager().startActivity(activityName, intent).getDecorView();
		replaceView(v, activityName);
	}

	/**
	 * 뒤로가기 버튼 처리
	 * @param void
	 * @return void
	 */
	@Override
	public void onBackPressed() {
		group.back();
	}

	/**
	 * view 교체
	 * @param view (교체될 view)
	 * @return void
	 */
	public void replaceView(View view, String activityName) {
		history.add(view);
		setContentView(view);
		this.activityName = activityName;
	}

	/**
	 * view 변경
	 * @param view (변화될 view)
	 * @return void
	 */
	public void changeView(View view, String activityName) {
		// Keeps the root view and replaces the top only when a sub-screen is showing.
		if(history.size() > 1) {
			history.remove(history.size()-1);
		}
		history.add(view);
		setContentView(view);
		this.activityName = activityName;
	}

	/**
	 * back view처리
	 * @param void
	 * @return void
	 */
	public void back() {
		// Pops the top view, then finishes at MessageListActivity or passes back to the current
		// child.
		if(history.size() > 0) {
			history.remove(history.size()-1);
		}
		chkFinishActivity();
	}

	/**
	 * 현재 activity에 onBackPressed 호출
	 * @param void
	 * @return void
	 */
	private void childOnBackPressed() {
		Activity currentActivity = getLocalActivityManager().getActivity(activityName);
		currentActivity.onBackPressed();
	}

	/**
	 * 첫화면일 경우 activity 종료
	 * @param void
	 * @return void
	 */
	private void chkFinishActivity() {
		// On the message list root, back closes the app through finishApp.
		if( activityName.equals( MessageListActivity.class.getSimpleName() ) ) {
			finishApp();
		} else {
			childOnBackPressed();
		}
	}

}
