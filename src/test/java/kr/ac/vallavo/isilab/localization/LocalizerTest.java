/*
 * Tests Localizer end to end on a tiny world written to temporary files: five reference points
 * along x = 0..80 at y = 5 in a binary radio map with index and AP list, and one link at y = 0.
 * Scans come from the same signal model as the map, so the results expose both classification and
 * snapping onto the link.
 */
package kr.ac.vallavo.isilab.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.wifi.ScanResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kr.ac.vallavo.isilab.localization.radiomap.FileRadioMap;
import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;
import kr.ac.vallavo.isilab.service.route.RouteService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** WiFi 스캔 한 번으로 위치 추정 (파일 전파지도 + 맵 매칭) */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalizerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] AP = { "0000000000a1", "0000000000a2", "0000000000a3" };
	private static final int[] AP_X = { 0, 40, 80 };

	private Localizer localizer;

	/** AP 에서 멀어질수록 2 칸에 1dB 씩 약해지는 신호 */
	private static int rssi(int ap, int x) {
		// Integer division makes the signal drop one step per 2 units; e.g. AP index 1 (x = 40)
		// seen from x = 30 gives -40 - 5 = -45.
		return -40 - Math.abs(x - AP_X[ap]) / 2;
	}

	/** 전파지도: x = 0..80 (20 간격), y = 5, z = -1. 통로 링크는 y = 0 */
	@Before
	public void setUp() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		StringBuilder offsets = new StringBuilder();
		for (int x = 0; x <= 80; x += 20) {
			// Records each record's byte offset before writing it; every record is 83 bytes, so
			// the offsets are 0,83,166,249,332.
			offsets.append(offsets.length() == 0 ? "" : ",").append(out.size());
			// Reference point id is x + 1, which is why the scan at x = 40 expects id 41.
			out.writeInt(x + 1);
			out.writeFloat(x);
			out.writeFloat(5);
			out.writeFloat(-1);
			// Five length-prefixed strings; the second, B001, is the floor code the first test
			// asserts.
			for (String s : new String[] { "01", "B001", "A", "", "" }) {
				out.writeInt(s.length());
				out.writeBytes(s);
			}
			out.writeInt(AP.length);
			for (int ap = 0; ap < AP.length; ap++) {
				out.writeInt(ap + 1);
				out.writeFloat(rssi(ap, x));
				out.writeFloat(2);
			}
		}
		String aplist = "", idx = "";
		for (int ap = 0; ap < AP.length; ap++) {
			aplist += AP[ap] + ";" + (ap + 1) + "\n";
			// Every AP is heard at every reference point, so each AP's index line lists all five
			// offsets.
			idx += (ap + 1) + ";" + offsets + "\n";
		}
		FileRadioMap radioMap = new FileRadioMap();
		radioMap.loadData(file("radiomap.dat", bytes.toByteArray()), file("radiomap.idx", idx.getBytes()),
				file("aplist.dat", aplist.getBytes()), file("adjustment.dat", new byte[0]));
		RouteService routeService = new RouteService();
		// One link from (0,0) to (80,0) on the same z as the radio map, so estimates snap onto y =
		// 0.
		routeService.loadData(file("waypoints.dat", "1;0;0;-1;01;B001;A;;1\n2;80;0;-1;01;B001;A;;1\n".getBytes()),
				file("links.dat", "1;2;B;0\n".getBytes()));
		localizer = new Localizer(radioMap, routeService);
	}

	private File file(String name, byte[] content) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), content);
		return f;
	}

	private static Fingerprint scan(int x) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int ap = 0; ap < AP.length; ap++) {
			// The regex inserts a colon after every character pair except the last, turning the
			// stored form into the colon-separated BSSID form.
			results.add(result(AP[ap].replaceAll("(..)(?!$)", "$1:"), rssi(ap, x)));
		}
		results.add(result("00:11:22:33:44:55", -30)); // 전파지도에 없는 AP 는 걸러진다
		return Fingerprint.convertToFingerprint(results);
	}

	private static ScanResult result(String bssid, int level) {
		ScanResult r = new ScanResult();
		r.BSSID = bssid;
		r.level = level;
		return r;
	}

	@Test
	public void scanAtReferencePointGivesThatPointOnTheLink() throws Exception {
		Location l = localizer.estimateLocation(scan(40), false, false, false, true);

		assertEquals(41, l.getId());
		assertEquals("B001", l.getFloorCode());
		assertEquals(40, l.getX(), 0.01);
		// y comes from the link, not from the reference point's y of 5, showing map matching was
		// applied.
		assertEquals(0, l.getY(), 1e-4);
		assertEquals(-1, l.getZ(), 0);
		// 신뢰도 = 가장 가까운 후보에서 나머지 후보들까지의 평균 거리 (20,20,40,40)
		assertEquals(30, l.getConfidence(), 1e-4);
		// Estimated error is a linear function of the confidence; with confidence 30 this is
		// 56.944.
		assertEquals(2.0889 * 30 - 5.723, l.getEstimatedError(), 1e-4);
	}

	@Test
	public void scanBetweenReferencePointsIsWeightedBetweenThem() throws Exception {
		Location l = localizer.estimateLocation(scan(30), 1.5, true, true, true, true);

		// Lands between the reference points at 20 and 40, pulled toward 40 from the scan's own x
		// of 30.
		assertEquals(32.4, l.getX(), 0.1);
		assertEquals(0, l.getY(), 1e-4);
		assertEquals(-1, l.getZ(), 0);
	}

	/** 전파지도에 없는 AP 만 잡힌 스캔은 위치를 내지 않는다 */
	@Test
	public void scanOfUnknownApOnlyGivesNoLocation() throws Exception {
		List<ScanResult> results = new ArrayList<ScanResult>();
		results.add(result("00:11:22:33:44:55", -30));

		assertNull(localizer.estimateLocation(Fingerprint.convertToFingerprint(results), false, false, false, true));
	}
}
