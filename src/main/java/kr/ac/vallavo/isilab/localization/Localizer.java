/*
 * Estimates a position from one Wi-Fi fingerprint by matching it against a radio map, then
 * optionally smooths and snaps it to the route network. Each estimateLocation call runs localize
 * (AP filtering, adjustment, a radio-map query by strongest BSSIDs, weighted KNN classification,
 * confidence and error), checks for a floor change, then applies the chosen Kalman, averaging and
 * map-matching steps in that order. The warm-up counters, Kalman filter and smoother persist
 * between calls, so successive calls are treated as one track until reset or a floor change clears
 * them. Other helpers test radio-map coverage and append text to a result file.
 */
package kr.ac.vallavo.isilab.localization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import kr.ac.vallavo.isilab.localization.classifier.Classifier;
import kr.ac.vallavo.isilab.localization.classifier.KNNClassifier;
import kr.ac.vallavo.isilab.localization.classifier.SamplebasedEuclideanDistance;
import kr.ac.vallavo.isilab.localization.classifier.WeightEuclideanDistance;
import kr.ac.vallavo.isilab.localization.confidence.Confidence;
import kr.ac.vallavo.isilab.localization.confidence.KNNConfidence;
import kr.ac.vallavo.isilab.localization.corrector.DefaultLocationCorrector;
import kr.ac.vallavo.isilab.localization.corrector.LocationCorrector;
import kr.ac.vallavo.isilab.localization.filter.AverageFilter;
import kr.ac.vallavo.isilab.localization.filter.FloorFilter;
import kr.ac.vallavo.isilab.localization.filter.KalmanFilter;
import kr.ac.vallavo.isilab.localization.mapmatching.MapMatching;
import kr.ac.vallavo.isilab.localization.mapmatching.ProjectOnTheClosestLink;
import kr.ac.vallavo.isilab.localization.radiomap.APFilter;
import kr.ac.vallavo.isilab.localization.radiomap.Adjuster;
import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;
import kr.ac.vallavo.isilab.localization.radiomap.RadioMap;
import kr.ac.vallavo.isilab.service.route.RouteService;

public class Localizer {
	private static final int	MINAMUM_LEARNINGSET_COUNT	= 3;
	private static final int	STRONG_BSSID_COUNT			= 3;

	private FloorFilter			floorFilter;
	private LocationCorrector	corrector;
	private Classifier			classifier;
	private Confidence			confidence;
	private RadioMap			radiomap;
	private Adjuster			adjuster;
	private APFilter			filter;

	private MapMatching			mapMatcher						= null;
	private AverageFilter		smoother						= null;
	private RouteService		routeService					= null;
	private KalmanFilter		kalmanFilter					= null;

	private static final double	defaultVelocity					= 1.5;
	/**
	 * Sampling interval in milliseconds; divided by 1000 to give the Kalman filter its time step
	 * in seconds.
	 */
	private long				interval						= 2000;
	/**
	 * Last accepted fix during warm-up; it becomes the Kalman filter's starting state once
	 * countInitial reaches thresholdInitial.
	 */
	private Location			initial							= null;
	private int					countInitial					= 0;
	private int					thresholdInitial				= 2;
	/**
	 * Maximum x/y jump, in map units, between consecutive warm-up fixes before the warm-up
	 * restarts.
	 */
	private int					thresholdDistance				= 15;
	private double				velocity						= defaultVelocity;

	private File				resultFile						= null;
	private String				testFileName					= "";

	public Localizer(RadioMap radiomap, File resultFile, RouteService routeService) {
		this.radiomap = radiomap;
		this.routeService = routeService;
		adjuster = new Adjuster();
		filter = new APFilter(radiomap.getAPTable().keySet());
		classifier = new KNNClassifier(new WeightEuclideanDistance());
		corrector = new DefaultLocationCorrector();
		confidence = new KNNConfidence();
		mapMatcher = new ProjectOnTheClosestLink(routeService);

		this.resultFile = resultFile;

		smoother = new AverageFilter();
		floorFilter = new FloorFilter();
	}

