package kr.ac.vallavo.isilab.localization.confidence;

import java.util.List;

/** 신뢰도 계산용 수학 함수 */
class MathUtils {

	/** 목록의 최솟값 (빈 목록이면 Float.MAX_VALUE) */
	static float min(List<Float> values) {
		float min = Float.MAX_VALUE;
		for (Float v : values) {
			if (v < min) {
				min = v;
			}
		}
		return min;
	}
}
