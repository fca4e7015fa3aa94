package kr.ac.vallavo.isilab.service.route;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kr.ac.vallavo.isilab.localization.Point;

/**
 * Dijkstra search on the shared link map. Virtual start and end nodes are spliced in for one query
 * and removed again.
 */
public class ShortestRouteFinder implements RouteFinder {
	private Map<Waypoint, List<Link>> links;
	private Waypoint startVirtualWaypoint;
	private Waypoint endVirtualWaypoint;

	@Override
	public Route getRoute(Map<Waypoint, List<Link>> links, Link startLink, Link endLink, Point startIntersectPoint, Point endIntersectPoint) {
		// Ids -1000 and -2000 mark the virtual nodes placed at the projected start and end points.
		startVirtualWaypoint = new Waypoint(-1000);
		startVirtualWaypoint.setCoordinate(startIntersectPoint.getX(), startIntersectPoint.getY(), startIntersectPoint.getZ());
		endVirtualWaypoint = new Waypoint(-2000);
		endVirtualWaypoint.setCoordinate(endIntersectPoint.getX(), endIntersectPoint.getY(), endIntersectPoint.getZ());

		// When both points snap to the same link, the route is just the two projected points and
		// has no links.
		if (startLink.equals(endLink)) {
			List<Waypoint> waypoints = new LinkedList<>();
			waypoints.add(startVirtualWaypoint);
			waypoints.add(endVirtualWaypoint);
			Map<Waypoint, Link> subLinks = new HashMap<>();

			Route route = new Route(waypoints, subLinks);
			return route;
		}

		// This is the caller's map, not a copy. From here on, every return must go through
		// removeTemporalLinks or the virtual links stay in the graph.
		this.links = links;
		addTemporalLinks(startIntersectPoint, endIntersectPoint, startLink, endLink);

		//
		// 다익스트라 알고리즘으로 최단경로 구하기
		//
		// s: 이미 최소 비용이 결정된 위치의 집합
		HashSet<Waypoint> s = new HashSet<Waypoint>();
		// previous: 각 위치로 가기 위해 어디서 오면 되는지를 나타낸다. previous.get(D) 가 C번째라면, C->D 로 인접노드 오는 것이 최소비용경로이다
		HashMap<Waypoint, Waypoint> previous = new HashMap<Waypoint, Waypoint>();
		// distance: 시작 지점에서부터 각 위치까지 가는데 드는 최소비용을 기록하고 있다
		HashMap<Waypoint, Double> distance = new HashMap<Waypoint, Double>();
		// w: 최소비용이 갱신된 위치들을 기록해둔다. 갱신될 때, distance 가 작은 값부터 삽입되도록 한다
		List<Waypoint> w = new LinkedList<Waypoint>();

		previous.put(startVirtualWaypoint, null);
		distance.put(startVirtualWaypoint, 0.0);
		// w is kept sorted by ascending distance, so the head is always the closest unsettled
		// node.
		w.add(startVirtualWaypoint);

		while (!w.isEmpty()) {
			Waypoint u = w.get(0); // 시작지점에서 가장 거리가 가까운 waypoint를 뽑아옴
			w.remove(0);
			s.add(u); // 최소 비용으로 결정!

			// The search ends once the end node is settled, when its distance is final.
			if (u == endVirtualWaypoint) {
				break;
			}
			List<Link> next = getLinksFrom(u);

			if (next != null) {
				for (int i = 0; i < next.size(); i++) {
					Waypoint v = next.get(i).getDirectedWaypoint();
					if (!s.contains(v)){
						// 거리 재는 부분
						double d = Point.getEuclideanDistanceOfTwoPoints(u, v);

						// 더 짧다면, distance 와 previous 를 갱신.
						if (!distance.containsKey(v) || distance.get(v) > distance.get(u) + d) {
							distance.put(v, distance.get(u) + d); // 가장 짧은 거리로 선정된 노드의 distance 는 무조건 채워져있기 때문에 distance.get(u) 가 null 이 될 일 없다
							previous.put(v, u); // 그 인접노드로 가기 위해서, 어느 노드를 거쳐야 하는지. C->D 가 최소거리라면, v: D, u: C 에 해당한다
							w.remove(v);
						}

						// w 를 갱신하는 부분
						if (!w.contains(v)) { // w에 없으면, 거리 순서에 맞게 줄을 세운다
							int j;

							// v 보다 거리가 큰 것을 발견할 때까지
							for (j = 0; j < w.size(); j++) {
								if (distance.get(w.get(j)) > distance.get(v)) {
									break;
								}
							}

							// 거리 순서가 유지되는 자리에 삽입
							w.add(j, v);
						}
					}
				}
			}
		}

		List<Waypoint> waypointListOnShortestPath = new LinkedList<Waypoint>();
		// 도착지점을 넣는다.
		waypointListOnShortestPath.add(endVirtualWaypoint);

		// 도착지점에 대한 previous 지점을 가져온다
		Waypoint t = previous.get(endVirtualWaypoint);

		int i = 0;
		// Follows previous back from the end. A null means the end was never reached, so there is
		// no route.
		while (t != startVirtualWaypoint) {
			// 도착지점에 닿을 수 없는 경우
			if (t == null) {
				removeTemporalLinks(startIntersectPoint, endIntersectPoint, startLink, endLink);
				return null;
			}
			// 시작지점에 닿을 때까지 리스트의 첫번째 자리에 waypoint 를 삽입
			waypointListOnShortestPath.add(0, t);
			// 이전 previous를 시작점으로 한다.
			t = previous.get(t);

			// Logs on every 100th hop as a warning about long or cyclic back-chains.
			if (++i % 100 == 0) {
				Log.i(getClass().getSimpleName(), "Route hop count is too big(exceeds " + i + ")");
			}
		}

		// 시작지점 (-1000)을 넣는다
		waypointListOnShortestPath.add(0, startVirtualWaypoint);
		// previous 를 따라 거슬러 올라갔으므로, 리스트에는 경로 순서대로 waypoint 가 저장된다

		removeTemporalLinks(startIntersectPoint, endIntersectPoint, startLink, endLink);

		Map<Waypoint, Link> subLinks = new HashMap<Waypoint, Link>();

		// The temporary links are already removed here, so the virtual first and last segments
		// find no matching link and get no entry. Only real graph links are recorded.
		for (int j = 0; j < waypointListOnShortestPath.size() - 1; j++) {
			Waypoint wp = waypointListOnShortestPath.get(j);
			Waypoint nextWp = waypointListOnShortestPath.get(j + 1);
			List<Link> linkList = links.get(wp);
			Link subLink = new Link(wp, nextWp, false);

			if (linkList != null && linkList.contains(subLink)) {
				int linkIdx = linkList.indexOf(subLink);
				subLink.setCategory(linkList.get(linkIdx).getCategory());
				subLinks.put(wp, subLink);
			}
		}

		Route route = new Route(waypointListOnShortestPath, subLinks);

		Log.i(getClass().getSimpleName(), route.toString());
		return route;
	}

