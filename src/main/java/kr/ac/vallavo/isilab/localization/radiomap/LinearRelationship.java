/*
 * Serializable pair of floats, a subtracter and a divider, held per key in
 * RadioMap.getAdjustmentTable.
 */
package kr.ac.vallavo.isilab.localization.radiomap;

import java.io.Serializable;

public class LinearRelationship implements Serializable {

	private static final long serialVersionUID = -3514707648051471105L;
	private float subtracter;
	private float divider;

	/**
	 * Subtracter 0 and divider 1 leave a value unchanged when it is reduced by the one and divided
	 * by the other.
	 */
	public LinearRelationship() {
		subtracter = 0.0f;
		divider = 1.0f;
	}

	public LinearRelationship(float subtracter, float divider) {
		super();
		this.subtracter = subtracter;
		this.divider = divider;
	}

	public float getSubtracter() {
		return subtracter;
	}

	public void setSubtracter(float subtracter) {
		this.subtracter = subtracter;
	}

	public float getDivider() {
		return divider;
	}

	public void setDivider(float divider) {
		this.divider = divider;
	}

}
