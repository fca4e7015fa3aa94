/*
 * Keeps up to 200 fingerprints keyed by the location id as a decimal string, with a parallel table
 * of last-touch times. Once 200 entries are held, put evicts the entry with the smallest timestamp
 * to make room. update refreshes a timestamp so a used entry survives longer; get leaves
 * timestamps untouched.
 */
package kr.ac.vallavo.isilab.localization.radiomap;

import java.util.Hashtable;

public class FingerprintCache {
	private Hashtable<String, Fingerprint> cache = new Hashtable<String, Fingerprint>();
	private Hashtable<String, Long> timestamps = new Hashtable<String, Long>();
	private static final int CACHE_SIZE = 200;

	public void clear() {
		cache.clear();
		timestamps.clear();
	}

	public synchronized void put(int locationId, Fingerprint fp) {
		if (cache.size() < CACHE_SIZE) {
			cache.put(locationId + "", fp);
			timestamps.put(locationId + "", System.currentTimeMillis());
		} else {
			int oldestKey = getOldestKey();
			if (oldestKey > -1) {
				cache.remove(oldestKey + "");
				timestamps.remove(oldestKey + "");

				cache.put(locationId + "", fp);
				timestamps.put(locationId + "", System.currentTimeMillis());
			}
		}
	}

	public Fingerprint get(int locationId) {
		return cache.get(locationId + "");
	}

	public synchronized void update(int locationId) {

		if (timestamps.containsKey(locationId + "")) {
			timestamps.put(locationId + "", System.currentTimeMillis());
		}

	}

	/**
	 * Returns -1 when no timestamps exist; the <= test means that among equal times the last key
	 * iterated wins.
	 */
	private int getOldestKey() {
		String oldestKey = "-1";
		long now = System.currentTimeMillis();
		for (String key : timestamps.keySet()) {
			long t = timestamps.get(key);
			if (t <= now) {
				oldestKey = key;
				now = t;
			}
		}
		return Integer.parseInt(oldestKey);
	}
}
