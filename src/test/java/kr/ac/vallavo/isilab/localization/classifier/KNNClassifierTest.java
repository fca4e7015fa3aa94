package kr.ac.vallavo.isilab.localization.classifier;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;
import kr.ac.vallavo.isilab.localization.radiomap.FingerprintUtils;

import org.junit.Test;

/** k 최근접 가중 평균과 층 투표 */
public class KNNClassifierTest {
	private final Classifier classifier = new KNNClassifier(new WeightEuclideanDistance());

	private static Fingerprint fp(int id, double x, double z, float rssi) {
		Fingerprint f = new Fingerprint();
		f.setId(id);
		f.setX(x);
		f.setZ(z);
		f.setFloorCode("F" + (int) z);
		f.putRssi("a", rssi);
		return f;
	}

	/** 측정값 -50 에 대해 -52, -58, -62 가 가까운 3 개, -70 은 제외 */
	private static List<Fingerprint> candidates(double z1, double z2, double z3, double z4) {
		List<Fingerprint> list = new ArrayList<Fingerprint>();
		list.add(fp(4, 1000, z4, -70));
		list.add(fp(3, 20, z3, -62));
		list.add(fp(1, 0, z1, -52));
		list.add(fp(2, 10, z2, -58));
		return list;
	}

	@Test
	public void threeNearestAreAveragedByWeightAndNearestGivesIdentity() {
		Fingerprint r = classifier.classifyWeightedKVariation(3, fp(0, 0, 0, -50), candidates(1, 1, 1, 1));

		// 가중치: 거리 e<=1 이면 1/(2e), e>1 이면 1/e^2 -> 1.581, 0.625, 0.278
		assertEquals(4.753, r.getX(), 0.001);
		assertEquals(1, r.getId());
		assertEquals("F1", r.getFloorCode());
		assertEquals(1, r.getZ(), 0);
	}

	@Test
	public void floorIsTheMajorityOfTheNearestThree() {
		// 가장 가까운 것은 1층이지만 3 개 중 2 개가 2층, 4번째(1층)는 투표하지 않는다
		Fingerprint r = classifier.classifyWeightedKVariation(3, fp(0, 0, 0, -50), candidates(1, 2, 2, 1));

		assertEquals(2, r.getZ(), 0);
		assertEquals("F1", r.getFloorCode());
	}

	/** k 평균 결과를 낸 뒤에도 전파지도의 가장 가까운 기준점은 그대로 (캐시에 남아 다음 조회에 쓰인다) */
	@Test
	public void kVariationLeavesTheNearestReferencePointAsStored() {
		List<Fingerprint> rps = candidates(1, 2, 2, 1);
		Fingerprint r = classifier.classifyKVariation(3, fp(0, 0, 0, -50), rps);

		assertEquals(10, r.getX(), 0.001);
		assertEquals(2, r.getZ(), 0);
		assertEquals(1, r.getId());
		assertEquals("F1", r.getFloorCode());
		Fingerprint nearest = rps.get(0);
		assertEquals(1, nearest.getId());
		assertEquals(0, nearest.getX(), 0);
		assertEquals(1, nearest.getZ(), 0);
	}

	/** concatFingerprints 로 쓴 지문 (편차 포함) 을 parseFingerprints 로 다시 읽으면 같은 값 */
	@Test
	public void fingerprintsWrittenAsTextReadBack() {
		Fingerprint f = fp(1, 0, 1, -60);
		f.putDev("a", 2.5f);
		f.putRssi("b", -70.5f);
		List<Fingerprint> list = new ArrayList<Fingerprint>();
		list.add(f);

		Fingerprint back = FingerprintUtils.parseFingerprints(FingerprintUtils.concatFingerprints(list), 1).get(0);

		assertEquals(f.getRssis(), back.getRssis());
		assertEquals(f.getDevs(), back.getDevs());
	}
}
