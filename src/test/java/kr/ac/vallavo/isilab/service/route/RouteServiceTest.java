/*
 * Tests RouteService path search and turn instructions on small graphs in temporary waypoint and
 * link files. Off-graph start and end POIs join their nearest links through virtual waypoints
 * -1000 and -2000, the optimal mode steers around narrow links that the shortest mode takes, and
 * one service instance answers repeated searches.
 */
package kr.ac.vallavo.isilab.service.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import kr.ac.vallavo.isilab.service.directory.POI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 최단/최적 경로와 경로 안내 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String content) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	private static String ids(Route route) {
		String s = "";
		for (Waypoint w : route.getWaypoints()) {
			s += (s.isEmpty() ? "" : " ") + w.getId();
		}
		return s;
	}

	private static RouteInstruction instruction(Route route, int index) {
		return route.getRouteInstruction(route.getWaypoints().get(index));
	}

	/**
	 * 0(-40,0)-1(0,0)-2(100,0)-3(100,50)-5(100,90) 기본 링크, 1-4(50,50)-3 은 좁은 통로(분류 10, 가중치 2).
	 * 출발 (-20,5), 도착 (105,70).
	 */
	@Test
	public void optimalAvoidsNarrowLinksWhileShortestTakesThem() throws IOException {
		RouteService service = new RouteService();
		service.loadData(write("waypoints.dat", "0;-40;0;-1;01;B001;A;;1\n1;0;0;-1;01;B001;A;;1\n2;100;0;-1;01;B001;A;;1\n"
				+ "3;100;50;-1;01;B001;A;;1\n4;50;50;-1;01;B001;A;;1\n5;100;90;-1;01;B001;A;;1\n"),
				write("links.dat", "0;1;B;0\n1;2;B;0\n2;3;B;0\n3;5;B;0\n1;4;B;10\n4;3;B;10\n"));
		POI start = new POI("100;-20;5;-1;01;B001;A;;201;S;출발");
		POI end = new POI("200;105;70;-1;01;B001;A;;210;E;도착");

		Route optimal = service.getRoute(start, end, RouteService.ROUTE_OPTIMAL);
		// -1000 is the start POI's foot on link 0-1 at (-20,0), and -2000 is the end POI's foot on
		// link 3-5 at (100,70).
		assertEquals("100 -1000 1 2 3 -2000 200", ids(optimal));
		// 5 down to the link, 20 to waypoint 1, 100 east, 50 north, 20 to the foot and 5 to the
		// POI make 200.
		assertEquals(200, optimal.getRouteLength(), 1e-3);
		// Index 3 is waypoint 2; turning from east to north is a left turn, reported clockwise as
		// 270, and its distance of 100 runs from the previous turn at waypoint 1.
		assertEquals(270, instruction(optimal, 3).getAngle(), 1e-3); // 2 에서 좌회전
		assertEquals(100, instruction(optimal, 3).getDistance(), 1e-3);

		// 최적 경로 뒤에도 그래프가 남아 있어 다음 경로를 찾는다
		Route shortest = service.getRoute(start, end, RouteService.ROUTE_SHORTEST);
		assertEquals("100 -1000 1 4 3 -2000 200", ids(shortest));
		// The straight parts add to 100 (5 + 20 + 50 + 20 + 5), plus the 1-4 diagonal of
		// sqrt(5000).
		assertEquals(100 + Math.sqrt(5000), shortest.getRouteLength(), 1e-3);
		RouteInstruction atOne = instruction(shortest, 2);
		// East to north-east is a 45-degree left turn, hence 315; the 45 asserted after it is the
		// right turn back to east at waypoint 4.
		assertEquals(315, atOne.getAngle(), 1e-3);
		assertEquals(25, atOne.getDistance(), 1e-3);
		assertEquals(Link.CATEGORY_NARROW, atOne.getCategory());
		assertEquals(45, instruction(shortest, 3).getAngle(), 1e-3);
		// At waypoint 3 the route turns from east to north toward the end link, a 270 that reads
		// as the 9 o'clock left turn.
		assertEquals("9시 방향 좌회전", RouteInstruction.angleToClockDirection(instruction(shortest, 4).getAngle()));
		// Index 6 is the end POI, so the next waypoint skips the virtual -2000 at index 5.
		assertEquals(shortest.getWaypoints().get(6), instruction(shortest, 4).getNextWaypoint());

		List<Waypoint> w = shortest.getWaypoints();
		RouteInstruction last = instruction(shortest, w.size() - 1);
		assertEquals(RouteInstruction.CATEGORY_DESTINATION, last.getCategory());
		assertEquals(25, last.getDistance(), 1e-3);
		assertEquals("E", w.get(w.size() - 1).getPlaceCode());

		// 링크가 없는 층(z = -2)에서 출발하면 경로 없음
		assertNull(service.getRoute(new POI("101;-20;5;-2;01;B002;A;;201;S;출발"), end, RouteService.ROUTE_SHORTEST));
	}

	/** 0(-40,0)-1(0,0)-2(100,0)-3(100,100), 1-3 대각선. 도착 링크 2-3 의 먼 끝 3 을 거치는 쪽이 짧다 */
	@Test
	public void routeReachesEndThroughFartherEndOfEndLink() throws IOException {
		RouteService service = new RouteService();
		service.loadData(write("waypoints.dat", "0;-40;0;-1;01;B001;A;;1\n1;0;0;-1;01;B001;A;;1\n2;100;0;-1;01;B001;A;;1\n"
				+ "3;100;100;-1;01;B001;A;;1\n"), write("links.dat", "0;1;B;0\n1;2;B;0\n1;3;B;0\n2;3;B;0\n"));
		POI start = new POI("100;-20;5;-1;01;B001;A;;201;S;출발");
		POI end = new POI("200;105;95;-1;01;B001;A;;210;E;도착");

		// The end (105,95) projects to (100,95) on link 2-3; going via 3 costs sqrt(20000) + 5,
		// about 146.4, while via 2 costs 100 + 95 = 195, so both modes go through 3.
		assertEquals("100 -1000 1 3 -2000 200", ids(service.getRoute(start, end, RouteService.ROUTE_OPTIMAL)));
		assertEquals("100 -1000 1 3 -2000 200", ids(service.getRoute(start, end, RouteService.ROUTE_SHORTEST)));
	}
}
