/*
 * Scores a fingerprint from two terms. A comes from minDistance, the MathUtils.min of its
 * distances to the candidates. B measures how close in space the first candidate lies to the next
 * one or two. The result is (1 - A) or (1 - A·B) times the factor, so a closer signal match and
 * tighter candidates give a smaller value.
 */
package kr.ac.vallavo.isilab.localization.confidence;

import java.util.List;

import kr.ac.vallavo.isilab.localization.classifier.Distance;
import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;
import kr.ac.vallavo.isilab.localization.radiomap.FingerprintUtils;

public class DifferentialConfidence implements Confidence {
	
	/**
	 * threshold of the minimal fingerprint distance when estimating confidence
	 */
	private static final double THRESHOLD_A = 100;
	private static final float base = 0.8f;
	private static final float exponentiationDivider = 10;
	
	/**
	 * scale applied to the combined confidence
	 */
	private static final float factor = 50;
	private static final float zWeight = 50;
	
	private static final int compareSize = 2;
	
	@Override
	public float estimate(Fingerprint f, List<Fingerprint> candidates, Distance distance) {
		float result;
		List<Float> distances = FingerprintUtils.getDistances(f, candidates, distance);
		float minDistance = MathUtils.min(distances);
		
		float confidenceA;
		// A falls from 1 at distance 0 to 0.5 at the threshold, then keeps falling: 50 gives 1 -
		// 2500/20000 = 0.875, and 200 gives 10000/80000 = 0.125.
		if (minDistance < THRESHOLD_A) {
			confidenceA = (float) (1 - Math.pow(minDistance, 2)
					/ (2 * Math.pow(THRESHOLD_A, 2)));
		} else {
			confidenceA = (float) (Math.pow(THRESHOLD_A, 2) / (2 * Math
					.pow(minDistance, 2)));
		}
		
		// With fewer than two candidates there is nothing to compare, so only A is used and the +3
		// offset is left out.
		if (candidates.size() < compareSize) {
			result = (1 - confidenceA) * factor;
		} else {
			float confidenceB = 0.f;
			Fingerprint first = candidates.get(0);
			for (int i = 1; i <= compareSize && i < candidates.size(); i++) {
				Fingerprint second = candidates.get(i);
				if (first.getX() == second.getX()
						&& first.getY() == second.getY()
						&& first.getZ() == second.getZ()) {
					confidenceB += 1;
					continue;
				}
				
				// Spatial gap with z weighted by 50 inside the root; identical positions add 1,
				// and others add 0.8^(gap/10), so a gap of 10 adds 0.8.
				float value = (float) (Math.sqrt(
						Math.pow(first.getX() - second.getX(), 2)
									+ Math.pow(first.getY() - second.getY(), 2)
									+ zWeight * Math.pow(first.getZ() - second.getZ(), 2)));
				confidenceB += Math.pow(base, value / exponentiationDivider);
			}
			// Divides by the number of comparisons made: 2 when more than two candidates exist,
			// otherwise size - 1, which is 1 here.
			if (compareSize < candidates.size()) {
				confidenceB /= compareSize;
			} else {
				confidenceB /= (candidates.size() - 1);
			}
			
			// Example: A 0.875 and B 0.8 give (1 - 0.7) × 50 + 3 = 18.
			result = (1 - confidenceA * confidenceB) * factor + 3;
		}
		
		return result;
	}
}
