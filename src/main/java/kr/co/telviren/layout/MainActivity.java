package kr.co.telviren.layout;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.TabView;
import kr.co.telviren.custom.GuideDialog;
import kr.co.telviren.model.Message;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.ORMHelper;

/**
 * 다섯 탭(공간, 메시지, 게시글, 나, 설정)의 그룹을 담는 메인 화면.
 * extra "tabIndex"(그룹 번호 - 1)로 보여 줄 탭을 정한다.
 */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	/** tabIndex가 없을 때의 탭 (게시글) */
	private static final int DEFAULT_TAB_INDEX = 2;

	private static final Class<?>[] GROUPS = { PlaceActivityGroup.class, MessageActivityGroup.class,
			PostActivityGroup.class, MeActivityGroup.class, SettingActivityGroup.class };
	private static final int[][] TAB_IMAGES = { { R.drawable.place_off, R.drawable.place_on },
			{ R.drawable.message_off, R.drawable.message_on }, { R.drawable.post_off, R.drawable.post_on },
			{ R.drawable.me_off, R.drawable.me_on }, { R.drawable.setting_off, R.drawable.setting_on } };

	private TabHost tabHost;
	private TabView[] tabViews = new TabView[GROUPS.length];

	private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBadge();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		tabHost = getTabHost();
		for (int i = 0; i < GROUPS.length; i++) {
			tabViews[i] = new TabView(this, TAB_IMAGES[i][0], TAB_IMAGES[i][1]);
			tabHost.addTab(tabHost.newTabSpec(GROUPS[i].getSimpleName()).setIndicator(tabViews[i])
					.setContent(new Intent(this, GROUPS[i])));
		}
		tabHost.setOnTabChangedListener(this);
		int tabIndex = getIntent().getIntExtra("tabIndex", DEFAULT_TAB_INDEX);
		tabHost.setCurrentTab(tabIndex);
		onTabChanged(null);

		registerReceiver(badgeReceiver, new IntentFilter(Fing.BROADCAST_ACTION_BADGE_UPDATE), Context.RECEIVER_NOT_EXPORTED);
		Fing.registerC2DM(this);

		MyPreferenceData mpd = new MyPreferenceData(this);
		if (mpd.getChkFirstRun())
			new GuideDialog(this, 0, true).show();
	}

	/**
	 * 이미 떠 있는 메인 화면으로 다시 올 때 tabIndex의 탭을 처음 화면으로 돌려 보여 준다.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!intent.hasExtra("tabIndex"))
			return;
		int tabIndex = intent.getIntExtra("tabIndex", DEFAULT_TAB_INDEX);
		boolean started = getLocalActivityManager().getActivity(GROUPS[tabIndex].getSimpleName()) != null;
		tabHost.setCurrentTab(tabIndex);
		if (!started)
			return;
		switch (tabIndex) {
		case 0: PlaceActivityGroup.group.initActivity(); break;
		case 1: MessageActivityGroup.group.initActivity(); break;
		case 2: PostActivityGroup.group.initActivity(); break;
		case 3: MeActivityGroup.group.initActivity(); break;
		default: SettingActivityGroup.group.initActivity(); break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateBadge();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(badgeReceiver);
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {
		for (int i = 0; i < tabViews.length; i++) {
			if (i == tabHost.getCurrentTab())
				tabViews[i].selectedTab();
			else
				tabViews[i].normalTab();
		}
	}

	/**
	 * 메시지 탭의 배지에 읽지 않은 받은 메시지 수를 보인다.
	 */
	private void updateBadge() {
		long count = 0;
		if (Fing.IS_LOGIN) {
			try {
				ORMHelper db = OpenHelperManager.getHelper(this, ORMHelper.class);
				count = db.getMessageDao().queryBuilder().where()
						.eq("userID", new MyPreferenceData(this).getUserId()).and()
						.eq("isReceived", Message.isReceivedValue.RECEIVED.ordinal()).and()
						.eq("isRead", Message.isReadValue.NOT_READ.ordinal()).and()
						.eq("isBlock", Message.isBlockValue.NOT_BLOCKED.ordinal()).countOf();
				OpenHelperManager.releaseHelper();
			} catch (Exception e) {
				L.p(TAG, "updateBadge", e);
			}
		}
		tabViews[1].setBadge((int) count);
	}
}
