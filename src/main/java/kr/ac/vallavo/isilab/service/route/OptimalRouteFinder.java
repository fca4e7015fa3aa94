/*
 * Finds the cheapest path between two points lying on links of a waypoint graph, given as an
 * adjacency map from each waypoint to its outgoing links. Virtual waypoints stand for the two
 * points and are wired into the caller's map. A Dijkstra search then runs with costs of category
 * multiplier times Euclidean length, and the temporary links are removed before the method
 * returns. The result lists the waypoints from start to end, plus a category-carrying link for
 * each consecutive pair backed by a stored link. The fields hold per-call state, so one instance
 * cannot serve two searches at once.
 */
package kr.ac.vallavo.isilab.service.route;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kr.ac.vallavo.isilab.localization.Point;

public class OptimalRouteFinder implements RouteFinder {
    private Waypoint endVirtualWaypoint;
    private Map<Waypoint, List<Link>> links;
    private Waypoint startVirtualWaypoint;

    @Override
    public Route getRoute(Map<Waypoint, List<Link>> links, Link startLink, Link endLink, Point startIntersectPoint, Point endIntersectPoint) {
        // The ids -1000 and -2000 only label the virtual points; the search compares them by
        // object identity.
        this.startVirtualWaypoint = new Waypoint(-1000);
        this.startVirtualWaypoint.setCoordinate(startIntersectPoint.getX(), startIntersectPoint.getY(), startIntersectPoint.getZ());
        this.endVirtualWaypoint = new Waypoint(-2000);
        this.endVirtualWaypoint.setCoordinate(endIntersectPoint.getX(), endIntersectPoint.getY(), endIntersectPoint.getZ());
        int j;
        // Uses Link.equals, so a two-way start link also matches the end link in reverse. In that
        // case the route is just the two points with no sub-links, and the graph is not touched.
        if (startLink.equals(endLink)) {
            List<Waypoint> waypoints = new LinkedList<>();
            waypoints.add(this.startVirtualWaypoint);
            waypoints.add(this.endVirtualWaypoint);
            Map<Waypoint, Link> subLinks = new HashMap<>();
            return new Route(waypoints, subLinks);
        }
        // Works on the caller's map directly. Temporal links are added and removed again.
        this.links = links;
        addTemporalLinks(startIntersectPoint, endIntersectPoint, startLink, endLink);
        HashSet<Waypoint> visitedWaypoints = new HashSet<>();
        HashMap<Waypoint, Waypoint> predecessors = new HashMap<>();
        HashMap<Waypoint, Double> distances = new HashMap<>();
        // Kept sorted by tentative distance in ascending order, so its head is always the cheapest
        // unvisited waypoint.
        List<Waypoint> toBeVisitedList = new LinkedList<>();
        predecessors.put(this.startVirtualWaypoint, null);
        distances.put(this.startVirtualWaypoint, Double.valueOf(0.0d));
        toBeVisitedList.add(this.startVirtualWaypoint);
        while (!toBeVisitedList.isEmpty()) {
            Waypoint currentWaypoint = toBeVisitedList.get(0);
            toBeVisitedList.remove(0);
            visitedWaypoints.add(currentWaypoint);
            // The search stops when the end is taken from the queue, keeping the distance and
            // predecessor it has at that moment.
            if (currentWaypoint == this.endVirtualWaypoint) {
                toBeVisitedList.clear();
                break;
            }
            List<Link> nextLinks = getLinksFrom(currentWaypoint);
            if (nextLinks != null) {
                int i = 0;
                while (i < nextLinks.size()) {
                    Link nearLink = nextLinks.get(i);
                    Waypoint nearWaypoint = nearLink.getDirectedWaypoint();
                    if (!visitedWaypoints.contains(nearWaypoint)) {
                        // Example: from a waypoint at distance 3, a stairs link (multiplier 8)
                        // that is 2 units long costs 16, so the tentative distance becomes 19.
                        double distance = ((double) Link.getLinkWeightOf(nearLink.getCategory())) * Point.getEuclideanDistanceOfTwoPoints(currentWaypoint, nearWaypoint);
                        if (!distances.containsKey(nearWaypoint) || distances.get(nearWaypoint).doubleValue() > distances.get(currentWaypoint).doubleValue() + distance) {
                            distances.put(nearWaypoint, Double.valueOf(distances.get(currentWaypoint).doubleValue() + distance));
                            predecessors.put(nearWaypoint, currentWaypoint);
                            // When a shorter distance is found, the waypoint is taken out of the
                            // list so it is reinserted at its new position below.
                            toBeVisitedList.remove(nearWaypoint);
                        }
                        if (!toBeVisitedList.contains(nearWaypoint)) {
                            // keep the list sorted by distance
                            for (j = 0; j < toBeVisitedList.size() && distances.get(toBeVisitedList.get(j)).doubleValue() <= distances.get(nearWaypoint).doubleValue(); j++) {
                            }
                            toBeVisitedList.add(j, nearWaypoint);
                        }
                    }
                    i++;
                }
            }
        }
        List<Waypoint> waypointListOnShortestPath = new LinkedList<>();
        waypointListOnShortestPath.add(this.endVirtualWaypoint);
        // Walks predecessors back from the end. If the end was never reached, its predecessor is
        // null, the lookup of null also gives null, and the method returns null.
        Waypoint predecessorWaypoint = predecessors.get(this.endVirtualWaypoint);
        int loopCount = 0;
        do {
            if (predecessorWaypoint == this.startVirtualWaypoint) {
                waypointListOnShortestPath.add(0, this.startVirtualWaypoint);
                // The temporary links are removed before sub-links are collected, so pairs that
                // touch a virtual waypoint find no stored link and get no entry.
                removeTemporalLinks(startIntersectPoint, endIntersectPoint, startLink, endLink);
                Map<Waypoint, Link> subLinks2 = new HashMap<>();
                for (j = 0; j < waypointListOnShortestPath.size() - 1; j++) {
                    Waypoint wp = waypointListOnShortestPath.get(j);
                    Waypoint nextWp = waypointListOnShortestPath.get(j + 1);
                    List<Link> linkList = links.get(wp);
                    // ArrayList.contains calls the probe's equals, and the probe is one-way, so
                    // only a stored link with the same start and end in this direction matches.
                    // Its category is copied, and the map key is the pair's first waypoint.
                    Link l = new Link(wp, nextWp, false);
                    if (linkList != null && linkList.contains(l)) {
                        l.setCategory(linkList.get(linkList.indexOf(l)).getCategory());
                        subLinks2.put(wp, l);
                    }
                }
                Route linkRoute = new Route(waypointListOnShortestPath, subLinks2);
                return linkRoute;
            }
            waypointListOnShortestPath.add(0, predecessorWaypoint);
            predecessorWaypoint = predecessors.get(predecessorWaypoint);
            if (predecessorWaypoint == null) {
                removeTemporalLinks(startIntersectPoint, endIntersectPoint, startLink, endLink);
                return null;
            }
            loopCount++;
            // A message is logged every 100 hops. After just over 1000 hops the walk gives up and
            // returns null.
            if (loopCount % 100 == 0) {
                Log.i(getClass().getSimpleName(), "Route hop count is too big(exceeds " + loopCount + ")");
            }
        } while (loopCount <= 1000);
        removeTemporalLinks(startIntersectPoint, endIntersectPoint, startLink, endLink);
        return null;
    }

