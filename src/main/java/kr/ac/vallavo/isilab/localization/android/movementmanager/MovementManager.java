package kr.ac.vallavo.isilab.localization.android.movementmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;

import java.util.Vector;

/**
 * <p>The MovementManager class provides movement estimation using Android accelerometer.
 * To receive callbacks, your class must implement <code>MovementListener</code> interface
 * and register itself to the MovementManger calling <code>addMovementListener</code> method.</p>
 *
 * <b>Usage</b>
 * <p>With <code>MovementListener</code> interface and <code>MovementManager</code>
 * class, you can make your movement-aware component. To use <tt>MovementManager</tt>,
 * you should follow three steps.</p>
 *
 * <p>Make the Android component implement <tt>MovementListener</tt> interface.</p>
 * <pre class="prettyprint">
 * public class MyReceiver extends BroadcastReceiver implements MovementListener { ... }
 * </pre>
 *
 * <p>In your <code>onCreate()</code> or <code>onReceive()</code> method, create
 * MovementManager instance, and then call <code>addMovementListener</code> method,
 * passing your Android component into the parameter.</p>
 * <pre class="prettyprint">MovementManager mm = new MovementManager(this.getApplicationContext());
mm.addMovementListener(myMovementListener);</pre>
 *
 * <p><code>MovementListener</code> interface has two callback methods:
 * <code>userMoved(long)</code>, <code>userStopped(long)</code>. Your class should
 * implement these methods for the callback behavior.</p>
 *
 */
public class MovementManager
{
	/**
	 * The wake lock tag for acceleration sensor event monitoring.
	 */
	public static final String WAKELOCK_TAG = "Navigation_MovementManager";

	/**
	 * The intent action to trigger starting sensor event monitoring.
	 */
	public static final String SENSOR_START_ACTION = "kr.ac.vallavo.isilab.iprc.movementmanager.sensorstart";

	/**
	 * The duration to sleep between sensor stop and the next start in millisecond.
	 */
	public static final long SLEEP_DURATION = 1000;

	/**
	 * The duration to listen sensor event in millisecond.
	 */
	public static final long LISTENING_DURATION = 3000;

	/**
	 * The actual class that listens acceleration sensor event and estimates user's state.
	 */
	private class SensorListener implements SensorEventListener
	{
		/**
		 * Thresholds are in milliseconds of wall-clock time. moveStarted and pauseStarted are not
		 * cleared by reset(), so the sleep gap between listening windows also counts toward them.
		 */
		public static final long MOVEMENT_THRESHOLD = 10;
		public static final long PAUSE_THRESHOLD = 2000;

		// Amount of value change that indicates the user is moving
		private float deltaMovement = 0.7f;
		// Amount of value change that indicates the user is stopped
		private float deltaPause = 0.8f;

		// The number of initial sensor data to skip
		private static final int SKIP_COUNT_MAX = 3;
		// The actual number of initial sensor data to skip
		private int skipCount;
		// Is skipping running?
		private boolean skipping;

		// Timestamp marking the beginning of user's moving state
		private long moveStarted = 0;
		// Timestamp marking the beginning of user's stopped state
		private long pauseStarted = 0;

		/**
		 * Skipped events never update prevValues. The first processed event of a window is
		 * compared with the last values of the previous window, or with zeros on the very first
		 * window.
		 */
		private float[] prevValues = new float[3];
		private boolean moving;

		public SensorListener()
		{
			for(int i = 0;i < 3;i++)
				prevValues[i] = 0f;
			moving = false;
			skipping = true;
		}

		/**
		 * skipCount is never cleared. The first window skips 3 events; later windows skip one,
		 * because skipCount is already at or above 3 when incremented.
		 */
		public void reset()
		{
			skipping = true;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		@Override
		public void onSensorChanged(SensorEvent event)
		{
			// Drops events that still arrive after sensorRunning is cleared but before
			// unregistering takes effect.
			if(sensorRunning == false)
			{
				// Sensor has not been started
				return;
			}

			if(skipping)
			{
				skipCount++;
				if(skipCount >= SKIP_COUNT_MAX)
				{
					skipping = false;
				}
				return;
			}

			boolean moved = false;
			boolean paused = true;

			for(int i = 0;i < 3;i++)
			{
				// If the sensor supports only two axis, the other axis has sustained zero value.
				// So we don't want to process the axis with zero value.
				if(event.values[i] == 0)
					continue;

				float delta = Math.abs(event.values[i] - prevValues[i]);

				if(delta > deltaMovement)
					moved = true;
				if(delta > deltaPause)
					paused = false;
			}

			long now = System.currentTimeMillis();

			// A moving sample restarts the pause timer and a still sample restarts the move timer,
			// so each state needs uninterrupted samples.
			if(moved)
				pauseStarted = 0;
			else
				moveStarted = 0;

			if(paused == false && moving == false)
			{
				if(moveStarted == 0)
				{
					// First detection of movement;
					moveStarted = now;
				}
				else if(now - moveStarted >= MOVEMENT_THRESHOLD)
				{
					moving = true;
					moved(moveStarted);
				}
			}
			else if(moved == false && moving == true)
			{
				if(pauseStarted == 0)
				{
					// First detection of stopping
					pauseStarted = now;
				}
				else if(now - pauseStarted >= PAUSE_THRESHOLD)
				{
					moving = false;
					paused(pauseStarted);
				}
			}
			
			// Zero axes keep their previous value so they never produce a spurious delta.
			for(int i = 0;i < 3;i++)
				if(event.values[i] != 0)
					prevValues[i] = event.values[i];
		}
	}

