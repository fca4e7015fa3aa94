package kr.ac.vallavo.isilab.service.route;

import java.util.List;
import java.util.Map;

import kr.ac.vallavo.isilab.localization.Point;

/**
 * {@link RouteFinder} is the interface for
 * searching route on flat graph.
 */
public interface RouteFinder {
	/**
	 * Endpoints come both as links and as exact locations.
	 */
	public Route getRoute(Map<Waypoint, List<Link>> graph, Link linkFrom, Link linkTo, Point locationFrom, Point locationTo);
}
