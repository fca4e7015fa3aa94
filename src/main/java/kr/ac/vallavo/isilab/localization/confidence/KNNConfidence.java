/*
 * Measures how spread out the best signal matches are on the x-y plane. The caller's candidate
 * list is sorted in place by distance to f. The result is the mean planar distance from the
 * nearest candidate to the next five at most.
 */
package kr.ac.vallavo.isilab.localization.confidence;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.ac.vallavo.isilab.localization.classifier.Distance;
import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

public class KNNConfidence implements Confidence {
	
	@Override
	public float estimate(Fingerprint f, List<Fingerprint> candidates, Distance distance) {
		Collections.sort(candidates, new FingerprintComparator(f, distance));
		
		Fingerprint first = candidates.get(0);
		
		float result;
		Distance dist = new GeoDistance();
		
		float sum = 0f;
		int cnt = 0;
		// Takes candidates 1 to 5 when present; a single candidate leaves cnt at 0, so the result
		// is 0.
		for(int i = 1; i <= 5; i++) {
			if(i < candidates.size()) {
				sum += dist.distance(first, candidates.get(i));
				cnt++;
			}
		}
		result = cnt > 0 ? sum / cnt : 0f;
		return result;
	}
	
	/**
	 * Orders fingerprints by ascending distance from the reference f, so the nearest one sorts
	 * first.
	 */
	public class FingerprintComparator implements Comparator<Fingerprint> {
		
		private Fingerprint f;
		private Distance distance;
		
		public FingerprintComparator(Fingerprint f, Distance distance) {
			this.f = f;
			this.distance = distance;
		}
		
		@Override
		public int compare(Fingerprint f1, Fingerprint f2) {
			float distance1 = distance.distance(this.f, f1);
			float distance2 = distance.distance(this.f, f2);
			return distance1 > distance2 ? 1 : (distance1 == distance2 ? 0 : -1);
		}
	}
	
	/**
	 * Uses only x and y, so two fingerprints that differ only in z are at distance 0.
	 */
	public class GeoDistance implements Distance {
		
		@Override
		public float distance(Fingerprint f1, Fingerprint f2) {
			return (float) Math.sqrt(Math.pow(f1.getX() - f2.getX(), 2) + Math.pow(f1.getY() - f2.getY(), 2));
		}
	}
}
