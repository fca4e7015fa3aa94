/*
 * Holds back a location more than 40 units from the last accepted one when it arrives under 3
 * seconds after the previous call, returning the last accepted location instead.
 */
package kr.ac.vallavo.isilab.localization.corrector;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.Point;

public class OutlierCorrector implements LocationCorrector {
	
	private static final double OUTLIER_DISTANCE = 40;
	private static final int TIME_THRESHOLD = 3000; //ms
	private Location previousLocation = null;
	private long previousTime = 0;
	
	@Override
	public Location correct(Location l) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - previousTime < TIME_THRESHOLD && previousLocation != null) {
			if (Point.getEuclideanDistanceOfTwoPoints(previousLocation, l) > OUTLIER_DISTANCE) {
				// The time is refreshed even on rejection, so a steady run of far points stays
				// rejected until a 3-second gap.
				previousTime = currentTime;
				return previousLocation;
			}
		}
		previousTime = currentTime;
		previousLocation = l;
		return l;
	}
	
	/**
	 * previousLocation and previousTime survive this call.
	 */
	@Override
	public void resetHistory() {
	
	}
}
