/*
 * Static helpers over lists of Fingerprint. They turn newline-separated text into fingerprints and
 * back, collect the BSSIDs and location ids a list covers, and filter by id. They also sort or
 * measure a list against one reference fingerprint under a given Distance, and merge a list into
 * one fingerprint holding per-BSSID mean and spread. concatFingerprints writes one toString line
 * per fingerprint, the layout parseFingerprints reads.
 */
package kr.ac.vallavo.isilab.localization.radiomap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.ac.vallavo.isilab.localization.classifier.Distance;

public class FingerprintUtils {

	/**
	 * Blank lines are dropped by StrUtils.parse, so the result size matches getSizeOfFingerprints;
	 * every fingerprint gets the same locationId, and null text yields null.
	 */
	public static List<Fingerprint> parseFingerprints(String fingerprints, int locationId) {
		if (fingerprints == null)
			return null;
		List<String> fs = StrUtils.parse(fingerprints, "\n");
		List<Fingerprint> list = new ArrayList<Fingerprint>();

		for (int i = 0; i < fs.size(); i++) {
			Fingerprint f = new Fingerprint(fs.get(i).trim());
			f.setId(locationId);
			list.add(f);
		}

		return list;
	}

	/**
	 * Every line, the last included, ends with a newline; an empty list gives an empty string.
	 */
	public static String concatFingerprints(List<Fingerprint> fs) {
		if (fs != null) {
			StringBuilder result = new StringBuilder();

			for (Iterator<Fingerprint> fi = fs.iterator(); fi.hasNext();) {
				Fingerprint f = fi.next();
				result.append(f.toString());
				result.append("\n");
			}
			return result.toString();
		}
		return null;
	}

	/**
	 * Union of RSSI keys across all fingerprints, so a BSSID seen in any one of them is included.
	 */
	public static Set<String> extractBssids(List<Fingerprint> fs) {
		if (fs == null)
			return null;
		Set<String> bssids = new HashSet<String>();
		for (Iterator<Fingerprint> fi = fs.iterator(); fi.hasNext();) {
			Fingerprint f = fi.next();
			bssids.addAll(f.getRssis().keySet());
		}
		return bssids;
	}

	/**
	 * Ids come out in first-seen order without duplicates; contains scans the list, so cost grows
	 * with the square of distinct ids.
	 */
	public static List<Integer> extractLocationIds(List<Fingerprint> fs) {
		if (fs == null)
			return null;
		List<Integer> locationIds = new ArrayList<Integer>();
		for (Iterator<Fingerprint> fi = fs.iterator(); fi.hasNext();) {
			Fingerprint f = fi.next();
			int locationId = f.getId();
			if (!locationIds.contains(locationId))
				locationIds.add(f.getId());

		}
		return locationIds;
	}

	/**
	 * The int id is widened to long for the comparison; fs must not be null.
	 */
	public static List<Fingerprint> selectFingerprints(List<Fingerprint> fs, long locationId) {
		List<Fingerprint> list = new ArrayList<Fingerprint>();
		for (int i = 0; i < fs.size(); i++) {
			Fingerprint f = fs.get(i);
			if (f.getId() == locationId) {
				list.add(f);
			}
		}
		return list;
	}