	public Localizer(RadioMap radiomap, RouteService routeService) {
		this.radiomap = radiomap;
		this.routeService = routeService;
		adjuster = new Adjuster();
		filter = new APFilter(radiomap.getAPTable().keySet());
		classifier = new KNNClassifier(new WeightEuclideanDistance());
		corrector = new DefaultLocationCorrector();
		confidence = new KNNConfidence();
		mapMatcher = new ProjectOnTheClosestLink(routeService);

		smoother = new AverageFilter();
		floorFilter = new FloorFilter();
	}

	public Localizer(RadioMap radiomap, RouteService routeService, int threshold, int window_size,
	                 boolean onMoving) {
		this.radiomap = radiomap;
		this.routeService = routeService;
		adjuster = new Adjuster();
		filter = new APFilter(radiomap.getAPTable().keySet());
		classifier = new KNNClassifier(new WeightEuclideanDistance());
		corrector = new DefaultLocationCorrector();
		confidence = new KNNConfidence();
		mapMatcher = new ProjectOnTheClosestLink(routeService);

		smoother = new AverageFilter();
		floorFilter = new FloorFilter();
	}

	public Location estimateLocation(Fingerprint fingerprint, double velocity,
	                                 boolean usePreprocessing, boolean usePostprocessing, boolean useAverageFilter, boolean useMapmatching) throws Exception {

		// Stores the speed and also switches the smoother between moving and stationary mode
		// before any filtering runs.
		setVelocity(velocity);

		Location location = this.localize(fingerprint);
		// The floor check runs before the null return, and a floor change drops all track state so
		// Kalman and averaging history from the old floor never mix with the new one.
		floorFilter.defineFloor(location);
		if (floorFilter.isChanged()) {
			System.out.println("floorChange");
			kalmanFilter = null;
			countInitial = 0;
			initial = null;
			smoother = new AverageFilter();
		}
		if (location == null) return null;

		// Post-processing; the returned locations are not used.
		if (usePostprocessing) this.postFilter(location, velocity);

		if (useAverageFilter) this.averageFilter(location);
		if (useMapmatching) this.mapMatching(location);
		return location;
	}

	public void reset() {
		smoother = new AverageFilter();
		countInitial = 0;
		kalmanFilter = null;
		initial = null;
	}

	public Location estimateLocation(Fingerprint fingerprint,
	                                 boolean usePreprocessing, boolean usePostprocessing, boolean useAverageFilter, boolean useMapmatching) throws Exception {

		// Reuses the last stored velocity, which setVelocity re-applies to the smoother.
		return estimateLocation(fingerprint, velocity,
				usePreprocessing, usePostprocessing, useAverageFilter, useMapmatching);
	}

	private Location localize(Fingerprint fingerprint) throws Exception {

		// Both steps are called for their effect on the fingerprint, since their results are not
		// kept.
		this.filter.filter(fingerprint);
		this.adjuster.adjust(fingerprint);

		List<Fingerprint> recommendedFPs = radiomap.queryFingerprints(fingerprint.getStrongBssids(STRONG_BSSID_COUNT));
		Location location = null;

		// Widen the query with more strong BSSIDs until enough fingerprints are found.
		int lesser = STRONG_BSSID_COUNT;
		// For example, with 5 RSSIs and a first query of 1 fingerprint, the query is retried with
		// 4 and then 5 BSSIDs, stopping early once at least 3 fingerprints come back.
		while (recommendedFPs.size() < MINAMUM_LEARNINGSET_COUNT && fingerprint.getRssis().size() > lesser) {
			recommendedFPs = radiomap.queryFingerprints(fingerprint.getStrongBssids(++lesser));
		}

		// The classifier still receives the fixed count of 3, even when the query was widened.
		Fingerprint estimated = classifier.classifyWeightedKVariation(STRONG_BSSID_COUNT, fingerprint,
				recommendedFPs);
		if (estimated == null) {
			return null;
		}

		location = new Location(estimated.getId(), estimated.getX(), estimated.getY(),
				estimated.getZ(), estimated.getBuildingCode(), estimated.getFloorCode(),
				estimated.getAreaCode(), estimated.getRoadCode(), estimated.getTag());

		location.setConfidence(confidence.estimate(fingerprint, recommendedFPs,
				new SamplebasedEuclideanDistance()));

		// Error grows linearly with confidence; a confidence of 3 gives 2.0889 * 3 - 5.7230 =
		// 0.5437.
		location.setEstimatedError(2.0889 * location.getConfidence() - 5.7230);

		return location;
	}

