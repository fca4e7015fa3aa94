/*
 * Checks ProjectOnTheClosestLink and Point's distance helpers on three links in temporary route
 * files: an L-shaped pair on z = -1 with a gap, and a parallel line at y = 20 on z = -2.
 */
package kr.ac.vallavo.isilab.localization.mapmatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.Point;
import kr.ac.vallavo.isilab.service.route.RouteService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 같은 층의 가장 가까운 링크 선분 위로 위치 투영 */
public class ProjectOnTheClosestLinkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RouteService routeService;

	/** 링크: (0,0)-(100,0) z=-1, (120,0)-(120,100) z=-1, (0,20)-(100,20) z=-2 */
	@Before
	public void setUp() throws IOException {
		routeService = new RouteService();
		routeService.loadData(
				write("waypoints.dat", "1;0;0;-1;01;B001;A;;1\n2;100;0;-1;01;B001;A;;1\n3;120;0;-1;01;B001;A;;1\n"
						+ "4;120;100;-1;01;B001;A;;1\n5;0;20;-2;01;B002;A;;1\n6;100;20;-2;01;B002;A;;1\n"),
				write("links.dat", "1;2;B;0\n3;4;B;0\n5;6;B;0\n"));
	}

	private File write(String name, String content) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	private Point match(double x, double y, double z) {
		return new ProjectOnTheClosestLink(routeService).getModifiedLocation(new Location(0, x, y, z, null));
	}

	@Test
	public void snapsOntoNearestLinkOfTheSameFloor() {
		// z=-2 링크가 더 가깝지만 층이 다르다
		Point p = match(50, 15, -1);
		assertEquals(50, p.getX(), 1e-3);
		assertEquals(0, p.getY(), 1e-3);
		assertEquals(-1, p.getZ(), 0);

		// 선분 끝을 지난 점은 끝점까지 잰다: 가로 링크는 (100,0) 까지 50, 세로 링크는 30
		p = match(150, 3, -1);
		// The horizontal link is about 50.09 away (sqrt(50² + 3²)), so the vertical link at x =
		// 120 wins and the point keeps y = 3.
		assertEquals(120, p.getX(), 1e-3);
		assertEquals(3, p.getY(), 1e-3);

		// No link exists on z = -3, so the result is null rather than a point on another floor.
		assertNull(match(50, 0, -3));
	}

	@Test
	public void pointDistancesAreSpatialPlanarAndToSegment() {
		Point a = new Point(0, 0, 0, 0, null, null, null, null, null);
		Point b = new Point(0, 3, 4, 12, null, null, null, null, null);
		// The spatial distance uses all three axes, sqrt(9 + 16 + 144) = 13; the 2D variant drops
		// z, giving 5.
		assertEquals(13, Point.getEuclideanDistanceOfTwoPoints(a, b), 1e-9);
		assertEquals(5, Point.get2DEuclideanDistanceOfTwoPoints(a, b), 1e-9);

		Point p = new Point(0, 50, 7, -1, null, null, null, null, null);
		// Point (50, 7) projects inside the (0,0)-(100,0) link, so the distance is the
		// perpendicular 7.
		assertEquals(7, Point.getDistanceFromPointToLink(p, routeService.getLinks(1).get(0)), 1e-9);
		p.setX(-3);
		p.setY(4);
		// (-3, 4) lies before the segment's start, so the distance is to endpoint (0,0): sqrt(9 +
		// 16) = 5.
		assertEquals(5, Point.getDistanceFromPointToLink(p, routeService.getLinks(1).get(0)), 1e-9);
	}
}