	public static Fingerprint selectFingerprint(List<Fingerprint> fs, long locationId) {
		for (int i = 0; i < fs.size(); i++) {
			Fingerprint f = fs.get(i);
			if (f.getId() == locationId) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Orders fingerprints by ascending distance to the reference f; each comparison computes both
	 * distances anew.
	 */
	private static class DistanceComparator implements Comparator<Fingerprint> {
		private Fingerprint f;
		private Distance distance;

		public DistanceComparator(Fingerprint f, Distance d) {
			this.f = f;
			distance = d;
		}

		@Override
		public int compare(Fingerprint f1, Fingerprint f2) {
			float d1 = distance.distance(f, f1);
			float d2 = distance.distance(f, f2);
			return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
		}
	}

	/**
	 * Removes the first count entries; count must not exceed the list size.
	 */
	public static void dropFingerprints(List<Fingerprint> fs, int count) {
		for (int i = 0; i < count; i++) {
			fs.remove(0);
		}
	}

	/**
	 * For each BSSID, averages RSSI over only the fingerprints containing it and takes the
	 * population standard deviation (dividing by count, not count-1), floored at 1.0. In main, a
	 * has 10,20,20,10: mean 15, squared deviations 25 each, sum 100, over 4 gives 25, deviation 5.
	 * c appears once, so its deviation 0 becomes 1. An empty list yields an empty fingerprint.
	 */
	public static Fingerprint getGaussianFinegrprint(List<Fingerprint> fs) {
		Map<String, Float> sum = new HashMap<String, Float>();
		Map<String, Integer> cnt = new HashMap<String, Integer>();
		Map<String, Float> avg = new HashMap<String, Float>();
		Map<String, Float> sqsum = new HashMap<String, Float>();
		Map<String, Float> stdev = new HashMap<String, Float>();

		for (Iterator<Fingerprint> fi = fs.iterator(); fi.hasNext();) {
			Fingerprint f = fi.next();
			for (Iterator<String> bi = f.getRssis().keySet().iterator(); bi.hasNext();) {
				String bssid = bi.next();
				Float d = sum.get(bssid);
				if (d == null) {
					sum.put(bssid, f.getRssi(bssid));
					cnt.put(bssid, 1);
				} else {
					sum.put(bssid, d + f.getRssi(bssid));
					cnt.put(bssid, cnt.get(bssid) + 1);
				}

			}
		}

		for (Iterator<String> si = sum.keySet().iterator(); si.hasNext();) {
			String bssid = si.next();
			avg.put(bssid, sum.get(bssid).floatValue() / (float) cnt.get(bssid).intValue());
		}

		for (Iterator<Fingerprint> fi = fs.iterator(); fi.hasNext();) {
			Fingerprint f = fi.next();
			for (Iterator<String> bi = f.getRssis().keySet().iterator(); bi.hasNext();) {
				String bssid = bi.next();
				float v = f.getRssi(bssid) - avg.get(bssid);
				float sq = v * v;
				Float d = sqsum.get(bssid);
				if (d == null) {
					sqsum.put(bssid, sq);
					// This pass recounts from scratch, giving the same counts as the first.
					cnt.put(bssid, 1);
				} else {
					sqsum.put(bssid, d + sq);
					cnt.put(bssid, cnt.get(bssid) + 1);
				}
			}
		}

		for (Iterator<String> di = sqsum.keySet().iterator(); di.hasNext();) {
			String bssid = di.next();
			float std = (float) Math.sqrt(sqsum.get(bssid) / (float) cnt.get(bssid).intValue());
			if (std > 1.0)
				stdev.put(bssid, std);
			else
				stdev.put(bssid, 1.0f);
		}

		Fingerprint gf = new Fingerprint();
		for (Iterator<String> bi = avg.keySet().iterator(); bi.hasNext();) {
			String bssid = bi.next();
			gf.putRssi(bssid, avg.get(bssid));
			gf.putDev(bssid, stdev.get(bssid));
		}

		return gf;
	}

	public static List<Float> getDistances(Fingerprint f, List<Fingerprint> fs, Distance distance) {
		List<Float> distances = new ArrayList<Float>();
		for (int i = 0; i < fs.size(); i++) {
			Fingerprint other = fs.get(i);
			distances.add(distance.distance(f, other));
		}
		return distances;
	}

	public static int getSizeOfFingerprints(String fingerprints) {
		return fingerprints != null ? StrUtils.parse(fingerprints, "\n").size() : 0;
	}

	/**
	 * Sorts in place, nearest first; Collections.sort is stable, so equal distances keep their
	 * prior order.
	 */
	public static void sortFingerprintsByDistance(Fingerprint from, List<Fingerprint> to, Distance d) {
		DistanceComparator comp = new DistanceComparator(from, d);
		Collections.sort(to, comp);
	}

	/**
	 * Prints the merged fingerprint of four samples; b averages 42.5 with deviation about 37.0.
	 */
	public static void main(String[] args) {
		List<Fingerprint> l = new ArrayList<Fingerprint>();
		l.add(new Fingerprint("a=10,b=10,c=1"));
		l.add(new Fingerprint("a=20,b=100,d=3"));
		l.add(new Fingerprint("a=20,b=50,e=6"));
		l.add(new Fingerprint("a=10,b=10,f=80"));

		Fingerprint f = getGaussianFinegrprint(l);
		System.out.println(f);
	}

}
