/*
 * Base activity group that requires finishApp to be called twice within three seconds before the
 * app leaves the screen. The first call shows a toast and starts a timer. A second call before the
 * timer fires moves the task to the background and finishes the group.
 */
package kr.co.telviren.common;

import android.app.ActivityGroup;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.R;

public class CommonActivityGroup extends ActivityGroup{
	private Timer backKeyTimer = null;
	private int finishCount;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The press count is reset whenever the group returns to the foreground, so a press made
		// before the pause is not counted.
		finishCount = 1;
	}

	protected void finishApp() {
		
		if (finishCount < 2) {
			// Back button Pressed, Show Notification
			Toast.makeText(this, R.string.dialog_finish, Toast.LENGTH_SHORT).show();
			finishCount++;
			backKeyTimer = new Timer();
			// After 3000 ms the task resets the count, so a second press later than that shows the
			// toast again instead of exiting.
			backKeyTimer.schedule(new BackKeyTask(), 3000);

		} else if (finishCount >= 2) {
			if (backKeyTimer != null)
				backKeyTimer.cancel();
			// Finish Activity
			setResult(RESULT_CANCELED);
			moveTaskToBack(true);
			finish();
		}
	}

	/**
	 * 두번 누르면 종료용 TimerTask
	 */
	private class BackKeyTask extends TimerTask {
		@Override
		public void run() {
			finishCount = 1;
			backKeyTimer.cancel();
		}
	}
}
