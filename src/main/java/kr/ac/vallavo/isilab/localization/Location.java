/*
 * Location extends Point with two result values, confidence and estimatedError. Both start at 0.0
 * and are only stored here: they change only through their setters, and nothing in this class
 * computes them.
 */
package kr.ac.vallavo.isilab.localization;

/** 측위 결과 위치 (신뢰도, 추정 오차 포함) */
public class Location extends Point {
	private double confidence;
	private double estimatedError;

	public Location(int id, double x, double y, double z, String buildingCode, String floorCode,
			String areaCode, String roadCode, String tag) {
		super(id, x, y, z, buildingCode, floorCode, areaCode, roadCode, tag);
	}

	public Location(int id, double x, double y, double z, String tag) {
		// All four codes are left null here, so any caller that reads the building or floor code
		// of such a Location must handle null.
		super(id, x, y, z, null, null, null, null, tag);
	}

	public double getConfidence() {
		return confidence;
	}

	public void setConfidence(double confidence) {
		this.confidence = confidence;
	}

	public double getEstimatedError() {
		return estimatedError;
	}

	public void setEstimatedError(double estimatedError) {
		this.estimatedError = estimatedError;
	}
}
