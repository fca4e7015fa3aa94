/*
 * Builds an indoor route graph from two semicolon-separated files and answers route queries on it.
 * loadData reads waypoints into an id map and then links into an adjacency map keyed by each
 * link's starting waypoint. A query snaps each endpoint to the nearest link with the same z,
 * projects the point onto that link's line, and passes the live adjacency map to a shortest or
 * optimal finder. The multi-point overloads call the single-pair version and keep the shortest
 * result. Afterwards the real start and end points are added at both ends of the route.
 */
package kr.ac.vallavo.isilab.service.route;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.ac.vallavo.isilab.localization.Point;
import kr.ac.vallavo.isilab.service.directory.POI;

/**
 * Callers share one instance through getInstance, so the graph loaded once is seen by every
 * caller.
 */
public class RouteService {
	public static final int ROUTE_SHORTEST = 0;
	public static final int ROUTE_OPTIMAL = 1;

	// 싱글톤
	private static RouteService instance = null;

	/**
	 * Stays null until createWaypoints runs, which is what isLoaded checks.
	 */
	private Map<Integer, Waypoint> waypoints = null;
	/**
	 * Holds one list per starting waypoint, and a bidirectional row adds a list entry at each end.
	 * Finders receive this same map, and ShortestRouteFinder adds and later removes virtual links
	 * in it during a search.
	 */
	private Map<Waypoint, List<Link>> links = new HashMap<Waypoint, List<Link>>();

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static RouteService getInstance() {
		if (instance == null) {
			instance = new RouteService();
		}
		return instance;
	}

	/**
	 * Waypoints must be read first, because createLinks resolves both ends of each link by id
	 * through the waypoints map.
	 */
	public void loadData(File waypoints, File links) throws IOException {
		// 다시 읽을 때 이전 그래프가 남으면 출발/도착이 서로 다른 사본의 링크에 붙어 경로를 못 찾는다
		this.links.clear();
		createWaypoints(waypoints);
		createLinks(links);
	}

	/**
	 * Turns true as soon as createWaypoints creates the map, even if reading that file later
	 * throws.
	 */
	public boolean isLoaded() {
		return !(waypoints == null);
	}

	public Route getRoute(Point startPoint, Point endPoint) {
		return getRoute(startPoint, endPoint, ROUTE_OPTIMAL);
	}

	public Route getRoute(Point startPoint, List<POI> endPoints) {
		return getRoute(startPoint, endPoints, ROUTE_OPTIMAL);
	}

	public Route getRoute(List<POI> startPoints, List<POI> endPoints) {
		return getRoute(startPoints, endPoints, ROUTE_OPTIMAL);
	}

	/**
	 * Only null routes are skipped here. The shortest non-null route over all starts wins, and the
	 * result is null when every start fails or startPoints is empty.
	 */
	public Route getRoute(List<POI> startPoints, List<POI> endPoints, int option) {
		Route bestRoute = null;
		double minRouteLength = Double.POSITIVE_INFINITY;

		for (Point startPoint : startPoints) {
			Route route = getRoute(startPoint, endPoints, option);

			if (route != null && route.getRouteLength() < minRouteLength) {
				minRouteLength = route.getRouteLength();
				bestRoute = route;
			}
		}

		return bestRoute;
	}

	/**
	 * Unlike the overload above, a single unreachable end discards everything. For example, ends A
	 * (length 12.0) and B (no route) return null, not A's route. An empty list also returns null.
	 */
	public Route getRoute(Point startPoint, List<POI> endPoints, int option) {
		Route bestRoute = null;
		double minRouteLength = Double.POSITIVE_INFINITY;

		for (Point endPoint : endPoints) {
			Route route = getRoute(startPoint, endPoint, option);

			if (route == null) {
				bestRoute = null;
				break;
			}

			if (route.getRouteLength() < minRouteLength) {
				minRouteLength = route.getRouteLength();
				bestRoute = route;
			}
		}

		return bestRoute;
	}

