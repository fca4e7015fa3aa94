/*
 * Turns the distance to the nearest candidate into a confidence term, then divides the factor by
 * that term times the fingerprint's BSSID count.
 */
package kr.ac.vallavo.isilab.localization.confidence;

import java.util.List;

import kr.ac.vallavo.isilab.localization.classifier.Distance;
import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;
import kr.ac.vallavo.isilab.localization.radiomap.FingerprintUtils;

public class MinimalDistanceConfidence implements Confidence {
	private static final double THRESHOLD = 26.3;
	private static final float factor = 45;
	
	@Override
	public float estimate(Fingerprint f, List<Fingerprint> candidates, Distance distance) {
		List<Float> distances = FingerprintUtils.getDistances(f, candidates, distance);
		float minDistance = MathUtils.min(distances);
		
		float confidence;
		// Same curve as DifferentialConfidence with threshold 26.3. Example: minDistance 0 gives
		// confidence 1, and with 10 BSSIDs the result is 45 / 10 = 4.5.
		if (minDistance < THRESHOLD) {
			confidence = (float) (1 - Math.pow(minDistance, 2)
					/ (2 * Math.pow(THRESHOLD, 2)));
		} else {
			confidence = (float) (Math.pow(THRESHOLD, 2) / (2 * Math.pow(
					minDistance, 2)));
		}
		// The int count times the float gives a float; a count of 0 makes this a float division by
		// zero, which yields infinity.
		float result = factor / (f.getBssids().size() * confidence);
		
		return result;
	}
}
