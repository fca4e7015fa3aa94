/*
 * Keeps a walking route as an ordered waypoint list, plus links keyed by the waypoint they leave
 * and route instructions keyed by inflection waypoints. A waypoint counts as an inflection when
 * its category is non-zero. updateRoute re-fits the route to each new position in a fixed order:
 * it limits the jump since the last update to a walking speed, drops the waypoints already passed
 * and marks a new start, records that start and the time, builds or prunes the instructions, and
 * then recomputes the lengths. isArrived and isDeviated read the same waypoint list that these
 * updates change in place.
 */
package kr.ac.vallavo.isilab.service.route;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.ac.vallavo.isilab.localization.Point;

/**
 * {@link Route} is the route which contains waypoints; have length between start and end.
 */
public class Route {
    /**
     * Distance thresholds exposed for callers; isArrived and isDeviated take their threshold as an
     * argument instead of reading these.
     */
    public static final double DISTANCE_ARRIVAL = 10.0;
    public static final double DISTANCE_DEVIATION = 50.0;
    /**
     * Default speed ceiling in distance units per second, since calibratePointWithWalkingSpeed
     * measures elapsed time in seconds.
     */
    public static final double SPEED_WALKING = 5.0;

    // Angle tolerance in degrees for treating a turn as going straight
    private static final double STRAIGHT_DEGREE_THRESHOLD = 15;

    // Route
    // Attributes.
    private List<Waypoint> waypoints;                                   // Waypoints
    /**
     * Keyed by the waypoint a link leaves; an entry is removed when its waypoint is trimmed from
     * the front of the route.
     */
    private Map<Waypoint, Link> links = new HashMap<Waypoint, Link>();  // Links
    /**
     * Null until the first updateRoute, which creates and fills it; later updates only remove
     * entries from it.
     */
    private Map<Waypoint, RouteInstruction> routeInstructions;          // Route instructions
    private double routeLength;                                         // Route length

    /**
     * Ceiling on apparent speed between updates; larger jumps are pulled back toward the previous
     * start.
     */
    private double speedThreshold = SPEED_WALKING;
    /**
     * Time and start of the previous update, both written by saveUpdatedStartingPoint; a null
     * point means no update has run yet.
     */
    private long lastUpdateTime;
    private Point lastUpdatedStartingPoint;


    /**
     * The list and map are stored as given, so the insertions and removals done by updateRoute
     * change the caller's objects too; no instructions or length exist until updateRoute runs.
     */
    public Route(List<Waypoint> waypointList, Map<Waypoint, Link> links, double speedThreshold) {
        setWaypoints(waypointList);
        setLinks(links);
        this.speedThreshold = speedThreshold;
    }

    public Route(List<Waypoint> waypointList, Map<Waypoint, Link> links) {
        this(waypointList, links, SPEED_WALKING);
    }

    /**
     * indexOf finds the first equal entry, and the instruction points forward to the next
     * inflection after it, or to null when none follows.
     */
    private void addRouteInstruction(Waypoint waypoint, double distance, double angle, int category) {
        // Get next inflection waypoint
        Waypoint nextWaypoint = getNextInflectionWaypointFromIndex(waypoints.indexOf(waypoint));
        RouteInstruction ri = new RouteInstruction(waypoint, nextWaypoint, distance, angle, category);
        this.routeInstructions.put(waypoint, ri);
    }

    private void setWaypoints(List<Waypoint> waypoints) {
        this.waypoints = waypoints;
    }

    public Map<Waypoint, Link> getLinks() {
        return links;
    }

    private void setLinks(Map<Waypoint, Link> links) {
        this.links = links;
    }

    /**
     * Returns the live internal map, so callers see later pruning and can alter it.
     */
    @Deprecated
    public Map<Waypoint, RouteInstruction> getRouteInstructions() {
        return routeInstructions;
    }