	public Route getRoute(Point startPoint, Point endPoint, int option) {
		Link startLink = getNearestLinkFromPoint(startPoint);
		Link endLink = getNearestLinkFromPoint(endPoint);

		if (startLink == null || endLink == null) {
			return null;
		}

		RouteFinder routeFinder;

		// Any option other than the two constants also falls back to the shortest finder; for
		// example, option 5 uses ShortestRouteFinder.
		if (option == ROUTE_SHORTEST) {
			routeFinder = new ShortestRouteFinder();
		} else if (option == ROUTE_OPTIMAL) {
			routeFinder = new OptimalRouteFinder();
		} else {
			routeFinder = new ShortestRouteFinder();
		}


		// These projected points become the finder's virtual start and end nodes on the snapped
		// links.
		Point startIntersectionPoint = getIntersectionWayPoint(startPoint, startLink);
		Point endIntersectionPoint = getIntersectionWayPoint(endPoint, endLink);

		Route resultRoute = routeFinder.getRoute(links, startLink, endLink, startIntersectionPoint, endIntersectionPoint);



		if (resultRoute == null) {
			resultRoute = null;
		} else {
			// Category 10 marks the real start point and category 20 the real end point.
			Waypoint startWaypoint = new Waypoint(startPoint.getId());
			startWaypoint.setCoordinate(startPoint.getX(), startPoint.getY(), startPoint.getZ());
			startWaypoint.setBuildingCode(startPoint.getBuildingCode());
			startWaypoint.setFloorCode(startPoint.getFloorCode());
			startWaypoint.setCategory(10);

			if (startPoint instanceof POI) {
				startWaypoint.setPlaceCode(((POI) startPoint).getPlaceCode());
			}

			// Inserting at index 0 keeps the list ordered from the real start to the real end.
			resultRoute.getWaypoints().add(0, startWaypoint);

			Waypoint endWaypoint = new Waypoint(endPoint.getId());
			endWaypoint.setCoordinate(endPoint.getX(), endPoint.getY(), endPoint.getZ());
			endWaypoint.setBuildingCode(endPoint.getBuildingCode());
			endWaypoint.setFloorCode(endPoint.getFloorCode());
			endWaypoint.setCategory(20);

			if (endPoint instanceof POI) {
				endWaypoint.setPlaceCode(((POI) endPoint).getPlaceCode());
			}

			resultRoute.getWaypoints().add(endWaypoint);

			/** 시작/도착 옆 waypoint 의 floor, placeCode 설정하는 부분 */
			if (resultRoute.getWaypoints().size() > 1 && resultRoute.getWaypoints().get(1).getFloorCode() == null) {
				// Index 1 is the node after the real start, and size-2 is the node before the real
				// end. For finder output [vs, a, ve], the list becomes [S, vs, a, ve, E], so vs
				// takes S's codes and ve takes E's. The finder's projected nodes receive only
				// coordinates.
				resultRoute.getWaypoints().get(1).setFloorCode(resultRoute.getWaypoints().get(0).getFloorCode());
			}

			if (resultRoute.getWaypoints().size() > 1 && resultRoute.getWaypoints().get(resultRoute.getWaypoints().size()-2).getFloorCode() == null) {
				resultRoute.getWaypoints().get(resultRoute.getWaypoints().size()-2).setFloorCode(resultRoute.getWaypoints().get(resultRoute.getWaypoints().size()-1).getFloorCode());
			}

			if (resultRoute.getWaypoints().size() > 1 && resultRoute.getWaypoints().get(1).getPlaceCode() == null) {
				resultRoute.getWaypoints().get(1).setPlaceCode(resultRoute.getWaypoints().get(0).getPlaceCode());
			}

			if (resultRoute.getWaypoints().size() > 1 && resultRoute.getWaypoints().get(resultRoute.getWaypoints().size()-2).getPlaceCode() == null) {
				resultRoute.getWaypoints().get(resultRoute.getWaypoints().size()-2).setPlaceCode(resultRoute.getWaypoints().get(resultRoute.getWaypoints().size()-1).getPlaceCode());
			}


			resultRoute.updateRoute(startPoint);
		}

		return resultRoute;
	}