	private List<Link> getLinksFrom(Waypoint waypoint) {
		return links.containsKey(waypoint) ? links.get(waypoint) : null;
	}

	/**
	 * The start node gets outgoing links to the start link's ends, adding the second end only if
	 * the link is bidirectional. The end node gets incoming links appended to the lists of the end
	 * link's endpoints.
	 */
	private void addTemporalLinks(Point startIntersectPoint, Point endIntersectPoint, Link startLink, Link endLink) {
		List<Link> startVirtualLinkList = new ArrayList<>();
		Link virtualStartLink = new Link(startVirtualWaypoint, startLink.getDirectedWaypoint(), false, 0);
		startVirtualLinkList.add(virtualStartLink);

		if (startLink.isBidirectional) {
			Link virtualReverseStartLink = new Link(startVirtualWaypoint, startLink.getStartingWaypoint(), false, 0);
			startVirtualLinkList.add(virtualReverseStartLink);
		}

		links.put(startVirtualWaypoint, startVirtualLinkList);

		List<Link> endLinkList;

		if (!links.containsKey(endLink.getStartingWaypoint())) {
			endLinkList = new ArrayList<>();
		} else {
			endLinkList = links.get(endLink.getStartingWaypoint());
		}

		endLinkList.add(new Link(endLink.getStartingWaypoint(), endVirtualWaypoint, false, 0));
		links.put(endLink.getStartingWaypoint(), endLinkList);

		if (endLink.isBidirectional) {
			List<Link> endDirectedLinkList;

			if (!links.containsKey(endLink.getDirectedWaypoint())) {
				endDirectedLinkList = new ArrayList<>();
			} else {
				endDirectedLinkList = links.get(endLink.getDirectedWaypoint());
			}

			endDirectedLinkList.add(new Link(endLink.getDirectedWaypoint(), endVirtualWaypoint, false, 0));
			links.put(endLink.getDirectedWaypoint(), endDirectedLinkList);
		}
	}

	/**
	 * Removes the last element of each list. This relies on the temporary links having been
	 * appended last, with no other additions in between.
	 */
	private void removeTemporalLinks(Point startIntersectPoint, Point endIntersectPoint, Link startLink, Link endLink) {
		links.remove(startVirtualWaypoint);

		if (links.containsKey(endLink.getStartingWaypoint())) {
			List<Link> link = links.get(endLink.getStartingWaypoint());
			link.remove(link.size() - 1);
		}

		// 양방향일 때만 도착 쪽 임시 링크가 추가되었다
		if (endLink.isBidirectional && links.containsKey(endLink.getDirectedWaypoint())) {
			List<Link> link = links.get(endLink.getDirectedWaypoint());
			link.remove(link.size() - 1);
		}
	}
}
