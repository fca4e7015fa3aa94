/*
 * Map pin for one course point: it holds its Course and has an empty title and snippet.
 */
package kr.co.telviren.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import kr.co.telviren.model.Course;

/** 코스 게시글의 코스 지점 핀 */
public class CourseOverlayItem extends OverlayItem {
	private Course course;

	public CourseOverlayItem(GeoPoint point, Course course) {
		super(point, "", "");
		this.course = course;
	}
}
