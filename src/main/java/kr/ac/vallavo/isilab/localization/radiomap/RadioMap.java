/*
 * Fingerprint store queried wholesale, by a sample fingerprint or by BSSID set, plus a
 * string-to-integer AP table, its reverse, and per-key LinearRelationship adjustments.
 */
package kr.ac.vallavo.isilab.localization.radiomap;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RadioMap {

	List<Fingerprint> queryAllFingerprints() throws IOException;

	List<Fingerprint> queryFingerprints(Fingerprint fps) throws IOException;

	List<Fingerprint> queryFingerprints(Set<String> bssids) throws IOException;

	Map<String, Integer> getAPTable();

	Map<Integer, String> getAPRevTable();

	public Map<String, LinearRelationship> getAdjustmentTable();

}
