/*
 * Obtains one location fix. getLocation registers listeners on whichever of the GPS and network
 * providers are enabled and arms a 60-second fallback timer. The first live fix removes both
 * listeners and stops the timer; if the timer fires first, it removes them and reports the newer
 * last-known location, or null. For a single request, timerTask.cancel() succeeds for only one
 * path, and that path delivers.
 */
package kr.co.telviren.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocationInfo {
	private final String TAG = MyLocationInfo.class.getSimpleName();

	LocationManager lm;

	LocationResult locationResult;

	boolean gps_enabled = false;

	boolean network_enabled = false;

	Timer timer1;

	GetLastLocation timerTask;

	public abstract static class LocationResult {
		public abstract void getLocation(Location location);
	}

	/**
	 * Returns false without ever calling result when neither provider is enabled. If
	 * isProviderEnabled throws, the exception is logged and that flag keeps its previous value.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		}

		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		}

		if (!gps_enabled && !network_enabled)
			return false;
		if (gps_enabled)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		if (network_enabled)
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		// Cancels the timer from an earlier call so that its fallback cannot fire for this
		// request.
		if (timer1 != null)
			timer1.cancel();
		timer1 = new Timer();
		timerTask = new GetLastLocation();
		timer1.schedule(timerTask, 60000L);
		
		return true;
	}

	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// cancel() succeeds only while the fallback has neither run nor been cancelled, so a
			// fix that arrives after the timeout, or after the other listener won, is ignored.
			if (!timerTask.cancel())
				return;
			timer1.cancel();
			locationResult.getLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (!timerTask.cancel())
				return;
			timer1.cancel();
			locationResult.getLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so on this path locationResult is called from
			// that thread.
			timer1.cancel();
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location net_loc = null, gps_loc = null;
			if (gps_enabled)
				gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (network_enabled)
				net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// if there are both values use the latest one
			if (gps_loc != null && net_loc != null) {
				// Example: a GPS fix stamped later than the network fix is reported; when the
				// times are equal, the network fix is chosen.
				if (gps_loc.getTime() > net_loc.getTime())
					locationResult.getLocation(gps_loc);
				else
					locationResult.getLocation(net_loc);
				return;
			}

			if (gps_loc != null) {
				locationResult.getLocation(gps_loc);
				return;
			}
			if (net_loc != null) {
				locationResult.getLocation(net_loc);
				return;
			}
			locationResult.getLocation(null);
		}
	}
}
