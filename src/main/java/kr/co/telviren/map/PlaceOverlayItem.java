/*
 * Map pin for a place. A single-place pin takes the place name as title and the phone number as
 * snippet. A cluster pin has only a point, and the pins it groups are held in clusteredItemList.
 */
package kr.co.telviren.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.List;

import kr.co.telviren.model.Place;

/** 지도 위 장소 핀 */
public class PlaceOverlayItem extends OverlayItem {
	private boolean isClustered = false;
	/**
	 * Stays null until setClusteredItemList is called. getPlace returns null for pins built with
	 * the point-only constructor.
	 */
	private List<PlaceOverlayItem> clusteredItemList = null;
	private Place place;

	/** 클러스터 아이템용: 제목, 설명, 장소가 없다. */
	public PlaceOverlayItem(GeoPoint point) {
		super(point, "", "");
	}

	/** 제목은 장소 이름, 설명은 전화번호 */
	public PlaceOverlayItem(GeoPoint point, Place place) {
		// place must be non-null, or this line throws NullPointerException.
		super(point, place.getPlaceName(), place.getTel());
		this.place = place;
	}

	public Place getPlace() {
		return place;
	}

	public boolean isClustered() {
		return isClustered;
	}

	public void setClustered(boolean isClustered) {
		this.isClustered = isClustered;
	}

	public List<PlaceOverlayItem> getClusteredItemList() {
		return clusteredItemList;
	}

	public void setClusteredItemList(List<PlaceOverlayItem> clusteredItemList) {
		this.clusteredItemList = clusteredItemList;
	}
}
