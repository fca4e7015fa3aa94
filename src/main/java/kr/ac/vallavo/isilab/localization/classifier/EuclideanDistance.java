package kr.ac.vallavo.isilab.localization.classifier;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

/**
 * EuclideanDistance class is a distance class to calculate the euclidean distance of two fingerprints.
 */
public class EuclideanDistance implements Distance
{
	@Override
	public float distance(Fingerprint testFp, Fingerprint rpFingerprint)
	{
		Map<String, Float> rssi1 = testFp.getRssis();
		Map<String, Float> rssi2 = rpFingerprint.getRssis();

		// Uses the union of both fingerprints' bssids. A bssid missing on one side counts as
		// DEFAULT_DBM, so one seen only in the test at -63 adds (−93+63)² = 900.
		HashSet<String> keys = new HashSet<String>();
		Iterator<String> ki = rssi1.keySet().iterator();

		// Make a set of all the bssids from the first fingerprint
		while(ki.hasNext())
		{
			keys.add(ki.next());
		}

		// Add bssids from the second fingerprint
		ki = rssi2.keySet().iterator();
		while(ki.hasNext())
		{
			keys.add(ki.next());
		}
		
		// Calculate the euclidean distance
		ki = keys.iterator();
		float sum = 0f;
		while(ki.hasNext())
		{
			String k = ki.next();
			float v1 = DEFAULT_DBM, v2 = DEFAULT_DBM;

			if(rssi1.containsKey(k))
				v1 = rssi1.get(k);
			if(rssi2.containsKey(k))
				v2 = rssi2.get(k);

			sum += (v2 - v1) * (v2 - v1);
		}
		float dist = (float) Math.sqrt(sum);

		return dist;
	}
}
