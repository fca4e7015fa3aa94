package kr.ac.vallavo.isilab.localization.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import kr.ac.vallavo.isilab.localization.Localizer;
import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.Point;
import kr.ac.vallavo.isilab.localization.android.movementmanager.MovementListener;
import kr.ac.vallavo.isilab.localization.android.movementmanager.MovementManager;
import kr.ac.vallavo.isilab.localization.radiomap.FileRadioMap;
import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;
import kr.ac.vallavo.isilab.localization.radiomap.RadioMap;
import kr.ac.vallavo.isilab.service.directory.DirectoryService;
import kr.ac.vallavo.isilab.service.directory.POI;
import kr.ac.vallavo.isilab.service.route.Route;
import kr.ac.vallavo.isilab.service.route.RouteService;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Localization Activity contains localization main modules. 
 */
public abstract class LocalizationActivity extends Activity {
	public final static double DEFAULT_MOVING_VELOCITY = 1.5;
	public final static double DEFAULT_STOP_VELOCITY = 0;
	/**
	 * The alarm period in milliseconds unless startLocalization passes another value.
	 */
	public final static int DEFAULT_INTERVAL = 2000;
	public final static String ACTION_LOCATION_UPDATE_REQUESTED = "kr.ac.vallavo.isilab.localization.UPDATE_REQUESTED";
	
	private Localizer localizer;
	private FileRadioMap radioMap;
	private RouteService routeService;
	private DirectoryService directoryService;
	private Location location; 
	
	private Location previousLocation; 
	 
	private boolean isLocalizationRunning = false;
	private boolean isGetCurrentLocationRunning = false;
	private boolean isMoving = false;
	private double velocity = DEFAULT_STOP_VELOCITY;
	
	private boolean wifiReceiverRegistered = false;
	private boolean refreshReceiverRegistered = false;
	
	private WifiManager wifiManager;
	private AlarmManager alarmManager;
	private PendingIntent refreshIntent;
	
	private MovementManager mapMatcher;
	private MovementListener mListener;
	
	private long interval;
	
	private int throwScanning;					//	Variable that contain max time to throw scanning result
	private int countThrowScanning;
	
	private boolean useMapmatching = true;
	private boolean useAverageFilter = true;
	private boolean useSignalFilter = true;
	private boolean useKalmanFilter = true;

	
	/**
	 * Sets up services, system managers and the movement listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		radioMap = FileRadioMap.getInstance();
		routeService = RouteService.getInstance();
		directoryService = DirectoryService.getInstance();
		
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(ACTION_LOCATION_UPDATE_REQUESTED);
		// FLAG_CANCEL_CURRENT replaces any pending broadcast with the same action and request code
		// 0 that was created earlier.
		refreshIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		mapMatcher = new MovementManager(this);
        registerMovementListener();
			
		location = null;
		previousLocation = null;
		
		interval = DEFAULT_INTERVAL;
	}
	
	@Override
	protected void onDestroy() {
		// Each teardown step checks its own state, so this also runs when localization was never
		// started.
		super.onDestroy();		
		unregisterMovementListener();
		unregisterRefreshIntent();
		unregisterWifiScan();
	}

	abstract protected void onCurrentLocationAvailable(Location currentLocation);
	abstract protected void onLocationChanged(Location changedLocation);
	abstract protected void onLocationUpdate(Location updatedLocation);
	abstract protected void onMovingStatusChanged(boolean isMoving);

	/**
	 * Load map data from files.
	 * 
	 * @param radiomapFilePath
	 * @param radiomapIndexFilePath
	 * @param aplistFilePath
	 * @param adjFilePath
	 * @param pathFilePath
	 * @param polysFilePath
	 * @param poisFilePath
	 * @throws IOException
	 */
	protected void loadMap(File radiomapFilePath, File radiomapIndexFilePath,
			File aplistFilePath, File adjFilePath, File pathFilePath,
			File polysFilePath, File poisFilePath) throws IOException {
		radioMap.loadData(radiomapFilePath, radiomapIndexFilePath, aplistFilePath, adjFilePath);
				
		routeService.loadData(pathFilePath, polysFilePath);
		
		directoryService.loadData(poisFilePath);
		
		// The localizer exists only after all map data are loaded. Until then, estimates and
		// resetFilter have no localizer to use.
		localizer = new Localizer(radioMap, routeService);
	}
	
