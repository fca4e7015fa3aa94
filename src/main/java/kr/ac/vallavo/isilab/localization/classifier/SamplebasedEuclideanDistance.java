/*
 * Computes a Euclidean distance over the test fingerprint's bssids only, so bssids heard only at
 * the reference point add nothing. MAX_COMPARE_SIZE is not read here.
 */
package kr.ac.vallavo.isilab.localization.classifier;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

public class SamplebasedEuclideanDistance implements Distance
{
	public static int MAX_COMPARE_SIZE = 15;
	
	@Override
	public float distance(Fingerprint testFp, Fingerprint rpFingerprint)
	{
		Map<String, Float> rssi1 = testFp.getRssis();
		Map<String, Float> rssi2 = rpFingerprint.getRssis();

		Set<String> union = testFp.getBssids();
		
		// Calculate the euclidean distance
		Iterator<String> ki = union.iterator();
		float sum = 0f;
		while(ki.hasNext())
		{
			String k = ki.next();
			// A test bssid that the reference point lacks counts as DEFAULT_DBM, so a test reading
			// of -70 adds 23² = 529.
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