	/**
	 * Scans every link and considers only those whose ends both have exactly p's z. It keeps the
	 * first link found at the smallest distance. It returns null when no link lies on that z,
	 * including before loading, so getRoute then returns null.
	 */
	public Link getNearestLinkFromPoint(Point p) {
		double minDistance = Double.POSITIVE_INFINITY;
		Link nearestLink = null;
		Iterator<Waypoint> i;

		Set<Waypoint> keySet = links.keySet();
		for (i = keySet.iterator(); i.hasNext(); ) {
			Waypoint keyWaypoint = i.next();
			List<Link> linkList = links.get(keyWaypoint);
			for (Link link : linkList) {
				if (p.getZ() == link.getDirectedWaypoint().getZ() && p.getZ() == link.getStartingWaypoint().getZ()) {
					double distance = Point.getDistanceFromPointToLink(p, link);
					if (minDistance > distance) {
						nearestLink = link;

						minDistance = distance;
					}
				}
			}
		}

		return nearestLink;
	}

	/**
	 * Same search as above, limited to the links stored in the given route.
	 */
	public Link getNearestLinkInRouteFromPoint(Point p, Route route) {
		double minDistance = Double.POSITIVE_INFINITY;
		Link nearestLink = null;

		if (route == null || p == null) return null;

		Map<Waypoint, Link> linkMap = route.getLinks();

		for (Map.Entry<Waypoint, Link> entry : linkMap.entrySet()) {
			Waypoint key = entry.getKey();
			Link link = entry.getValue();

			if (p.getZ() == link.getDirectedWaypoint().getZ() && p.getZ() == link.getStartingWaypoint().getZ()) {
				double distance = Point.getDistanceFromPointToLink(p, link);
				if (minDistance > distance) {
					nearestLink = link;
					minDistance = distance;
				}
			}
		}

		return nearestLink;
	}

