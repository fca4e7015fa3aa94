/*
 * Computes a Euclidean distance between two fingerprints using only the union of the bssids that
 * getStrongBssids returns for each of them with MAX_COMPARE_SIZE. Bssids outside both of those
 * lists add nothing to the sum.
 */
package kr.ac.vallavo.isilab.localization.classifier;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

public class FixedsizeEuclideanDistance implements Distance
{
	public static int MAX_COMPARE_SIZE = 15;

	@Override
	public float distance(Fingerprint testFp, Fingerprint rpFingerprint)
	{
		Map<String, Float> rssi1 = testFp.getRssis();
		Map<String, Float> rssi2 = rpFingerprint.getRssis();

		HashSet<String> union = new HashSet<String>();
		
		for(String s : testFp.getStrongBssids(MAX_COMPARE_SIZE))
			union.add(s);
		for(String s : rpFingerprint.getStrongBssids(MAX_COMPARE_SIZE))
			union.add(s);
		
		// Calculate the euclidean distance
		Iterator<String> ki = union.iterator();
		float sum = 0f;
		while(ki.hasNext())
		{
			String k = ki.next();
			// A bssid that is missing from one side counts as DEFAULT_DBM, so a test reading of
			// -60 against a missing reference value adds 33² = 1089.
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
