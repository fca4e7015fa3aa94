/*
 * A map marker for a single bus stop, or for a cluster of overlapping stops. A single-stop item
 * carries a Bus, whose stop name and stop ID become its title and snippet. A cluster item is built
 * from a point alone, flagged as clustered, and holds the list of member items it stands for.
 */
package kr.co.telviren.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.List;

import kr.co.telviren.model.Bus;

public class BusOverlayItem extends OverlayItem {

	private static final String TAG = "BusOverlayItem";
	private boolean isClustered = false;
	private List<BusOverlayItem> clusteredItemList = null;
	private Bus bus;

	/**
	 * Cluster constructor: title and snippet are empty and no Bus is set, so getBus() returns
	 * null.
	 */
	public BusOverlayItem(GeoPoint point) {
		super(point, "", "");
		isClustered = false;
		clusteredItemList = null;
	}

	public BusOverlayItem(GeoPoint point, Bus bus) {
		super(point, bus.getStNm(), bus.getStId());
		this.bus = bus;
	}

	public Bus getBus() {
		return bus;
	}

	public void setBus(Bus bus) {
		this.bus = bus;
	}

	public boolean isClustered() {
		return isClustered;
	}

	public void setClustered(boolean isClustered) {
		this.isClustered = isClustered;
	}

	public List<BusOverlayItem> getClusteredItemList() {
		return clusteredItemList;
	}

	public void setClusteredItemList(List<BusOverlayItem> clusteredItemList) {
		this.clusteredItemList = clusteredItemList;
	}

	@Override
	public String toString() {
		return "BusOverlayItem [isClustered=" + isClustered + ", clusteredItemList=" + clusteredItemList + ", bus="
				+ (bus == null ? null : bus.getArsId()) + "]";
	}
}