	/**
	 * Expects id;x;y;z;building;floor;area;road;category, optionally followed by placeCode and
	 * tag. Lines with fewer than 9 fields are skipped. split drops trailing empty fields, so
	 * "…;3;;" yields 9 parts and placeCode stays null rather than "". A non-numeric field throws
	 * and leaves the map partly filled.
	 */
	private void createWaypoints(File file) throws IOException {
		waypoints = new HashMap<>();

		InputStream is = new FileInputStream(file);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
		String line = null;

		while ((line = reader.readLine()) != null) {
			String[] parts = line.split(";");
			if (parts.length < 9) {
				continue;
			}

			int id = Integer.parseInt(parts[0]);
			double x = Double.parseDouble(parts[1]);
			double y = Double.parseDouble(parts[2]);
			double z = Double.parseDouble(parts[3]);
			String buildingCode = parts[4];
			String floorCode = parts[5];
			String areaCode = parts[6];
			String road = parts[7];

			int category = 0;
			if (parts[8] != null) category = Integer.parseInt(parts[8]);

			String placeCode = null;
			if (parts.length > 9) placeCode = parts[9];

			String tag = null;
			if (parts.length > 10) tag = parts[10];

			addWaypoint(id, x, y, z, buildingCode, floorCode, areaCode, road, category, placeCode, tag);
		}
		} finally {
			reader.close();
		}
	}

	/**
	 * A repeated id reuses the existing object and overwrites its fields, so the last line for
	 * that id wins.
	 */
	private void addWaypoint(int id, double x, double y, double z, String buildingCode, String floorCode,
							 String areaCode, String road, int category, String placeCode, String tag) {
		Waypoint waypoint;

		if (!waypoints.containsKey(id)) {
			waypoint = new Waypoint();
		} else {
			waypoint = waypoints.get(id);
			waypoints.remove(id);
		}

		waypoint.setId(id);
		waypoint.setX(x);
		waypoint.setY(y);
		waypoint.setZ(z);
		waypoint.setBuildingCode(buildingCode);
		waypoint.setFloorCode(floorCode);
		waypoint.setAreaCode(areaCode);
		waypoint.setCategory(category);
		waypoint.setPlaceCode(placeCode);
		waypoint.setTag(tag);

		waypoints.put(id, waypoint);
	}

	/**
	 * Expects from;to;direction;category with an optional tag. A direction of "B" in either case
	 * also adds the reverse link with the same category and tag.
	 */
	private void createLinks(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {

		String line = null;

		while ((line = reader.readLine()) != null) {
			String[] parts = line.split(";");

			if (parts.length < 4) {
				continue;
			}
			Waypoint startingPoint = waypoints.get(Integer.parseInt(parts[0]));
			Waypoint directedPoint = waypoints.get(Integer.parseInt(parts[1]));
			boolean isBidirectional = parts[2].equalsIgnoreCase("B");

			int category = 0;
			if (parts[3] != null) category = Integer.parseInt(parts[3]);

			Link link = addLink(startingPoint, directedPoint, isBidirectional, category);

			if (parts.length >= 5) {
				link.setTag(parts[4]);
			}

			if (isBidirectional) {
				link = addLink(directedPoint, startingPoint, isBidirectional, category);

				if (parts.length >= 5) {
					link.setTag(parts[4]);
				}
			}
		}
		} finally {
			reader.close();
		}
	}

	/**
	 * Appends to the starting waypoint's list and creates that list on first use.
	 */
	private Link addLink(Waypoint startingPoint, Waypoint endPoint, boolean isBidirectional, int category) {
		Link link = new Link(startingPoint, endPoint, isBidirectional, category);
		List<Link> linkList;

		if (!links.containsKey(startingPoint)) {
			linkList = new ArrayList<>();
		} else {
			linkList = links.get(startingPoint);
		}

		linkList.add(link);
		links.put(startingPoint, linkList);

		return link;
	}

	/**
	 * Returns the foot of the perpendicular from p onto the infinite line through the link's two
	 * ends, so the point can lie beyond the segment. With s as the slope and C = x1·s − y1, the
	 * line is y = s·x − C. A vertical or horizontal link would make s infinite or zero, so it is
	 * replaced by ±1e7 or 1e-7. For example, link (0,0)-(10,0) and p (3,4) give roughly (3,0). The
	 * z and the codes are copied from p.
	 */
	public static Waypoint getIntersectionWayPoint(Point p, Link link) {
		Waypoint intersectionWayPoint = new Waypoint();

		Point p1 = link.getStartingWaypoint();
		Point p2 = link.getDirectedWaypoint();

		double s = (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());

		if (s == Double.POSITIVE_INFINITY) {
			s = 10000000;
		} else if (s == Double.NEGATIVE_INFINITY) {
			s = -10000000;
		} else if (s == 0) {
			s = 0.0000001;
		}

		double B = 1;
		double C = p1.getX() * s - p1.getY();

		double a = p.getX();
		double b = p.getY();

		double c = (b * s + a + C * s / B) / (Math.pow(s, 2) + 1);
		double d = (a * s + Math.pow(s, 2) * b + C / B * Math.pow(s, 2)) / (Math.pow(s, 2) + 1) - C / B;

		intersectionWayPoint.setX(c);
		intersectionWayPoint.setY(d);
		intersectionWayPoint.setZ(p.getZ());
		intersectionWayPoint.setBuildingCode(p.getBuildingCode());
		intersectionWayPoint.setFloorCode(p.getFloorCode());

		return intersectionWayPoint;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Integer, Waypoint> getWaypoints() {
		return waypoints;
	}

	public Map<Waypoint, List<Link>> getLinks() {
		return links;
	}

	/**
	 * Returns null when the waypoint has no outgoing links.
	 */
	public List<Link> getLinks(Waypoint p) {
		return links.get(p);
	}

	/**
	 * An unknown id gives a null waypoint, and the HashMap lookup then returns null.
	 */
	public List<Link> getLinks(Integer id) {
		Waypoint p = waypoints.get(id);
		return links.get(p);
	}

	/**
	 * Flattens every adjacency list into a HashSet, so links that are equal under Link.equals
	 * appear only once.
	 */
	public Set<Link> getAllLinks() {
		Set<Link> allLinks = new HashSet<>();
		Collection<List<Link>> c = links.values();
		for (List<Link> list : c) {
			for (Link link : list) {
				allLinks.add(link);
			}
		}

		return allLinks;
	}

	/**
	 * Keeps only links whose two ends both have z equal to floor, comparing the int floor against
	 * the double z.
	 */
	public Set<Link> getAllLinks(int floor) {
		Set<Link> allLinks = new HashSet<>();
		Collection<List<Link>> c = links.values();
		for (List<Link> list : c) {
			for (Link link : list) {
				if (link.getStartingWaypoint().getZ() == floor && link.getDirectedWaypoint().getZ() == floor) {
					allLinks.add(link);
				}
			}
		}

		return allLinks;
	}
}
