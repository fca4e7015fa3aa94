package kr.ac.vallavo.isilab.localization.classifier;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

/**
 * The Distance interface provides the specification for the calculation of a 
 * distance between test fingerprint and reference fingerprint.
 *
 */
public interface Distance
{

	/**
	 * Default Detection value when the signal strength was not measured for the bssid.
	 */
	public static final float DEFAULT_DBM = -93;

	/**
	 * Classifiers sort ascending, so smaller results mean a closer match.
	 */
	public float distance(Fingerprint testFp, Fingerprint rpFp);
	
}
