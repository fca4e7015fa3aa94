package kr.ac.vallavo.isilab.service.route;

import kr.ac.vallavo.isilab.localization.Point;

/** 경로 그래프의 노드. 맵 키로 쓰이므로 객체 동일성으로 비교한다 */
public class Waypoint extends Point {
	private int category;
	private String placeCode;

	public Waypoint() {
	}

	public Waypoint(int id) {
		setId(id);
	}

	public void setCoordinate(double x, double y, double z) {
		setX(x);
		setY(y);
		setZ(z);
	}

	/** 0 은 일반 노드, 그 외는 경로 안내 지점 (출발 10, 도착 20) */
	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getPlaceCode() {
		return placeCode;
	}

	public void setPlaceCode(String placeCode) {
		this.placeCode = placeCode;
	}
}
