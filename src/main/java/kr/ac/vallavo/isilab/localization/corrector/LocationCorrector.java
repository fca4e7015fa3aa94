package kr.ac.vallavo.isilab.localization.corrector;

import kr.ac.vallavo.isilab.localization.Location;

/**
 * Reduces anomalies in localization results and improve accuracy.<br>
 * Scenario:
 * <ol>
 * <li> for(List<ScannedWireless> scannedWireless : scannedWirelessList) {
 * <li> Location loc = classifier.classify(scannedWireless);
 * <li> loc = corrector.correct(loc);
 * <li> }
 * </ol>
 */
public interface LocationCorrector {
	
	/**
	 * Correct the given location candidate with lessen noise.
	 */
	Location correct(Location candidate);
	
	/**
	 * Reset correction history.
	 */
	void resetHistory();
}
