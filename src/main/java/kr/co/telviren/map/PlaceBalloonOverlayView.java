/*
 * Fills the balloon shown for a tapped place marker. setupView inflates place_balloon into the
 * parent and keeps its title, snippet, distance and image views. setBalloonData then fills them
 * from the item's title and snippet and from its Place, and hands the image URL and image view to
 * BitmapDownloaderTask.
 */
package kr.co.telviren.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import kr.co.telviren.R;
import kr.co.telviren.model.Place;
import kr.co.telviren.util.BitmapDownloaderTask;

public class PlaceBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<PlaceOverlayItem> {
	TextView tvPlaceName;
	TextView tvTel;
	TextView tvDistance;
	ImageView ivImage;

	public PlaceBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}

	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.place_balloon, parent);

		tvPlaceName = (TextView) v.findViewById(R.id.balloon_item_title);
		tvTel = (TextView) v.findViewById(R.id.balloon_item_snippet);
		tvDistance = (TextView) v.findViewById(R.id.place_balloon_tv_distance);
		ivImage = (ImageView) v.findViewById(R.id.place_balloon_iv_image);
	}

	@Override
	protected void setBalloonData(PlaceOverlayItem item, ViewGroup parent) {
		Place p = item.getPlace();
		tvPlaceName.setText(item.getTitle());
		tvTel.setText(item.getSnippet());
		// The distance is shown as the raw value with an "m" suffix, so 350 becomes "350m".
		tvDistance.setText(p.getDistance() + "m");
		BitmapDownloaderTask.download(p.getImgURL(), ivImage, true);
	}
}