    /**
     * @return the first route instruction which have inflection point.
     */
    public RouteInstruction getFirstRouteInstruction() {
        // For each i the next inflection after i is looked up, so the start at index 0 is never
        // returned. Example: categories [10,0,5,20] give the waypoint at index 2 on the first
        // pass.
        if (this.routeInstructions != null) {
            for (int i = 0; i < this.waypoints.size(); ++i) {
                Waypoint nextInfWaypoint = getNextInflectionWaypointFromIndex(i);
                RouteInstruction ri = getRouteInstruction(nextInfWaypoint);

                if (ri != null) {
                    return ri;
                }
            }
            // All waypoints don't have route instruction
            return null;
        } else {
            return null;
        }
    }

    /**
     * Requires the instruction map to exist, which holds after the first updateRoute; waypoints
     * without an instruction give null.
     */
    public RouteInstruction getRouteInstruction(Waypoint point) {
        return this.routeInstructions.containsKey(point) ? this.routeInstructions.get(point) : null;
    }

    public double getRouteLength() {
        return routeLength;
    }

    public List<Waypoint> getWaypoints() {
        return waypoints;
    }

    public int getRouteWaypointCount() {
        return getWaypoints() != null ? getWaypoints().size() : 0;
    }

    /**
     * @return a fixed placeholder value; the remaining distance is not calculated
     */
    @Deprecated
    public double getDistanceToDestination() {
        return 100;
    }

    /**
     * Scans strictly after index and returns the first waypoint with a non-zero category, or null
     * if none follows.
     */
    private Waypoint getNextInflectionWaypointFromIndex(int index) {
        Waypoint nextInflectionWaypoint;
        for (int i = index + 1; i < this.waypoints.size(); ++i) {
            nextInflectionWaypoint = this.waypoints.get(i);
            if (nextInflectionWaypoint.getCategory() != 0) {
                return nextInflectionWaypoint;
            }
        }
        nextInflectionWaypoint = null;

        return nextInflectionWaypoint;
    }

    /**
     * Scans strictly before index; when no earlier inflection exists it falls back to the
     * immediate predecessor, so index must be at least 1.
     */
    private Waypoint getPrevInflectionWaypointFrom(int index) {
        Waypoint nextInflectionWaypoint;
        for (int i = index - 1; i >= 0; --i) {
            nextInflectionWaypoint = this.waypoints.get(i);
            if (nextInflectionWaypoint.getCategory() != 0) {
                return nextInflectionWaypoint;
            }
        }
        nextInflectionWaypoint = this.waypoints.get(index - 1);

        return nextInflectionWaypoint;
    }

    /**
     * Side a lies opposite A and c opposite C, so acos gives the interior angle at B. This is
     * turned into a clockwise turn: right side gives PI minus the interior, left gives the
     * interior plus PI. Example: A(0,0), B(1,0), C(1,-1) has interior 90 degrees on the right, so
     * 90; C(1,1) is on the left, so 270; a straight line gives 360, which becomes 0.
     */
    private double getAngle(Point pointA, Point pointB, Point pointC) {
        double a = Point.getEuclideanDistanceOfTwoPoints(pointB, pointC);
        double b = Point.getEuclideanDistanceOfTwoPoints(pointA, pointC);
        double c = Point.getEuclideanDistanceOfTwoPoints(pointA, pointB);

        // Law of Cosine
        double angle = Math.acos((Math.pow(a, 2) + Math.pow(c, 2) - Math.pow(b, 2)) / (2 * a * c));

        // Checking left side or right side
        if (isPointOnLeftSide(pointA, pointB, pointC)) {
            angle += Math.PI;
        } else {
            angle = Math.PI - angle;
        }
        // The modulo maps the exact 360 of a straight or collinear path to 0.
        angle = Math.toDegrees(angle) % 360;

        // Coinciding points divide by zero, and rounding can push the cosine outside [-1,1];
        // either way acos yields NaN, which is reported as 0, meaning straight.
        if (Double.isNaN(angle)) {
            angle = 0;
        }

        return angle;
    }

