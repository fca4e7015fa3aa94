package kr.ac.vallavo.isilab.localization.confidence;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

/**
 * Estimates confidence of the correction result.
 */
public interface ConfidenceEstimator {
	
	/**
	 * Scores the pair f and s; the scale is left to implementations.
	 */
	float estimateConfidence(Fingerprint f, Fingerprint s);
	
}
