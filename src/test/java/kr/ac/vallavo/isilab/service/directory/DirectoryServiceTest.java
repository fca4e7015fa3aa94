/*
 * Tests DirectoryService lookups on a small semicolon-separated POI file: place-code and category
 * searches, the entry count, and nearest and within-radius searches limited to the query point's
 * z.
 */
package kr.ac.vallavo.isilab.service.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import kr.ac.vallavo.isilab.localization.Point;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** poi.dat 로 읽은 POI 찾기 */
public class DirectoryServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final DirectoryService directory = new DirectoryService();

	@Before
	public void setUp() throws Exception {
		File f = tmp.newFile("poi.dat");
		Files.write(f.toPath(), ("id;x;y;z;building;floor;area;road;category;placeCode;name\n"
				+ "1;10;0;-1;01;B001;A;;210;KRSEL01B001A0001;화장실 1\n"
				+ "\n"
				+ "2;50;0;-1;01;B001;A;;210;KRSEL01B001A0002;화장실 2\n"
				+ "3;20;0;-2;01;B002;A;;115;krsel01b002a0003;커피\n").getBytes(StandardCharsets.UTF_8));
		directory.loadData(f);
	}

	private static Point at(double x, double z) {
		// Only x and z vary; y stays 0 like every POI, so distances run along x.
		return new Point(0, x, 0, z, null, null, null, null, null);
	}

	@Test
	public void findsByPlaceCodeAndCategory() {
		// An uppercase query finds a code stored in lowercase, so place-code matching ignores
		// case.
		List<POI> byCode = directory.getPOIListByPlaceCode("KRSEL01B002A0003");
		assertEquals(1, byCode.size());
		assertEquals("커피", byCode.get(0).getName());
		assertEquals(-2, byCode.get(0).getZ(), 0);

		List<POI> toilets = directory.getPOIListByCategory(210);
		assertEquals(2, toilets.size());
		// Category results keep file order, so index 1 is the second toilet.
		assertEquals("KRSEL01B001A0002", toilets.get(1).getPlaceCode());
		assertEquals(4, directory.getPOIList().size()); // 빈 줄도 (빈) POI 하나
	}

	@Test
	public void nearestAndNearbyLookOnlyOnTheSameFloor() {
		// Id 2 at x = 50 is 5 away, against 35 for id 1.
		assertEquals(2, directory.getNearestPOI(at(45, -1)).getId());
		assertEquals(3, directory.getNearestPOI(at(45, -2)).getId());
		assertNull(directory.getNearestPOI(at(45, -3)));

		// Id 1 sits exactly 10 away and is included, so the radius bound is inclusive.
		List<POI> nearby = directory.getNearbyPOIList(at(0, -1), 10);
		assertEquals(1, nearby.size());
		assertEquals(10, nearby.get(0).getDistanceFromLocation(), 1e-9);
	}
}