    /**
     * Arrival needs an exactly equal Z and a distance within the inclusive threshold to the last
     * waypoint; the list must not be empty.
     */
    public boolean isArrived(Point currentPoint, double distanceThreshold) {
        boolean result = false;
        Waypoint destination = this.waypoints.get(this.waypoints.size() - 1);

        // Check there's the distance between current point and goal point
        if (destination.getZ() == currentPoint.getZ()) {
            double distance = Point.getEuclideanDistanceOfTwoPoints(currentPoint, destination);

            if (distance <= distanceThreshold) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Being within the threshold of the start or the goal is never deviation, and Z is not
     * compared there. Otherwise each segment is checked from the goal backward, and the point is
     * deviated only if no segment that accepts it is within the threshold.
     */
    public boolean isDeviated(Point currentPoint, double distanceThreshold) {
        boolean result;

        if (Point.getEuclideanDistanceOfTwoPoints(currentPoint, this.waypoints.get(this.waypoints.size() - 1)) <= distanceThreshold) {
            // If it is near the goal, don't report deviation
            result = false;
        } else if (Point.getEuclideanDistanceOfTwoPoints(currentPoint, this.waypoints.get(0)) <= distanceThreshold) {
            // If it is near the starting point, don't report deviation
            result = false;
        } else {
            Waypoint startingWaypoint;
            Waypoint directedWaypoint;
            Link tempLink;

            // Not deviated if the point is close to any link of the route
            for (int i = this.waypoints.size() - 1; i > 0; --i) {
                startingWaypoint = this.waypoints.get(i);
                directedWaypoint = this.waypoints.get(i - 1);

                // A segment's distance is used only when Link.isPointOnVerticalAreaOfLink accepts
                // the point for that segment; a point accepted by none counts as deviated.
                tempLink = new Link(startingWaypoint, directedWaypoint, true);
                if (Link.isPointOnVerticalAreaOfLink(currentPoint, tempLink)) {
                    double distance = Point.getDistanceFromPointToLink(currentPoint, tempLink);
                    if (distance <= distanceThreshold) {
                        return false;
                    }
                }
            }

            return true;
        }

        return result;
    }

    /**
     * Builds the line through A with the slope of A to B and tests which side of it C lies on,
     * flipping the sign when travel runs toward negative x. Vertical travel gets a tiny x
     * difference of matching sign. Example: going north from A, a C with smaller x yields a
     * positive det, so it is on the left. A and B at the same spot make the slope NaN, and the
     * result is left.
     */
    private boolean isPointOnLeftSide(Point pointA, Point pointB, Point pointC) {
        double xDiff = pointB.getX() - pointA.getX();
        double yDiff = pointB.getY() - pointA.getY();

        if (xDiff == 0 && yDiff > 0) {
            xDiff = 1e-19;
        } else if (xDiff == 0 && yDiff < 0) {
            xDiff = -1e-19;
        }

        int directionType = 1;
        if (xDiff < 0) {
            directionType = -1;
        }

        double s = (yDiff) / (xDiff);   // slope

        // Subject: 수직 평행이동, Method: 대입
        double a = pointA.getX();
        double b = pointA.getY();

        // C's y minus the line's y at C's x; a positive value means above the line before the
        // direction flip.
        double det = (pointC.getY() - pointC.getX() * s + s * a - b);
        det = det * directionType;

        boolean isLeftSide;
        // A zero det, with C exactly on the line, counts as left, which is how getAngle turns
        // straight paths into 0 degrees.
        if (det < 0) {
            isLeftSide = false;
        } else {
            isLeftSide = true;
        }

        return isLeftSide;
    }

    /**
     * The point is copied so that clamping never alters the caller's Point. The order matters:
     * calibration must read the previous start before it is overwritten, and instructions must
     * exist before calculateRouteLength writes their distances.
     */
    public void updateRoute(Point point) {
        Point currentPoint = new Point(point.getId(), point.getX(), point.getY(), point.getZ(), point.getBuildingCode(),
                point.getFloorCode(), point.getAreaCode(), point.getRoadCode(), point.getTag());

        calibratePointWithWalkingSpeed(currentPoint);
        refineWaypoints(currentPoint);
        saveUpdatedStartingPoint();
        calculateRouteInstructions();
        calculateRouteLength();
    }

    /**
     * Limits movement since the last update to speedThreshold. Example: threshold 5, 20 units in 2
     * s gives speed 10 and ratio 0.5, so the point is pulled halfway back toward the stored point.
     * The stored point is waypoints.get(0) after the previous update's refineWaypoints, i.e. the
     * previous start.
     */
    private void calibratePointWithWalkingSpeed(Point targetPoint) {
        // No clamping happens on the first update. When no time has passed, the speed is infinite
        // and the ratio 0, so a moved point snaps to the stored start; zero distance gives NaN,
        // which skips clamping.
        if (this.lastUpdatedStartingPoint != null) {
            double timeDiff = (System.currentTimeMillis() - this.lastUpdateTime) / 1000.0;
            double distance = Point.getEuclideanDistanceOfTwoPoints(this.lastUpdatedStartingPoint, targetPoint);
            double avgSpeed = distance / timeDiff;
            if (avgSpeed > this.speedThreshold) {
                double distanceRatio = this.speedThreshold / avgSpeed;
                targetPoint.setX(this.lastUpdatedStartingPoint.getX() + (targetPoint.getX() - this.lastUpdatedStartingPoint.getX()) * distanceRatio);
                targetPoint.setY(this.lastUpdatedStartingPoint.getY() + (targetPoint.getY() - this.lastUpdatedStartingPoint.getY()) * distanceRatio);
                // Z is interpolated the same way and then rounded to a whole value.
                targetPoint.setZ(Math.round(this.lastUpdatedStartingPoint.getZ() + (targetPoint.getZ() - this.lastUpdatedStartingPoint.getZ()) * distanceRatio));
            }
        }
    }

    /**
     * Finds the closest waypoint or segment, using strict less-than, so earlier items win ties and
     * a waypoint beats its own outgoing segment. Passed waypoints are then dropped along with
     * their instruction and link entries, and the start is marked 10. Example: W0..W4 with the
     * point nearest segment W1-W2 removes W0 and W1, then inserts the projected point in front of
     * W2.
     */
    private void refineWaypoints(Point currentPoint) {
        double minDistance = Double.POSITIVE_INFINITY;
        boolean waypointStarting = true;
        int startingWaypointIndex = -1;
        double distance;
        Link startingLink = null;

        // Find the nearest waypoint or near the link for watching.
        for (int i = 0; i < this.waypoints.size(); ++i) {
            // Check waypoint
            distance = Point.getEuclideanDistanceOfTwoPoints(currentPoint, this.waypoints.get(i));
            if (distance < minDistance) {
                waypointStarting = true;
                minDistance = distance;
                startingWaypointIndex = i;
            }

            if (i != this.waypoints.size() - 1) {
                // Check link, if [i] is not last
                Link tempLink = new Link(this.waypoints.get(i), this.waypoints.get(i + 1), true);

                if (Link.isPointOnVerticalAreaOfLink(currentPoint, tempLink)) {
                    // Check distance to link
                    distance = Point.getDistanceFromPointToLink(currentPoint, tempLink);

                    if (distance < minDistance) {
                        waypointStarting = false;
                        minDistance = distance;
                        startingLink = tempLink;
                    }
                }
            }
        }

        if (waypointStarting) {
            // Each pass removes index 0, so startingWaypointIndex passes drop exactly the
            // waypoints before the nearest one.
            for (int i = 0; i < startingWaypointIndex; ++i) {
                if (this.routeInstructions != null && this.routeInstructions.containsKey(this.waypoints.get(0))) {
                    this.routeInstructions.remove(this.waypoints.get(0));
                }
                if (this.links.containsKey(this.waypoints.get(0))) {
                    this.links.remove(this.waypoints.get(0));
                }
                this.waypoints.remove(0);
            }

            // The index stays -1 only when the list is empty or every distance is NaN, and then no
            // start is marked.
            if (startingWaypointIndex != -1) {
                this.waypoints.get(0).setCategory(10);
            }
        } else {
            // By near the link
            int lastIndex = this.waypoints.indexOf(startingLink.getStartingWaypoint());
            int index2 = this.waypoints.indexOf(startingLink.getDirectedWaypoint());
            if (index2 > lastIndex) {
                lastIndex = index2;
            }

            for (int i = 0; i < lastIndex; ++i) {
                if (this.routeInstructions != null && this.routeInstructions.containsKey(this.waypoints.get(0))) {
                    this.routeInstructions.remove(this.waypoints.get(0));
                }
                if (this.links.containsKey(this.waypoints.get(0))) {
                    this.links.remove(this.waypoints.get(0));
                }
                this.waypoints.remove(0);
            }

            // The returned waypoint becomes the new start and is marked with category 10.
            Waypoint intersectionPoint = RouteService.getIntersectionWayPoint(currentPoint, startingLink);
            intersectionPoint.setCategory(10);
            this.waypoints.add(0, intersectionPoint);
        }

        // Mark the last waypoint as the destination
        this.waypoints.get(this.waypoints.size() - 1).setCategory(20);
    }

    /**
     * Only the call that creates the map builds instructions; every later call just removes keys
     * whose waypoint has left the list, so stored angles and categories are never recomputed. If
     * that first call finds fewer than two waypoints, the map is left empty.
     */
    private void calculateRouteInstructions() {
        boolean routeInstCreationPhase = false;

        if (this.routeInstructions == null) {
            this.routeInstructions = new HashMap<Waypoint, RouteInstruction>();
            routeInstCreationPhase = true;
        }

        if (getWaypoints() == null || getWaypoints().size() < 2) {
            return;
        } else {
            if (routeInstCreationPhase) {
                // First-time Route instruction calculation
                Waypoint current;
                double angle = 0;

                for (int i = 0; i < this.waypoints.size(); ++i) {
                    current = this.waypoints.get(i);

                    // If it is inflection point
                    if (current.getCategory() != 0) {
                        // The start gets distance 0 and the default category.
                        if (i == 0) {
                            // Starting point
                            addRouteInstruction(current, 0, angle, RouteInstruction.CATEGORY_DEFAULT);
                        } else if (i == this.waypoints.size() - 1) {
                            // Destination
                            Waypoint prev = getPrevInflectionWaypointFrom(i);
                            // A straight-line distance to the previous inflection, which
                            // calculateRouteLength later replaces with the path distance.
                            addRouteInstruction(current, Point.getEuclideanDistanceOfTwoPoints(current, prev), angle,
                                    RouteInstruction.CATEGORY_DESTINATION);
                        } else {
                            // General inflection points
                            Waypoint next = this.waypoints.get(i + 1);
                            Waypoint prev = this.waypoints.get(i - 1);
                            Waypoint prevInfWaypoint = getPrevInflectionWaypointFrom(i);
                            // The turn angle uses the immediate neighbours, not the neighbouring
                            // inflections.
                            angle = getAngle(prev, current, next);

                            // The category comes from the link leaving this waypoint, or 0 when no
                            // link is stored for it.
                            Link nextLink = this.links.get(current);
                            int category = 0;
                            if (nextLink != null) {
                                category = nextLink.getCategory();
                            }
                            addRouteInstruction(current, Point.getEuclideanDistanceOfTwoPoints(current, prevInfWaypoint), angle, category);
                        }
                    }
                }

                String routeInsts = "";
                for (Waypoint wi : this.waypoints) {
                    RouteInstruction r = this.routeInstructions.get(wi);
                    if (r != null) {
                        routeInsts += r.toString();
                        routeInsts += " - ";
                    }
                }
            } else {
                // Remove unused route instructions
                Set<Waypoint> routeInstKeySet = this.routeInstructions.keySet();
                // Removal goes through the iterator of the key set view, which removes the map
                // entry without a ConcurrentModificationException.
                for (Iterator<Waypoint> i = routeInstKeySet.iterator(); i.hasNext(); ) {
                    Waypoint w = i.next();
                    if (this.waypoints.contains(w)) {
                        // Exists in current waypoints
                    } else {
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * Sums every segment for the total length and gives each instruction the path distance from
     * the previous instruction's waypoint. Example: segments 3, 4 and 5 with instructions at
     * indexes 2 and 3 give 7 and 5. The start at index 0 keeps its own distance.
     */
    private void calculateRouteLength() {
        double routeLength = 0;
        double localDistance = 0;
        List<Waypoint> waypoints = this.getWaypoints();
        Waypoint wp1, wp2;
        double distance;
        RouteInstruction ri;

        for (int i = 1; i < waypoints.size(); ++i) {
            wp1 = waypoints.get(i);
            wp2 = waypoints.get(i - 1);

            distance = Point.getEuclideanDistanceOfTwoPoints(wp1, wp2);

            // Entire distance
            routeLength += distance;

            // Local distance: waypoint between
            localDistance += distance;
            ri = this.routeInstructions.get(wp1);
            if (ri != null) {
                ri.setDistance(localDistance);
                localDistance = 0;
            }
        }

        this.routeLength = routeLength;
    }

    /**
     * For each instruction, later instructions before the last waypoint are collected while their
     * category matches. A change of Z, or an angle within 15 degrees of straight, extends the run,
     * and any other turn ends it. Each run of two or more is merged into its first instruction.
     */
    private void simplifyRouteInstructions() {
        for (int i = 0; i < this.waypoints.size() - 1; ++i) {
            Waypoint simplifyStartingWaypoint = this.waypoints.get(i);
            RouteInstruction simplifyStartingRouteInst = this.routeInstructions.get(simplifyStartingWaypoint);
            if (simplifyStartingRouteInst != null) {
                List<RouteInstruction> simplifyingTargetRouteInstList = null;

                RouteInstruction lastTargetRouteInst = simplifyStartingRouteInst;
                for (int j = i + 1; j < this.waypoints.size() - 1; ++j) {
                    RouteInstruction ri = this.routeInstructions.get(this.waypoints.get(j));
                    if (ri != null) {
                        if (lastTargetRouteInst.getCategory() != ri.getCategory()) {
                            break;
                        } else if (lastTargetRouteInst.getWaypoint().getZ() != ri.getWaypoint().getZ()) {
                            if (simplifyingTargetRouteInstList == null) {
                                simplifyingTargetRouteInstList = new LinkedList<RouteInstruction>();
                            }

                            simplifyingTargetRouteInstList.add(ri);
                            lastTargetRouteInst = ri;
                        } else if (ri.getAngle() + STRAIGHT_DEGREE_THRESHOLD >= 360 || ri.getAngle() <= STRAIGHT_DEGREE_THRESHOLD) {
                            if (simplifyingTargetRouteInstList == null) {
                                simplifyingTargetRouteInstList = new LinkedList<RouteInstruction>();
                            }

                            simplifyingTargetRouteInstList.add(ri);
                            lastTargetRouteInst = ri;
                        } else {
                            break;
                        }
                    }
                }

                if (simplifyingTargetRouteInstList != null) {
                    simplifyingTargetRouteInstList.add(0, simplifyStartingRouteInst);
                    simplifyRouteInstList(simplifyingTargetRouteInstList);
                }
            }
        }
    }

    /**
     * Erase RouteInstruction list except the first one, where recognized as simple moving.
     *
     * @param simplifyingTargetRouteInstList
     */
    private void simplifyRouteInstList(List<RouteInstruction> simplifyingTargetRouteInstList) {
        // The list holds at least two entries; the first instruction takes the last one's next
        // waypoint, and the others are removed from the map.
        RouteInstruction firstRouteInst = simplifyingTargetRouteInstList.get(0);
        RouteInstruction lastRouteInst = simplifyingTargetRouteInstList.get(simplifyingTargetRouteInstList.size() - 1);

        firstRouteInst.setNextWaypoint(lastRouteInst.getNextWaypoint());
        for (int i = 1; i < simplifyingTargetRouteInstList.size(); ++i) {
            this.routeInstructions.remove(simplifyingTargetRouteInstList.get(i).getWaypoint());
        }
    }

    /**
     * Stores the current time and the first waypoint as the last updated starting point.
     */
    private void saveUpdatedStartingPoint() {
        // Runs after refineWaypoints, so the stored start is the refined one, possibly an inserted
        // projection point.
        this.lastUpdateTime = System.currentTimeMillis();
        this.lastUpdatedStartingPoint = this.waypoints.get(0);
    }

    @Override
    public String toString() {
        String str = "";

        for (Waypoint w : this.waypoints) {
            str += w.toString() + "-";
        }

        // The trailing dash is cut off, so at least one waypoint must exist.
        return str.substring(0, str.length() - 1);
    }


}
