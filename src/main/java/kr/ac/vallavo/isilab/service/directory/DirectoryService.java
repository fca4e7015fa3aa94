/*
 * Holds points of interest read from a UTF-8 text file and answers lookups over them. loadData
 * fills the list, and every query then scans it in file order. The nearest and nearby searches
 * only consider POIs whose z equals the query point's z, and compare them by straight-line
 * distance.
 */
package kr.ac.vallavo.isilab.service.directory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import kr.ac.vallavo.isilab.localization.Point;

public class DirectoryService {
	/* Singleton pattern */
	private static DirectoryService instance = null;
	private List<POI> poiList = null;

	/**
	 * Creates one shared instance on first use. The constructor is public, so separate instances
	 * can still be made.
	 */
	public static DirectoryService getInstance() {
		if (instance == null) {
			instance = new DirectoryService();
		}
		return instance;
	}

	public DirectoryService() {
	}

	public void loadData(File poiFile) throws IOException {
		// The list is replaced before reading starts. If reading fails partway, isLoaded still
		// reports true and the list holds the lines read so far.
		poiList = new ArrayList<POI>();

		try (InputStream is = new FileInputStream(poiFile);
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))) {
			reader.readLine(); // skip header line

			String line;

			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Each line after the header is trimmed and becomes one POI, and blank lines are
				// passed on too.
				POI poi = new POI(line);

				poiList.add(poi);
			}
		}
	}

	public boolean isLoaded() {
		return poiList != null;
	}

	@Deprecated
	public POI getByPlaceCode(String placeCode) {
		// Returns only the first match, ignoring case, or null when none matches. Every query
		// iterates poiList, so loadData must have run first.
		for (POI poi : poiList) {
			if (poi.getPlaceCode().equalsIgnoreCase(placeCode)) {
				return poi;
			}
		}
		return null;
	}

	public List<POI> getPOIListByPlaceCode(String placeCode) {
		List<POI> tmpList = new ArrayList<POI>();

		for (POI poi : poiList) {
			if (poi.getPlaceCode().equalsIgnoreCase(placeCode)) {
				tmpList.add(poi);
			}
		}

		return tmpList;
	}

	public List<POI> getPOIListByCategory(int category) {
		List<POI> tmpList = new ArrayList<POI>();

		for (POI poi : poiList) {
			if (poi.getCategory() == category) {
				tmpList.add(poi);
			}
		}

		return tmpList;
	}

	public POI getNearestPOI(Point point) {
		POI nearestPOI = null;

		double minDistance = Double.POSITIVE_INFINITY;

		for (POI poi : poiList) {
			if (poi.getZ() != point.getZ()) {
				continue; // Only POIs on the same floor are considered
			}

			double distance = Point.getEuclideanDistanceOfTwoPoints(poi, point);

			// Strict less-than keeps the earliest POI in file order on ties. Null is returned when
			// no POI shares the floor.
			if (distance < minDistance) {
				nearestPOI = poi;
				minDistance = distance;
			}
		}

		return nearestPOI;
	}

	/**
	 * Returns the internal list itself, so changes made by callers affect later queries.
	 */
	public List<POI> getPOIList() {
		return poiList;
	}

	public List<POI> getNearbyPOIList(Point p, double distanceThreshold) {
		List<POI> nearbyPOIList = new ArrayList<>();

		for (POI poi : poiList) {
			if (poi.getZ() != p.getZ()) {
				continue; // Only POIs on the same floor are considered
			}
			// Stores the distance on every same-floor POI, including those beyond the threshold,
			// and overwrites the value from any earlier call. The threshold check is inclusive.
			poi.setDistanceFromLocation(Point.getEuclideanDistanceOfTwoPoints(p, poi));

			if (poi.getDistanceFromLocation() <= distanceThreshold) {
				nearbyPOIList.add(poi);
			}
		}
		return nearbyPOIList;
	}

}
