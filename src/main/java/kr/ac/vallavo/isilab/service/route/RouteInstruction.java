package kr.ac.vallavo.isilab.service.route;

/**
 * {@link RouteInstruction} are the instructions whose elements contain
 * distance, direction, and way.
 */
public class RouteInstruction {
	// Category constants
	public static final int CATEGORY_DEFAULT = 0;
	/**
	 * Route copies a link's category into its instructions, so the elevator, escalator and stair
	 * values are read against link categories.
	 */
	public static final int CATEGORY_DESTINATION = 1000;
	public static final int CATEGORY_ELEVATORS = 100;
	public static final int CATEGORY_ESCALATORS = 200;
	public static final int CATEGORY_STAIRS = 300;
	
	// Attributes
	private Waypoint waypoint;			// Current waypoint
	/**
	 * Null when no inflection waypoint follows.
	 */
	private Waypoint nextWaypoint;		// Next waypoint which is inflection waypoint
	private double distance;			// Distance from the previous inflection waypoint
	/**
	 * Degrees clockwise from straight ahead: 0 straight, 90 right, 270 left.
	 */
	private double angle;				// Angle between before waypoint and the next waypoint, based on here
	private int category;				// Link's category
	
	/**
	 * Constructor using route information.
	 * @param distance Distance from current <code>waypoint</code> to the previous one which is an inflection waypoint.
	 * @param angle
	 * @param category
	 */
	public RouteInstruction(Waypoint waypoint, Waypoint nextWaypoint, double distance, double angle, int category) {
		this.waypoint = waypoint;
		this.nextWaypoint = nextWaypoint;
		this.distance = distance;
		this.angle = angle;
		this.category = category;
	}
		
	public Waypoint getNextWaypoint() {
		return nextWaypoint;
	}

	// Mutators
	void setNextWaypoint(Waypoint nextWaypoint) {
		this.nextWaypoint = nextWaypoint;
	}
	
	void setDistance(double distance) {
		this.distance = distance;
	}
	
	// Access functions
	/**
	 * @return [0, 360) degree between the before point and next point
	 */
	public double getAngle() {
		return this.angle;
	}
	
	/**
	 * @return Distance from previous <code>waypoint</code> to current.
	 */
	public double getDistance() {
		return this.distance;
	}
	
	/**
	 * @return <code>Link</code>'s category where is the instruction applied.
	 */
	public int getCategory() {
		return this.category;
	}
	
	/**
	 * @return This instance's inflection waypoint
	 */
	public Waypoint getWaypoint() {
		return this.waypoint;
	}

	/**
	 * Thirty-degree buckets centred on clock hours, e.g. 100 falls in 75 to 105, the 3 o'clock
	 * right turn. 165 to 195 gets its own label instead of 6 o'clock. Below 15, from 345 on,
	 * negatives, 360 and above, and NaN all fall through to the straight label.
	 */
	public static String angleToClockDirection(double angle) {
		final String straight = "직진";
		final String left = "좌회전";
		final String right = "우회전";

		String clockDirection = "";

		if (angle >= 15 && angle < 45) {
			clockDirection = "1시 방향 " + right;
		} else if (angle >= 45 && angle < 75) {
			clockDirection = "2시 방향 " + right;
		} else if (angle >= 75 && angle < 105) {
			clockDirection = "3시 방향 " + right;
		} else if (angle >= 105 && angle < 135) {
			clockDirection = "4시 방향 " + right;
		} else if (angle >= 135 && angle < 165) {
			clockDirection = "5시 방향 " + right;
		} else if (angle >= 165 && angle < 195) {
			clockDirection = "후진";
		} else if (angle >= 195 && angle < 225) {
			clockDirection = "7시 방향 " + left;
		} else if (angle >= 225 && angle < 255) {
			clockDirection = "8시 방향 " + left;
		} else if (angle >= 255 && angle < 285) {
			clockDirection = "9시 방향 " + left;
		} else if (angle >= 285 && angle < 315) {
			clockDirection = "10시 방향 " + left;
		} else if (angle >= 315 && angle < 345) {
			clockDirection = "11시 방향 " + left;
		} else {
			clockDirection = straight;
		}
		
		return clockDirection;
	}
	
	/**
	 * Same buckets as angleToClockDirection, with short labels.
	 */
	public static String angleToSimpleClockDirection(double angle) {
		final String straight = "직진";
		final String left = "좌";
		final String right = "우";

		String clockDirection = "";

		if (angle >= 15 && angle < 45) {
			clockDirection = "1" + right;
		} else if (angle >= 45 && angle < 75) {
			clockDirection = "2" + right;
		} else if (angle >= 75 && angle < 105) {
			clockDirection = "3" + right;
		} else if (angle >= 105 && angle < 135) {
			clockDirection = "4" + right;
		} else if (angle >= 135 && angle < 165) {
			clockDirection = "5" + right;
		} else if (angle >= 165 && angle < 195) {
			clockDirection = "후진";
		} else if (angle >= 195 && angle < 225) {
			clockDirection = "7" + left;
		} else if (angle >= 225 && angle < 255) {
			clockDirection = "8" + left;
		} else if (angle >= 255 && angle < 285) {
			clockDirection = "9" + left;
		} else if (angle >= 285 && angle < 315) {
			clockDirection = "10" + left;
		} else if (angle >= 315 && angle < 345) {
			clockDirection = "11" + left;
		} else {
			clockDirection = straight;
		}
		
		return clockDirection;
	}

	@Override
	public String toString() {
		String str = "";
		
		// nextWaypoint may be null and then prints as "null".
		str += "[" + this.waypoint.toString() + ": (" + this.distance + ", " + this.angle + ", " + this.category + ", " + this.nextWaypoint + ")"
				+ "]";
		
		return str;
	}
	
}
