/*
 * Logs in and checks that MainActivity has five tabs, and that each tab index, 0 to 4, holds its
 * expected root screen in its ActivityGroup.
 */
package kr.co.telviren.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TabHost;

import kr.co.telviren.AppTestBase;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	/** 다섯 탭이 있고, 각 탭은 자기 그룹의 첫 화면을 보인다. */
	@Test
	public void eachTabShowsItsGroupRoot() {
		loginAs("tester");
		MainActivity main = startMain(0);
		TabHost tabHost = main.getTabHost();
		assertEquals(5, tabHost.getTabWidget().getTabCount());

		Class<?>[] roots = { MapPlaceListActivity.class, MessageListActivity.class, MapPostListActivity.class,
				MeActivity.class, SettingActivity.class };
		for (int i = 0; i < roots.length; i++) {
			tabHost.setCurrentTab(i);
			Activity group = main.getCurrentActivity();
			// Asks the group of the currently selected tab for the root class; the assertion fails
			// if child gives null.
			Activity root = child((android.app.ActivityGroup) group, (Class<Activity>) roots[i]);
			assertNotNull(roots[i].getSimpleName(), root);
		}
	}
}
