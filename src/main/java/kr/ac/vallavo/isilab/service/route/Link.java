/*
 * Represents a one-way or two-way edge between two waypoints. Its category selects a cost
 * multiplier from a table shared by all links, and the route finder multiplies that by the link's
 * Euclidean length to get its cost. Links are compared by the identity of their end waypoints. A
 * static helper tests whether a point lies in the strip beside a link.
 */
package kr.ac.vallavo.isilab.service.route;

import java.util.HashMap;
import java.util.Map;

import kr.ac.vallavo.isilab.localization.Point;

public class Link {
    public static final int CATEGORY_BETWEEN_ELEVATORS = 100;
    public static final int CATEGORY_BETWEEN_ESCALATORS = 200;
    public static final int CATEGORY_BETWEEN_STAIRS = 300;
    public static final int CATEGORY_CYCLE = 30;
    public static final int CATEGORY_DEFAULT = 0;
    public static final int CATEGORY_INSIDE_STORE = 20;
    public static final int CATEGORY_NARROW = 10;
    public static final int CATEGORY_PARKING_AREA_ROAD = 40;
    /**
     * This table is static and is filled by the constructor, so getLinkWeightOf needs at least one
     * Link to have been built.
     */
    private static Map<Integer, Float> linkWeights;
    private int category;
    private Waypoint directedWaypoint;
    private Waypoint startingWaypoint;
    private String tag;
    public boolean isBidirectional;

    public Link(Waypoint startingWaypoint, Waypoint directedWaypoint, boolean isBidirectional) {
        this(startingWaypoint, directedWaypoint, isBidirectional, 0);
    }

    public Link(Waypoint startingWaypoint, Waypoint directedWaypoint, boolean isBidirectional, int category) {
        setStartingWaypoint(startingWaypoint);
        setDirectedWaypoint(directedWaypoint);
        this.isBidirectional = isBidirectional;
        setCategory(category);
        initializeLinkWeights();
    }

    /**
     * Every construction writes the same eight entries again, and only the first one creates the
     * map. For example, a stairs link 3 units long costs 8 × 3 = 24, while an escalator link of
     * the same length costs 3.
     */
    private void initializeLinkWeights() {
        if (linkWeights == null) {
            linkWeights = new HashMap<>();
        }
        linkWeights.put(Integer.valueOf(0), Float.valueOf(1.0f));
        linkWeights.put(Integer.valueOf(10), Float.valueOf(2.0f));
        linkWeights.put(Integer.valueOf(40), Float.valueOf(2.0f));
        linkWeights.put(Integer.valueOf(20), Float.valueOf(2.0f));
        linkWeights.put(Integer.valueOf(30), Float.valueOf(1.0f));
        linkWeights.put(Integer.valueOf(CATEGORY_BETWEEN_ELEVATORS), Float.valueOf(4.0f));
        linkWeights.put(Integer.valueOf(200), Float.valueOf(1.0f));
        linkWeights.put(Integer.valueOf(300), Float.valueOf(8.0f));
    }

    public static float getLinkWeightOf(int category) {
        if (linkWeights.containsKey(Integer.valueOf(category))) {
            return linkWeights.get(Integer.valueOf(category)).floatValue();
        }
        // Unknown categories fall back to the category 0 multiplier, 1.0.
        return linkWeights.get(Integer.valueOf(0)).floatValue();
    }

    public void setDirectedWaypoint(Waypoint directedWaypoint) {
        this.directedWaypoint = directedWaypoint;
    }

    public Waypoint getDirectedWaypoint() {
        return this.directedWaypoint;
    }

    /**
     * Always returns 1.0 whatever the category; route costs come from getLinkWeightOf instead.
     */
    public float getWeight() {
        return 1.0f;
    }

    public void setStartingWaypoint(Waypoint startingWaypoint) {
        this.startingWaypoint = startingWaypoint;
    }

    public Waypoint getStartingWaypoint() {
        return this.startingWaypoint;
    }

    @Override
    public boolean equals(Object obj) {
        // Waypoints are compared with ==, so only the same objects match. A two-way link matches
        // the other link in either orientation, for example B:a-b equals a link from b to a. A
        // one-way link matches only the same order. The other link's own flag is never read.
        Link l = (Link) obj;
        if (this.isBidirectional) {
            if ((l.getStartingWaypoint() != this.startingWaypoint || l.getDirectedWaypoint() != this.directedWaypoint) && (l.getStartingWaypoint() != this.directedWaypoint || l.getDirectedWaypoint() != this.startingWaypoint)) {
                return false;
            }
            return true;
        } else if (l.getStartingWaypoint() == this.startingWaypoint && l.getDirectedWaypoint() == this.directedWaypoint) {
            return true;
        } else {
            return false;
        }
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        String LinkInfo = "";
        if (this.isBidirectional) {
            LinkInfo = LinkInfo + "B";
        } else {
            LinkInfo = LinkInfo + "U";
        }
        return LinkInfo + ":" + this.startingWaypoint + "-" + this.directedWaypoint;
    }

    /*
     * Checks whether p lies on the same floor as the link and between the two
     * lines perpendicular to the link through its end points.
     */
    public static boolean isPointOnVerticalAreaOfLink(Point p, Link link) {
        Point p1 = link.getStartingWaypoint();
        Point p2 = link.getDirectedWaypoint();
        if (p.getZ() != p1.getZ() || p.getZ() != p2.getZ()) {
            return false;
        }
        // A vertical link gives an infinite slope and a horizontal one gives zero. These are
        // swapped for very large or very small finite values so the divisions below stay finite.
        double slope = (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
        // avoid infinite or zero slopes when building the perpendicular lines
        if (slope == Double.POSITIVE_INFINITY) {
            slope = 1E20;
        } else if (slope == Double.NEGATIVE_INFINITY) {
            slope = -1E20;
        } else if (slope == 0.0) {
            slope = 1e-20;
        }
        // perpendicular lines: A*x + B*y + C = 0
        double A = 1.0 / slope;
        double B = 1.0;
        double p1C = -1.0 * p1.getX() / slope - p1.getY();
        double p2C = -1.0 * p2.getX() / slope - p2.getY();
        double D = 1.0;
        // Both lines have slope -1/slope, which makes them perpendicular to the link, and p1C and
        // p2C place them through p1 and p2. Putting p into each equation gives its signed side,
        // and the product is zero or negative only when p lies on or between the lines. For
        // example, p1=(0,0) and p2=(2,0) give A=1e20, p1C=0 and p2C=-2e20. Then p=(1,5) yields
        // about 1e20 and -1e20, so the result is true, while p=(3,0) yields two positive values,
        // so it is false.
        D *= p.getX() * A + p.getY() * B + p1C;
        return D * (p.getX() * A + p.getY() * B + p2C) <= 0.0;
    }
}