	/**
	 * Load map data from files in URLs.
	 * 
	 * @param radiomapURL
	 * @param radiomapIndexURL
	 * @param aplistURL
	 * @param adjURL
	 * @param pathURL
	 * @param polysURL
	 * @param poisURL
	 * @param imageURL
	 * @throws IOException
	 */
	protected void loadMapFromURL(URL radiomapURL, URL radiomapIndexURL,
			URL aplistURL, URL adjURL, URL pathURL, URL polysURL, URL poisURL, URL imageURL) throws IOException {
		String radiomap = downloadOrThrow(radiomapURL);
		String radiomapIdx = downloadOrThrow(radiomapIndexURL);
		String aplist = downloadOrThrow(aplistURL);
		String adj = downloadOrThrow(adjURL);
		String paths = downloadOrThrow(pathURL);
		String polys = downloadOrThrow(polysURL);
		String pois = downloadOrThrow(poisURL);
		// download image
		downloadFileAndGetFilePath(imageURL);
		
		loadMap(new File(radiomap), new File(radiomapIdx),
				new File(aplist), new File(adj), new File(paths),
				new File(polys), new File(pois));
	}
	

	   /**
	    * Download a file from URL.
	    *
	    * @param url URL of the file.
	    * @return Path of the downloaded file, or null on error.
	    */
   public String downloadFileAndGetFilePath(URL url) {
		    Log.d("MapFileManager", "Trying to download a file from " + url);
		    File file;
		    String tmpDirPath = "/data/data/"+ getPackageName() +"/mapFiles";
	        File tmpDir = new File(tmpDirPath);
	        	        
	        if (!tmpDir.exists()) {
		        tmpDir.mkdir();
	        }
	        
	        // The file is named after the last path segment of the URL. For example,
	        // ".../maps/radiomap.txt" is stored as mapFiles/radiomap.txt.
	        String[] tmp = url.toString().split("/");
	        
	        String filePath = tmpDirPath + "/" + tmp[tmp.length - 1];
	        file = new File(filePath);
	        
	        // Any earlier copy is removed, so an old file is never mixed with a new download.
	        if (file.exists()) {
	        	Log.d("MapFileManager", "Remove Existing File at " + filePath);
	        	file.delete();
	        }

	        InputStream is = null;
	        FileOutputStream fos = null;
	        URLConnection ucon = null;

	        try {
	        	file.createNewFile();   
		        ucon = url.openConnection();
		        
		        is = ucon.getInputStream();
		        BufferedInputStream bis = new BufferedInputStream(is);

		        // The whole body is buffered in memory and written only after reading ends. A read
		        // error therefore leaves the newly created file empty, not partly written.
		        ByteArrayBuffer baf = new ByteArrayBuffer(50);
		        int current = 0;
		        while ((current = bis.read()) != -1) {
		        	baf.append((byte) current);
		        }
		        
		        fos = new FileOutputStream(file);
		        fos.write(baf.toByteArray());
		        fos.close();
		        
		        Log.d("MapFileManager", "Downloaded at " + filePath);
	
		        return filePath;
	
	        } catch (IOException e) {
		        Log.d("MapFileManager", "Error:" + e);
	        } finally {
		        closeQuietly(is);
		        closeQuietly(fos);
		        if (ucon instanceof HttpURLConnection) {
		        	((HttpURLConnection) ucon).disconnect();
		        }
	        }
	        
	        // Reached only after an IOException. The caller receives null instead of a path.
	        return null;
	    }

