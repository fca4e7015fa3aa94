/*
 * Fills the balloon shown for a tapped bus-stop marker. setupView inflates bus_balloon_overlay
 * into the parent and keeps its title view, and setBalloonData later writes the item's title
 * there, so setupView must have run first.
 */
package kr.co.telviren.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import kr.co.telviren.R;

public class BusBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<BusOverlayItem> {
	TextView tvStationName;

	public BusBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}

	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.bus_balloon_overlay, parent);
		tvStationName = (TextView) v.findViewById(R.id.balloon_item_title);
	}

	@Override
	protected void setBalloonData(BusOverlayItem item, ViewGroup parent) {
		item.getBus();
		// For items built from a Bus, the title is the stop name taken from getStNm().
		tvStationName.setText(item.getTitle());
	}
}
