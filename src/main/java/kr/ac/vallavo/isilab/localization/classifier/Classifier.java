package kr.ac.vallavo.isilab.localization.classifier;

import java.util.List;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

/**
 * The Classify interface provides the specification to classify a measured fingerprint. 
 * There needs to be three types of classify method: basic(best-matched), K(variance of K), Weighted K(variance of K)
 *
 */
public interface Classifier
{
	/**
	 * Classify test fingerprint using ranked rp fingerprints.
	 * 
	 * @param testFp Fingerprint to be classified
	 * @param rpFingerprints Reference point fingerprints to classify
	 * @return The fingerprint of the reference point which is considered to be the best for <tt>testFp</tt>
	 */
	public Fingerprint classify(Fingerprint testFp, List<Fingerprint> rpFingerprints);

	/**
	 * Classify test fingerprint using ranked rp fingerprints.
	 * 
	 * @param k Number to use
	 * @param testFp Fingerprint to be classified
	 * @param rpFingerprints Reference point fingerprints to classify
	 * @return The fingerprint of the reference point which is considered to be the best for <tt>testFp</tt>
	 */
	public Fingerprint classifyKVariation(int k, Fingerprint testFp, List<Fingerprint> rpFingerprints);

	/**
	 * Classify test fingerprint using ranked rp fingerprints with weight.
	 *
	 * @param k Number to use
	 * @param testFp Fingerprint to be classified
	 * @param rpFingerprints Reference point fingerprints to classify
	 * @return The fingerprint of the reference point which is considered to be the best for <tt>testFp</tt>
	 */
	public Fingerprint classifyWeightedKVariation(int k, Fingerprint testFp, List<Fingerprint> rpFingerprints);
}