	private String downloadOrThrow(URL url) throws IOException {
		String path = downloadFileAndGetFilePath(url);
		if (path == null) {
			throw new IOException("Could not download " + url);
		}
		return path;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.d("MapFileManager", "Error:" + e);
			}
		}
	}
		
	/**
	 * Returns true if map data are loaded.
	 * 
	 * @return
	 */
	protected boolean isLoaded() {
		// All three data sets must be loaded, so a partial load counts as not loaded.
		return (radioMap.isLoaded() && routeService.isLoaded() && directoryService.isLoaded());
	}
	
	/**
	 * Set moving status of user
	 * 
	 * @param isMoving
	 */
	protected void setMoving(boolean isMoving) {
		this.isMoving = isMoving;
	}
	
	/**
	 * Returns true if user is moving.
	 * 
	 * @return
	 */
	protected boolean isMoving() {
		return isMoving;
	}
	
	/**
	 * Set velocity of user.
	 * 
	 * @param velocity
	 */
	protected void setVelocity(double velocity) {
		this.velocity = velocity;
	}
	
	/**
	 * Returns velocity of user.
	 * 
	 * @return
	 */
	protected double getVelocity() {
		return velocity;
	}
	
	/**
	 * Returns a radiomap.
	 * 
	 * @return
	 */
	protected RadioMap getRadioMap() {
		return radioMap;
	}
	
	/**
	 * Returns the status of WiFi.
	 * @return
	 */
	protected boolean checkWifiStatus() {
		if(!wifiManager.isWifiEnabled()) {
			Log.i(getClass().getSimpleName(), "Wi-Fi is disabled. (Location Service stopped.)");
			return false;
		}
		return true;
	}
	
	/**
	 * Starts continuous localization.
	 * 
	 * @param interval	interval between refresh rate of wifi scanning
	 * @param throwScanCount	numbers of scanning that want to throw away
	 * @return
	 */
	protected boolean startLocalization(long interval, int throwScanCount) {
		// Stored before the Wi-Fi check and the running check, so it changes even when the start
		// is refused. It must be set before registerRefreshIntent, which reads it.
		this.interval = interval;
		if (!checkWifiStatus()) {
			return false;
		} else {
			// Continuous and one-shot modes are mutually exclusive. Both share wifiReceiver and
			// the throw-away counter.
			if ((isLocalizationRunning == false) && (isGetCurrentLocationRunning == false)) {
				Log.i(getClass().getSimpleName(), "Localization started.");
				this.throwScanning = throwScanCount;
				this.countThrowScanning = 0;
				
				registerWifiScan();
				registerRefreshIntent();
				
				isLocalizationRunning = true;
				
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Stop continuous localization.
	 * 
	 * @return
	 */
	protected boolean stopLocalization() {
		if (!checkWifiStatus() && !isLocalizationRunning) {
			return false;
		} else {
			// A running localization is stopped here even when Wi-Fi is disabled, releasing the
			// receivers and alarm.
			if (isLocalizationRunning == true) {
				Log.i(getClass().getSimpleName(), "Localization stopped.");
				unregisterRefreshIntent();
				unregisterWifiScan();
				isLocalizationRunning = false;
				
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Returns the last known location.
	 * 
	 * @return
	 */
	protected Location getLastKnownLocation() {
		// This is null until the first estimate is delivered. It may also be null when an estimate
		// produced no location.
		return location;
	}
	
	/**
	 * Requests a one-time estimate of the current location.
	 * 
	 * @param throwScanCount	numbers of scanning that want to throw away
	 * @return true if the request was started
	 */
	protected boolean getCurrentLocation(int throwScanCount) {
		if (!checkWifiStatus()) {
			return false;
		} else {
			if ((isLocalizationRunning == false) && (isGetCurrentLocationRunning == false)) {
				isGetCurrentLocationRunning = true;
				this.throwScanning = throwScanCount;
				this.countThrowScanning = 0;
				
				// The receiver is registered before the scan starts, so the results broadcast
				// cannot arrive unheard.
				registerWifiScanForGetCurrentLocation();
				startWifiScan();
				
				return true;
			} else {
				return false;
			}
		}
	}
	
	private void registerWifiScan() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The flag keeps the receiver from being registered twice. It also lets the unregister
		// paths skip unregisterReceiver, which throws for a receiver that is not registered.
		if (!wifiReceiverRegistered) {
			registerReceiver(wifiReceiver, filter);
			wifiReceiverRegistered = true;
		}
	}
	
	private void registerWifiScanForGetCurrentLocation() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		if (!wifiReceiverRegistered) {
			registerReceiver(wifiReceiver, filter);
			wifiReceiverRegistered = true;
		}
	}
	
	private void registerRefreshIntent() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOCATION_UPDATE_REQUESTED);
		if (!refreshReceiverRegistered) {
			registerReceiver(refreshReceiver, filter);
			refreshReceiverRegistered = true;
		}
		// A trigger time of 1000 ms elapsed realtime is already past, so the first alarm fires at
		// once, then every interval ms. Each alarm reaches refreshReceiver, which requests a scan.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, interval, refreshIntent);
	}

	private void registerMovementListener() {
		// Movement events are forwarded to the subclass only. They do not change isMoving, which
		// changes only through setMoving.
		mListener = new MovementListener() {
			@Override
			public void userMoved(long movementStarted) {
				onMovingStatusChanged(true);
			}
			@Override
			public void userStopped(long pauseStarted) {
				onMovingStatusChanged(false);
			}
		};
		mapMatcher.addMovementListener(mListener);
	}
	
	private void unregisterMovementListener() {
		mapMatcher.removeMovementListener(mListener);
		// The manager is dismissed together with its listener, and this is done only in onDestroy.
		mapMatcher.dismiss();
	}
	
    private void unregisterRefreshIntent() {
		if (refreshReceiverRegistered) {
			unregisterReceiver(refreshReceiver);
			refreshReceiverRegistered = false;
		}
		// The alarm is cancelled even if the receiver was not registered.
		alarmManager.cancel(refreshIntent);
	}

    private void unregisterWifiScan() {
		if (wifiReceiverRegistered) {
			unregisterReceiver(wifiReceiver);
			wifiReceiverRegistered = false;
		}
    }
    
    /**
     * Receives Wi-Fi scan results and counts them in 'countThrowScanning'.
     * Once the count exceeds the throw-away threshold, the scan results
     * are used to estimate the location; otherwise another scan is requested.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			countThrowScanning++;
			// Each scan broadcast counts, but the results are used only once the count exceeds
			// throwScanning. With throwScanCount 2, the first two scans are discarded and a new
			// scan is requested right away, so the third is the first one used. The count is not
			// reset afterwards, so in continuous mode every later scan is used until the next
			// start.
			if (countThrowScanning > throwScanning) {
				List<ScanResult> result = wifiManager.getScanResults();
				Log.i("xxx", "scan");
				// This flag picks the consumer. It is true only between getCurrentLocation and
				// delivery of its result.
				if (isGetCurrentLocationRunning) {
					updateCurrentLocation(result);
				} else {
					updatePeriodicLocation(result);
				}
			} else {
				Log.i("xxx", "thresholdScanning " + countThrowScanning + "th");
				startLocationUpdate();
			}
		}
	};
	
	/**
	 * Receives the periodic refresh broadcast and starts a location update.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startLocationUpdate();
		}
	};
	
	/**
	 * Function for checking the status of wifi to start update location or not
	 */
	private void startLocationUpdate() {
		Log.i(getClass().getSimpleName(), "Location Refresh Requested.");
		if (wifiManager.isWifiEnabled()) {
			startWifiScan();
		} else {
			Log.i(getClass().getSimpleName(), "Wi-Fi is disabled. (Skipping Location Update)");
		}
	}

	/**
	 * Function for start scanning wifi signal
	 */
	private void startWifiScan() {
		Log.i(getClass().getSimpleName(), "startWifiScan()");
		wifiManager.startScan();
	}
	
	/**
	 * Function for update current location 
	 * from scanning result, then it will send result to handler
	 * for update current location for 'onCurrentLocationAvailable'
	 * parameter
	 * @param result
	 */
	private void updateCurrentLocation(final List<ScanResult> result) {
		// The handler binds to the looper of the thread running onReceive, the main thread. So
		// location fields and callbacks are only touched there, while estimation runs on the
		// worker thread below.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The old value is kept so that consecutive estimates can be compared.
					previousLocation = location;
					location = (Location)msg.obj;
					
					// The receiver is released and the flag cleared before the callback. The
					// callback can then start localization or another one-shot request, because
					// both refuse while this flag is set.
					if (wifiReceiverRegistered) {
						unregisterReceiver(wifiReceiver);
						wifiReceiverRegistered = false;
					}
					isGetCurrentLocationRunning = false;
					
					onCurrentLocationAvailable(location);
					break;
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Location l;
					try {
						Fingerprint fp = Fingerprint.convertToFingerprint(result);
						// The one-shot estimate always uses these fixed flags. It ignores velocity and
						// the use* settings, which apply only in periodic mode.
						l = localizer.estimateLocation(fp,false, false, false,true);
					} catch (Exception e) {
						Log.e(LocalizationActivity.this.getClass().getSimpleName(), "Estimation failed", e);
						l = null;
					}
					
					Message msg = handler.obtainMessage(1, l);
					handler.sendMessage(msg);
				} catch (Exception e) {
					
				}
			}
		};
		thread.start();
		
	}
	
	/**
	 * Function for update location from scanning result, 
	 * then it will send result to handler
	 * for update current location for 'onLocationChanged and onLocationUpdate'
	 * parameter
	 * @param result
	 */
	private void updatePeriodicLocation(final List<ScanResult> result) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Log.d("TEST","Location Obtained2");
					previousLocation = location;
					location = (Location)msg.obj;
					
					
					StringBuilder sb = new StringBuilder();
					for(ScanResult r : result){
						// BSSIDs are logged without colons as "bssid=level," pairs, followed by
						// the resulting position.
						String bssid = r.BSSID.replace(":", "");
						sb.append(bssid).append("=").append(r.level).append(",");
					}
					
					Log.i("yyy", "S@"+sb.toString());
					if(location != null)
						Log.i("yyy", "R@"+location.getId()+","+location.getX()+","+location.getY()+","+location.getZ());
					else
						Log.i("yyy", "R@null");
					
					// Called for every estimate, including a null one. onLocationChanged below
					// needs both the new and previous locations to be non-null.
					onLocationUpdate(location);
					
					if ((location != null) && (previousLocation != null)) {
						// Squared distance with the height difference weighted by 10.
						// onLocationChanged fires at 9 or more, which is 3 units in the plane. For
						// example, dx 2 and dy 2 give 8, so no change is reported, while dz 1
						// alone gives 10, which is reported.
						double dist = Math.pow((location.getX() - previousLocation.getX()),2) + Math.pow((location.getY() - previousLocation.getY()),2) + 10*Math.pow((location.getZ() - previousLocation.getZ()),2);
						if (dist < 9) {
							
						} else {
							onLocationChanged(location);
						}
					}
				
					break;
				}
			}
		};
		
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Fingerprint fp = Fingerprint.convertToFingerprint(result);
					// Velocity and the filter flags are read on the worker thread at the moment
					// each estimate starts.
					Location l = localizer.estimateLocation(fp, velocity, useSignalFilter, useKalmanFilter, useAverageFilter, useMapmatching);
					Message msg = handler.obtainMessage(1, l);
					handler.sendMessage(msg);
				} catch (Exception e) {
					
				}
			}
		}; 
		thread.start();
	}
	
	/**
	 * Get a POI object by place code.
	 * 
	 * @param placeCode
	 * @return
	 */
	protected POI getPOIByPlaceCode(String placeCode) {
		List<POI> result = directoryService.getPOIListByPlaceCode(placeCode);
		
		POI poi;
		
		// Returns the first match, or null when the lookup gives null or an empty list.
		if (result != null && result.size() > 0) {
			poi = result.get(0);
		} else {
			poi = null;
		}
		
		return poi;
	}
	
	/**
	 * Get POIs by place code.
	 * 
	 * @param placeCode
	 * @return
	 */
	protected List<POI> getPOIListByPlaceCode(String placeCode) {
		return directoryService.getPOIListByPlaceCode(placeCode);
	}
	
	/**
	 * Get a route between two points.
	 * 
	 * @param startPoint start point
	 * @param endPoint end point
	 * @param command route option
	 * @return
	 */
	protected Route getRoute(Point startPoint, Point endPoint, int command) {
		return routeService.getRoute(startPoint, endPoint, command);
	}
	
	/**
	 * Get a route between the given point and the POIs with the given place code.
	 *    
	 * @param startPoint start point
	 * @param endPlaceCode place code of the destination POIs
	 * @param command 	route option
	 * @return A route, or null if no POI has the place code
	 * @throws IOException
	 */
	protected Route getRoute(Point startPoint, String endPlaceCode, int command) throws IOException {
		List<POI> endPOIList = directoryService.getPOIListByPlaceCode(endPlaceCode);
	
		Route route;
		
		// With no POI for the place code, no route is computed and null is returned.
		if (endPOIList.size() < 1) {
			route = null;
		} else {
			route = routeService.getRoute(startPoint, endPOIList, command);
		}
		
		return route;
	}
	
	/**
	 * Get a route between two sets of POIs given by place codes.
	 * 
	 * @param startPlaceCode
	 * @param endPlaceCode
	 * @param command route option
	 * @return
	 * @throws IOException
	 */
	protected Route getRouteByPlaceCode(String startPlaceCode, String endPlaceCode, int command) throws IOException {
		
		List<POI> startPOIList = directoryService.getPOIListByPlaceCode(startPlaceCode);
		List<POI> endPOIList = directoryService.getPOIListByPlaceCode(endPlaceCode);
		
		Route route;
		
		// Both place codes must match at least one POI, otherwise null is returned.
		if (startPOIList.size() < 1 || endPOIList.size() < 1) {
			route = null;
		} else {
			route = routeService.getRoute(startPOIList, endPOIList, command);
		}
		
		return route;
	}
	
	/**
	 * Get the registered POI list.
	 * 
	 * @return
	 */
	protected List<POI> getPOIList() {
		return directoryService.getPOIList();
	}
	
	/**
	 * Find the nearest POI from the given location.
	 * 
	 * @param location a user location
	 * @return
	 */
	protected POI getNearestPOI(Point location) {
		return directoryService.getNearestPOI(location);
	}
	
	/**
	 * Find the POIs near the given location within distance threshold.
	 * 
	 * @param location a user location
	 * @param distanceThreshold
	 * @return
	 */
	protected List<POI> getNearbyPOIList(Point location, double distanceThreshold) {
		return directoryService.getNearbyPOIList(location, distanceThreshold);
	}
	
	protected boolean isLocalizationRunning() {
		return isLocalizationRunning;
	}
	
	protected boolean isGetCurrentLocationRunning() {
		return isGetCurrentLocationRunning;
	}
	
	protected DirectoryService getDirectoryService() {
		return directoryService;
	}
	
	protected RouteService getRouteService() {
		return routeService;
	}
	
	protected void setUseMapmatching(boolean useMapmatching) {
		this.useMapmatching = useMapmatching;
	}
	
	protected boolean getUseMapmatching() {
		return this.useMapmatching;
	}
	
	protected void setUseAverageFilter(boolean useAverageFilter) {
		this.useAverageFilter = useAverageFilter;
	}
	
	protected boolean getUseAverageFilter() {
		return this.useAverageFilter;
	}
	
	protected void setUseSignalFilter(boolean useSignalFilter) {
		this.useSignalFilter = useSignalFilter;
	}
	
	protected boolean getUseSignalFilter() {
		return this.useSignalFilter;
	}
	
	protected void setUseKalmanFilter(boolean useKalmanFilter) {
		this.useKalmanFilter = useKalmanFilter;
	}
	
	protected boolean getUseKalmanFilter() {
		return this.useKalmanFilter;
	}
	
	protected void resetFilter() {
		this.localizer.reset();
	}
}