    private List<Link> getLinksFrom(Waypoint waypoint) {
        if (this.links.containsKey(waypoint)) {
            return this.links.get(waypoint);
        }
        return null;
    }

    private void addTemporalLinks(Point startIntersectPoint, Point endIntersectPoint, Link startLink, Link endLink) {
        List<Link> endLinks2;
        List<Link> startVirtualLinkList = new ArrayList<>();
        // The virtual start links to the far end of startLink, and also to its near end when
        // startLink is two-way. Each link has multiplier 1 and its distance is measured from the
        // start point.
        Link virtualStartLink1 = new Link(this.startVirtualWaypoint, startLink.getDirectedWaypoint(), false, 0);
        startVirtualLinkList.add(virtualStartLink1);
        if (startLink.isBidirectional) {
            Link virtualStartLink2 = new Link(this.startVirtualWaypoint, startLink.getStartingWaypoint(), false, 0);
            startVirtualLinkList.add(virtualStartLink2);
        }
        this.links.put(this.startVirtualWaypoint, startVirtualLinkList);
        // An edge from the end link's starting waypoint to the virtual end is appended to that
        // waypoint's list, which is created here if absent. removeTemporalLinks relies on this
        // edge still being the last element.
        List<Link> endLinks1 = !this.links.containsKey(endLink.getStartingWaypoint()) ? new ArrayList<>() : this.links.get(endLink.getStartingWaypoint());
        endLinks1.add(new Link(endLink.getStartingWaypoint(), this.endVirtualWaypoint, false, 0));
        this.links.put(endLink.getStartingWaypoint(), endLinks1);
        if (endLink.isBidirectional) {
            endLinks2 = !this.links.containsKey(endLink.getDirectedWaypoint()) ? new ArrayList<>() : this.links.get(endLink.getDirectedWaypoint());
            endLinks2.add(new Link(endLink.getDirectedWaypoint(), this.endVirtualWaypoint, false, 0));
            this.links.put(endLink.getDirectedWaypoint(), endLinks2);
        }
    }

    private void removeTemporalLinks(Point startIntersectPoint, Point endIntersectPoint, Link startLink, Link endLink) {
        // Removes the last element of each end list, matching the appends in addTemporalLinks. A
        // list created there stays in the map, empty.
        this.links.remove(this.startVirtualWaypoint);
        if (this.links.containsKey(endLink.getStartingWaypoint())) {
            List<Link> link = this.links.get(endLink.getStartingWaypoint());
            link.remove(link.size() - 1);
        }
        if (endLink.isBidirectional && this.links.containsKey(endLink.getDirectedWaypoint())) {
            List<Link> link2 = this.links.get(endLink.getDirectedWaypoint());
            link2.remove(link2.size() - 1);
        }
    }
}