	private Location postFilter(Location tempLocation, double velocity)
			throws Exception {
		Location newLocation = tempLocation;

		// Warm-up: two consecutive fixes within 15 units are needed. First call stores the fix
		// (count 1); a second fix 10 units away raises count to 2; the third call builds the
		// filter from that second fix. A second fix 20 units away instead restarts the count at 1
		// from itself.
		if (countInitial < thresholdInitial) {
			if (initial == null) {
				countInitial++;
				initial = newLocation;
			} else {
				double dist =
						Math.sqrt(Math.pow(initial.getX() - newLocation.getX(), 2) +
								Math.pow(initial.getY() - newLocation.getY(), 2));
				if (dist > thresholdDistance) {
					countInitial = 1;
					initial = newLocation;
				} else {
					countInitial++;
					initial = newLocation;
				}
			}
		} else {
			if (kalmanFilter == null) { // only once: initialize the kalman filter with the initial location.
				kalmanFilter = new KalmanFilter(initial, ((double) interval) / 1000, velocity, routeService);
			}
			newLocation = kalmanFilter.correct(newLocation, velocity);
			// The Kalman output's z is rounded to a whole number so the height stays on a discrete
			// level.
			newLocation.setZ(Math.round(newLocation.getZ()));
		}
		return newLocation;
	}

	private Location averageFilter(Location newLocation) {
		// The smoother corrects the location in place, so the caller's object carries the averaged
		// coordinates.
		smoother.correct(newLocation);
		return newLocation;
	}

	private Location mapMatching(Location correctLocation) throws Exception {
		Point location =
				mapMatcher.getModifiedLocation(correctLocation);
		// No match leaves the location unchanged; otherwise x, y and z are overwritten on the same
		// object.
		if (location == null) return correctLocation;
		correctLocation.setX(location.getX());
		correctLocation.setY(location.getY());
		correctLocation.setZ(location.getZ());

		return correctLocation;
	}

	/**
	 * Returns true when any radio-map fingerprint found by the 3 strongest BSSIDs lies within a
	 * squared x/y distance of 20 (about 4.47 units) and within 0.5 in z of the fingerprint's own
	 * position.
	 */
	public Boolean estimateHitRate(Fingerprint strongfingerprint) {
		if (strongfingerprint != null) {

			try {

				this.filter.filter(strongfingerprint);
				this.adjuster.adjust(strongfingerprint);

				List<Fingerprint> recommendedFPs =
						radiomap.queryFingerprints((strongfingerprint.getStrongBssids(STRONG_BSSID_COUNT)));

				for (Fingerprint f : recommendedFPs) {
					// This is a squared distance, so it is compared against 20 without taking a
					// root.
					double dist =
							Math.pow((f.getX() - strongfingerprint.getX()), 2) +
									Math.pow((f.getY() - strongfingerprint.getY()), 2);
					double z = (f.getZ() - strongfingerprint.getZ());
					if ((dist < 20) && (-0.5 < z) && (z < 0.5)) {
						return true;
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	public void changeResultFile(String fileName) {
		resultFile = new File(fileName);
	}

	public void setTestFileName(String name) {
		testFileName = name;
	}

	public void setVelocity(double velocity) {
		this.velocity = velocity;
		// Speeds below 0.01 are treated as standing still.
		if (velocity < 0.01) smoother.setMoving(false);
		else smoother.setMoving(true);
	}

	/**
	 * Appends the name to the result file as raw bytes in the platform default charset, with no
	 * separator added.
	 */
	public void recordFileName(String filename) {
		try {
			FileOutputStream osw = new FileOutputStream(resultFile, true);
			// The inner finally closes the stream even when the write fails; the outer catch then
			// prints the error.
			try {
				osw.write(filename.getBytes());
				osw.flush();
			} finally {
				osw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the text to the result file; the stream is closed only when write and flush both
	 * succeed.
	 */
	private void recordResult(String result) {
		try {
			FileOutputStream osw = new FileOutputStream(resultFile, true);
			osw.write(result.getBytes());
			osw.flush();
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
