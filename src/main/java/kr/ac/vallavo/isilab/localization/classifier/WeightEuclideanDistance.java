/*
 * Computes a weighted Euclidean distance over the test fingerprint's bssids. Each squared
 * difference is scaled by 1/(-10 - v1), so stronger test readings weigh more.
 */
package kr.ac.vallavo.isilab.localization.classifier;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

public class WeightEuclideanDistance implements Distance
{
	public static int MAX_COMPARE_SIZE = 100;
	public static int TRANSMITING_POWER = -10;

	@Override
	public float distance(Fingerprint testFp, Fingerprint rpFingerprint)
	{
		Map<String, Float> rssi1 = testFp.getRssis();
		Map<String, Float> rssi2 = rpFingerprint.getRssis();

		Set<String> union = rssi1.keySet();

		// Calculate the euclidean distance
		Iterator<String> ki = union.iterator();
		float sum = 0f;
		int count = 0;
		// Count is tested before it is incremented, so up to MAX_COMPARE_SIZE + 1 bssids are
		// compared.
		while(ki.hasNext() && count <= MAX_COMPARE_SIZE)
		{
			count++;
			String k = ki.next();
			float v1 = -93, v2 = -93;

			if(rssi1.containsKey(k))
			{
				float tempV1 = rssi1.get(k);
				v1 = tempV1;
			}
			if(rssi2.containsKey(k))
			{	
				float tempV2 = rssi2.get(k);
				v2 = tempV2;
			}

			sum += getWeightedDistance(v2, v1);
		}
		float dist = (float)Math.sqrt(sum);

		return dist;
	}

	private float getWeightedDistance(float v2, float v1)
	{
		// Stronger signals (closer to the -10 dBm transmitting power) get a larger weight
		float weight = 1.0f/(-10.0f-v1);
		// With v1 = -60 the weight is 1/50, so a reference reading of -70 adds 100/50 = 2.
		float result = weight * ((v2 - v1) * (v2 - v1));
		
		return result;
	}
}