	/**
	 * The actual class that stops the acceleration sensor.
	 */
	private class StopSensorTask implements Runnable
	{
		/**
		 * Posted on the handler LISTENING_DURATION after each start. stopSensor() then arms the
		 * alarm that restarts listening.
		 */
		@Override
		public void run()
		{
			// Stop acceleration sensor
			if(sensorRunning == true)
				stopSensor();
		}
	}

	/**
	 * The lock needed for acceleration sensor event monitoring.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Schedules the sensor start.
	 */
	private AlarmManager am;

	/**
	 * The sensor manager.
	 */
	private SensorManager sm;

	/**
	 * The sensor event listener.
	 */
	private SensorListener sensorListener;

	/**
	 * The Pending Intent for sensor start.
	 */
	private PendingIntent sensorStartIntent;

	/**
	 * The accelerometer.
	 */
	private Sensor accelerometer;

	/**
	 * The Android context.
	 */
	private Context c;

	/**
	 * Runnable module to stop the sensor.
	 */
	private StopSensorTask sst;

	/**
	 * Is Manager observing sensor?
	 */
	private boolean sensorRunning;

	/**
	 * The list of <code>MovementListener</code> to be notified of user's movement state.
	 */
	private Vector<MovementListener> listeners;

	/**
	 * Is Manager monitoring movement?
	 */
	private boolean enabled;

	/**
	 * Handler() binds to the Looper of the constructing thread, so MovementManager must be built
	 * on a thread with a Looper.
	 */
	private Handler handler;

	/**
	 * When the sensor needs to be turned on, it receives the intent.
	 */
	private BroadcastReceiver sensorStartReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Guards against registering the sensor listener twice if the alarm fires while a
			// window is still open.
			if(sensorRunning == false)
				startSensor();
		}
	};

	/**
	 * Generates an instance of MovementManager.
	 *
	 * @param c The Android context
	 */
	public MovementManager(Context c)
	{
		this.c = c;
		enabled = false;
		sensorRunning = false;
		listeners = new Vector<MovementListener>();
		handler = new Handler();

		sst = new StopSensorTask();
		sensorListener = new SensorListener();
		initializeManagers();
	}

	private void initializeManagers()
	{
		PowerManager pMgr = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
		wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
		am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		sm = (SensorManager)c.getSystemService(Context.SENSOR_SERVICE);
		sensorStartIntent = PendingIntent.getBroadcast(c, 0, new Intent(SENSOR_START_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/**
	 * Adds MovementListener.
	 * Turns movement monitoring on when the first listener is added.
	 *
	 * @param listener MovementListener to be added
	 */
	public void addMovementListener(MovementListener listener)
	{
		// Vector allows duplicates. A listener added twice is notified twice and must be removed
		// twice. setEnabled(true) does nothing if monitoring already runs.
		listeners.add(listener);
		setEnabled(true);
	}

	/**
	 * Removes MovementListener from list.
	 * When the last listener is removed, turn movement monitoring off.
	 *
	 * @param listener MovementListener to be removed
	 */
	public void removeMovementListener(MovementListener listener)
	{
		// Removes only the first occurrence of the listener.
		listeners.remove(listener);
		if(listeners.size() == 0)
			setEnabled(false);
	}

	/**
	 * Remove all callbacks and clean up.
	 */
	public void dismiss()
	{
		listeners.clear();
		setEnabled(false);
	}

	/**
	 * Adds/Removes intent filter to/from context.
	 *
	 * @param enabled Whether movement monitoring should run
	 */
	private void setEnabled(boolean enabled)
	{
		// Acts only on transitions. This keeps registerReceiver and unregisterReceiver paired,
		// since unregistering a receiver that is not registered throws.
		if(this.enabled == false && enabled == true)
		{
			IntentFilter filter = new IntentFilter(SENSOR_START_ACTION);
			c.registerReceiver(sensorStartReceiver, filter);
			this.enabled = true;
			startSensor();
		}
		else if(this.enabled == true && enabled == false)
		{
			// Cleared first so events still in flight are ignored. The pending stop task and
			// restart alarm are both cancelled so no new window begins.
			sensorRunning = false;
			c.unregisterReceiver(sensorStartReceiver);
			sm.unregisterListener(sensorListener);
			handler.removeCallbacks(sst);
			am.cancel(sensorStartIntent);
			this.enabled = false;
			if(wakeLock.isHeld())
				wakeLock.release();
		}
	}

	/**
	 * One cycle is 3000 ms listening, then 1000 ms until the alarm restarts it, so a window starts
	 * every 4000 ms or later.
	 */
	private void startSensor()
	{
		// Set before registering so the first events are not dropped by the sensorRunning check.
		sensorRunning = true;
		sensorListener.reset();
		// Listen to accelerometer
		sm.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		// Schedule listening stop
		handler.postDelayed(sst, LISTENING_DURATION);

		// Acquire wake lock
		if(wakeLock.isHeld() == false)
			wakeLock.acquire();
	}

	private void stopSensor()
	{
		sm.unregisterListener(sensorListener);
		// RTC_WAKEUP wakes the device for the restart even though the wake lock is released below.
		sensorRunning = false;
		// Reschedule listening start after sleeping
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SLEEP_DURATION, sensorStartIntent);

		// The sensor is stopped so it's safe to let the system go to suspend
		if(wakeLock.isHeld())
			wakeLock.release();
	}

	/**
	 * Vector's iterator is fail-fast, so a listener that adds or removes listeners inside a
	 * callback causes a ConcurrentModificationException.
	 */
	private void moved(long movementStarted)
	{
		for(MovementListener l : listeners)
			l.userMoved(movementStarted);
	}

	private void paused(long pauseStarted)
	{
		for(MovementListener l : listeners)
			l.userStopped(pauseStarted);
	}
}
