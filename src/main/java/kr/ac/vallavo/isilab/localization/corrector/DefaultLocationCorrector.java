/*
 * Damps jumps and flicker in a stream of locations using a history of at most two kept entries.
 * Each call appends the new location and replaces it with the previous one if it lies over 40
 * units away in 3D, up to four times in a row. If its id matches the oldest entry, the middle
 * entry is returned instead. The history is then trimmed.
 */
package kr.ac.vallavo.isilab.localization.corrector;

import java.util.ArrayList;
import java.util.List;

import kr.ac.vallavo.isilab.localization.Location;

public class DefaultLocationCorrector implements LocationCorrector {
	
	private static final int HISTORY_SIZE = 2;
	private static final double DISTANCE_CRITERIA = 40;
	private static final int ENDURE_MAX_COUNT = 4;
	/**
	 * Counts consecutive far jumps. resetHistory clears only the list, not this counter.
	 */
	private int endureCount = 0;
	private List<Location> locationHistory = new ArrayList<Location>();
	
	@Override
	public Location correct(Location location) {
		addLocationHistory(location);
		
		Location correctedLocation = checkIfItsTooFarFromPreviousLocation(location);
		
		correctedLocation = preventSwitching(correctedLocation);
		
		// Trimming comes last so the checks above can see the entry from two calls back.
		maintainHistorySize();
		
		return correctedLocation;
	}
	
	/**
	 * Call this function to reset this corrector.
	 */
	@Override
	public void resetHistory() {
		locationHistory = new ArrayList<Location>();
	}
	
	private Location checkIfItsTooFarFromPreviousLocation(Location location) {
		// Needs the new entry plus at least one earlier entry.
		if (locationHistory.size() >= 2) {
			// distance between previous location and this one
			Location prevLocation = locationHistory.get(locationHistory.size() - 2);
			// Example: previous (0,0,0) and new (30,30,0) are about 42.4 apart, which is over 40.
			double distance = (Math.pow(location.getX() - prevLocation.getX(), 2)
					+ Math.pow(location.getY() - prevLocation.getY(), 2)
					+ Math.pow(location.getZ() - prevLocation.getZ(), 2));
			distance = Math.sqrt(distance);
			
			// too far from the previous location
			if (distance > DISTANCE_CRITERIA) {
				endureCount++;
				// Jumps one to four are rejected; the fifth in a row makes the count 5 and is
				// accepted, which resets the count.
				if (endureCount > ENDURE_MAX_COUNT) { // endure
					endureCount = 0;
				} else {
					// drop the current location from history
					locationHistory.remove(locationHistory.size() - 1);
					location = prevLocation;
				}
			} else {
				endureCount = 0;
			}
		}
		
		return location;
	}
	
	/***
	 * Prevents location flickering between the same two locations.
	 */
	private Location preventSwitching(Location location) {
		// An A, B, A pattern returns B. After a rejection the list is [A, B] and location is B, so
		// B is returned either way.
		if ((locationHistory.size() >= 2)
				&& (locationHistory.get(0).getId() == location.getId())) {
			location = locationHistory.get(1);
		}
		
		return location;
	}
	
	private void addLocationHistory(Location location) {
		locationHistory.add(location);
	}
	
	private void maintainHistorySize() {
		if (locationHistory.size() > HISTORY_SIZE) {
			locationHistory.remove(0);
		}
	}
}
