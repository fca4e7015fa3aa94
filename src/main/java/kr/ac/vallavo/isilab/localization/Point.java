/*
 * Point holds an indoor coordinate with an id, four optional location codes and a tag. It also
 * gives static distance helpers that work on any Point subclass, such as Waypoint or POI.
 * getDistanceFromPointToLink reuses the 2D helper and treats a link as the segment from its
 * starting waypoint to its directed waypoint.
 */
package kr.ac.vallavo.isilab.localization;

import kr.ac.vallavo.isilab.service.route.Link;
import kr.ac.vallavo.isilab.service.route.Waypoint;

/** 실내 좌표 (x, y, 층 z) 와 건물/층/구역/도로 코드 */
public class Point {
	protected int id;
	private double x;
	private double y;
	private double z;
	private String buildingCode;
	private String floorCode;
	private String areaCode;
	private String roadCode;
	private String tag;

	/**
	 * The no-argument form leaves id and all coordinates at 0 and every code and the tag null.
	 */
	public Point() {
	}

	public Point(int id, double x, double y, double z, String buildingCode, String floorCode,
			String areaCode, String roadCode, String tag) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.buildingCode = buildingCode;
		this.floorCode = floorCode;
		this.areaCode = areaCode;
		this.roadCode = roadCode;
		this.tag = tag;
	}

	/** 두 점 사이의 3차원 거리 (층이 다르면 z 차이도 더함) */
	public static double getEuclideanDistanceOfTwoPoints(Point p1, Point p2) {
		double dx = p1.getX() - p2.getX();
		double dy = p1.getY() - p2.getY();
		double dz = p1.getZ() - p2.getZ();
		// z is mixed in with the same weight as x and y. For example, (0,0,0) and (3,4,12) give
		// sqrt(9+16+144) = 13.
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** 두 점 사이의 평면 거리 */
	public static double get2DEuclideanDistanceOfTwoPoints(Point p1, Point p2) {
		double dx = p1.getX() - p2.getX();
		double dy = p1.getY() - p2.getY();
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** 점에서 링크 선분까지의 평면 거리 (선분 밖이면 가까운 끝점까지) */
	public static double getDistanceFromPointToLink(Point p, Link link) {
		Waypoint s = link.getStartingWaypoint();
		Waypoint e = link.getDirectedWaypoint();
		double len = get2DEuclideanDistanceOfTwoPoints(s, e);
		if (len == 0) {
			return get2DEuclideanDistanceOfTwoPoints(p, s);
		}
		// projection is the dot product of (p−s) and (e−s) divided by len, which is the signed
		// distance of p's foot point from s along the segment. For s=(0,0), e=(10,0) and p=(4,3),
		// projection = 40/10 = 4. That lies inside 0..10, so the perpendicular branch is used.
		double projection = ((p.getX() - s.getX()) * (e.getX() - s.getX()) + (p.getY() - s.getY()) * (e.getY() - s.getY())) / len;
		// A foot point before s clamps to s. For p=(-2,3), projection = -2, and the result is
		// sqrt(4+9) ≈ 3.61.
		if (projection <= 0) {
			return get2DEuclideanDistanceOfTwoPoints(p, s);
		} else if (projection >= len) {
			// A foot point past e clamps to e, so the result is never smaller than the true
			// segment distance.
			return get2DEuclideanDistanceOfTwoPoints(p, e);
		}
		// The magnitude of the 2D cross product divided by len gives the perpendicular distance.
		// With the example above, |3·10 − 4·0| / 10 = 3.
		return Math.abs((p.getY() - s.getY()) * (e.getX() - s.getX()) - (p.getX() - s.getX()) * (e.getY() - s.getY())) / len;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public String getBuildingCode() {
		return buildingCode;
	}

	public void setBuildingCode(String buildingCode) {
		this.buildingCode = buildingCode;
	}

	public String getFloorCode() {
		return floorCode;
	}

	public void setFloorCode(String floorCode) {
		this.floorCode = floorCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getRoadCode() {
		return roadCode;
	}

	public void setRoadCode(String roadCode) {
		this.roadCode = roadCode;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		// Only the id and the three coordinates are printed. The codes and the tag are left out.
		return id + "(" + x + "," + y + "," + z + ")";
	}
}
