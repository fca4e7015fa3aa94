/*
 * Declares how a fingerprint is scored as a float against a list of candidate fingerprints under a
 * supplied distance measure.
 */
package kr.ac.vallavo.isilab.localization.confidence;

import java.util.List;

import kr.ac.vallavo.isilab.localization.classifier.Distance;
import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

/**
 * Estimates confidence of the correction result.
 */
public interface Confidence {
	
	float estimate(Fingerprint f, List<Fingerprint> candidates, Distance distance);
}
