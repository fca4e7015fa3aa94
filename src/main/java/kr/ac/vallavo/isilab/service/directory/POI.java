/*
 * POI parses one semicolon-separated line into the Point fields plus a category, place code and
 * name, with an optional trailing tag. distanceFromLocation is never set by the parser; callers
 * fill it in later through the setter.
 */
package kr.ac.vallavo.isilab.service.directory;

import kr.ac.vallavo.isilab.localization.Point;

/** 관심 지점 (poi.dat 한 줄) */
public class POI extends Point {
	private int category;
	private String placeCode = "";
	private String name = "";
	private double distanceFromLocation;

	/**
	 * 줄 형식: id;x;y;z;건물;층;구역;도로;분류;placeCode;이름[;tag]
	 * 필드가 모자라는 줄(빈 줄 포함)은 빈 POI 가 된다.
	 */
	public POI(String line) {
		// The limit of -1 keeps trailing empty fields. So "…;name;" yields 12 parts, and the tag
		// becomes "" rather than staying null.
		String[] parts = line.split(";", -1);
		// A short line returns with id and coordinates at 0, category 0, placeCode and name "",
		// and the Point codes null.
		if (parts.length < 11) {
			return;
		}
		// Integer.parseInt rejects surrounding spaces, hence the trim. A non-numeric field throws
		// NumberFormatException out of the constructor.
		setId(Integer.parseInt(parts[0].trim()));
		setX(Double.parseDouble(parts[1]));
		setY(Double.parseDouble(parts[2]));
		setZ(Double.parseDouble(parts[3]));
		setBuildingCode(parts[4]);
		setFloorCode(parts[5]);
		setAreaCode(parts[6]);
		setRoadCode(parts[7]);
		category = Integer.parseInt(parts[8].trim());
		placeCode = parts[9];
		name = parts[10];
		if (parts.length > 11) {
			setTag(parts[11]);
		}
	}

	public int getCategory() {
		return category;
	}

	public String getPlaceCode() {
		return placeCode;
	}

	public String getName() {
		return name;
	}

	public double getDistanceFromLocation() {
		return distanceFromLocation;
	}

	public void setDistanceFromLocation(double distanceFromLocation) {
		this.distanceFromLocation = distanceFromLocation;
	}
}
