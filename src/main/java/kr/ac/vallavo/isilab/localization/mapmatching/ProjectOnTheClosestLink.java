/*
 * Snaps a location onto the route graph held by RouteService: getModifiedLocation finds the
 * nearest link on the same z level and returns RouteService.getIntersectionWayPoint for that link.
 * The link search keeps state between calls. After a first full scan, later calls at the same z
 * search only links within five hops of the previously matched link, so results depend on call
 * order. A change of z, or a matched link whose start waypoint is no longer a key in the graph,
 * forces a full scan again.
 */
package kr.ac.vallavo.isilab.localization.mapmatching;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.ac.vallavo.isilab.localization.Location;
import kr.ac.vallavo.isilab.localization.Point;
import kr.ac.vallavo.isilab.service.route.Link;
import kr.ac.vallavo.isilab.service.route.RouteService;
import kr.ac.vallavo.isilab.service.route.Waypoint;

public class ProjectOnTheClosestLink implements MapMatching {

	private RouteService routeService;
	private Link currentLink = null;
	/**
	 * True until the first search, so the first call always scans every link.
	 */
	private boolean firstFlag = true;
	/**
	 * The z of the location that triggered the last full scan; a location at a different z forces
	 * a new full scan.
	 */
	private double zOfPrevLoc = 0;

	public ProjectOnTheClosestLink(RouteService routeService) {
		this.routeService = routeService;
	}

	@Override
	public Point getModifiedLocation(Location originalLoc) {
		Link link = getNearestLinkFromPoint(originalLoc);
		// Null when no link has both endpoints at the location's z, which includes an empty graph.
		return (link == null) ? null : RouteService.getIntersectionWayPoint(originalLoc, link);
	}

	/**
	 * @param loc
	 *            Location.
	 * @param link
	 *            Link.
	 * @return the shortest distance between loc and the link segment
	 */
	public double distanceToLink(Location loc, Link link) {
		double distance;
		Waypoint startPointInLink = link.getStartingWaypoint();
		Waypoint endPointInLink = link.getDirectedWaypoint();

		double linkLen = distance(startPointInLink, endPointInLink);
		// A zero-length link would divide by zero below, so it is treated as a single point.
		if (linkLen == 0) {
			distance = distance(loc, startPointInLink);
		} else {
			// This is the dot product of start-to-loc and start-to-end, divided by the link
			// length, which gives the position of loc along the link. For example, with start
			// (0,0), end (4,0) and loc (2,3), it is 8 / 4 = 2, which lies inside 0..4.
			double projection = ((loc.getX() - startPointInLink.getX()) * (endPointInLink.getX() - startPointInLink.getX()) + (loc.getY() - startPointInLink.getY())
					* (endPointInLink.getY() - startPointInLink.getY()))
					/ linkLen;

			// A projection before the start or past the end means the nearest point of the segment
			// is that endpoint.
			if (projection <= 0.0) {
				distance = distance(loc, startPointInLink);
			} else if (projection >= linkLen) {
				distance = distance(loc, endPointInLink);
			} else {
				// The perpendicular distance is the absolute 2D cross product divided by the link
				// length. For the example above it is |-(2)(0) + (3)(4)| / 4 = 3.
				distance = Math.abs(-1 * (loc.getX() - startPointInLink.getX()) * (endPointInLink.getY() - startPointInLink.getY())
						+ (loc.getY() - startPointInLink.getY()) * (endPointInLink.getX() - startPointInLink.getX()))
						/ linkLen;
			}
		}
		return distance;
	}

	/**
	 * Planar Euclidean distance that ignores z; the level check happens in
	 * getNearestLinkFromPoint.
	 */
	double distance(Point p1, Point p2) {
		return Math.sqrt(Math.pow((p1.getX() - p2.getX()), 2) + Math.pow((p1.getY() - p2.getY()), 2));
	}

	/*
	 * get the closest link.
	 */
	private Link getNearestLinkFromPoint(Location loc) {
		double minDistance = Double.POSITIVE_INFINITY;
		Link nearestLink = null;

		Map<Waypoint, List<Link>> links;
		// The neighbourhood is reused only while z is unchanged and a previous match exists in the
		// current graph (RouteService.loadData rebuilds it); otherwise every link is searched and
		// the new z is recorded.
		if (!firstFlag && loc.getZ() == zOfPrevLoc && currentLink != null && routeService.getLinks().containsKey(currentLink.getStartingWaypoint())) {
			links = getLinksAroundCurrentLink();
		} else {
			links = routeService.getLinks();
			firstFlag = false;
			zOfPrevLoc = loc.getZ();
		}

		Iterator<Waypoint> it = links.keySet().iterator();
		while (it.hasNext()) {
			Waypoint keyWaypoint = (Waypoint) it.next();
			List<Link> linkList = links.get(keyWaypoint);
			for (Link link : linkList) {
				// A link is a candidate only if both endpoints have exactly the location's z,
				// compared as floating-point values with ==.
				if ((loc.getZ() == link.getDirectedWaypoint().getZ()) && (loc.getZ() == link.getStartingWaypoint().getZ())) {
					double distance = distanceToLink(loc, link);
					// Because the comparison is strict, on ties the first link met wins, and that
					// depends on map iteration order.
					if (minDistance > distance) {
						nearestLink = link;
						minDistance = distance;
					}
				}
			}
		}
		// This is stored even when null, so a failed match makes the next call do a full scan.
		currentLink = nearestLink;
		return nearestLink;
	}

	// getting links connected to current link
	private Map<Waypoint, List<Link>> getLinksAroundCurrentLink() {
		// Breadth-first expansion along directed links for five rounds, starting from both ends of
		// the current link.
		int depth = 5;
		List<Waypoint> wayPointList = new ArrayList<Waypoint>();

		wayPointList.add(currentLink.getStartingWaypoint());
		wayPointList.add(currentLink.getDirectedWaypoint());

		Map<Waypoint, List<Link>> links = routeService.getLinks();
		Map<Waypoint, List<Link>> temporalLinks = new HashMap<Waypoint, List<Link>>();

		for (int i = 0; i < depth; i++) {
			List<Waypoint> tmpWayPointList = new ArrayList<Waypoint>();
			for (Waypoint p : wayPointList) {
				// Waypoints already expanded are skipped, so each key is added only once and
				// cycles end.
				if (temporalLinks.containsKey(p)) {
					continue;
				}
				List<Link> lists = links.get(p);
				// Waypoints that are not keys in the graph are dropped from the frontier.
				if (lists == null) {
					continue;
				}
				temporalLinks.put(p, lists); // put current waypoint with link
				for (Iterator<Link> iterator = lists.iterator(); iterator.hasNext();) {
					Link link = iterator.next();
					if (!temporalLinks.containsKey(link.getDirectedWaypoint())) {
						tmpWayPointList.add(link.getDirectedWaypoint());
					}
				}
			}
			wayPointList = tmpWayPointList;
		}
		return temporalLinks;
	}
}
