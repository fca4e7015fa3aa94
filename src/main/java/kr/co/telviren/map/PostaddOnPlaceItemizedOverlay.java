/*
 * Shows candidate places as markers and lets the user confirm one as a location. The items list
 * backs size() and createItem() directly, so each change calls populate(). Tapping a marker asks
 * for confirmation, and on yes the place's position in degrees and its numeric ID go to the
 * hosting MapSetLocationActivity.
 */
package kr.co.telviren.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import kr.co.telviren.R;
import kr.co.telviren.layout.MapSetLocationActivity;
import kr.co.telviren.model.Place;
import kr.co.telviren.util.L;

public class PostaddOnPlaceItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<PlaceOverlayItem>{
	
	private ArrayList<PlaceOverlayItem> items = new ArrayList<PlaceOverlayItem>();
	
	private Context mContext;
	private View view;
	private Place place;
	private int currentFocussedIndex;
	private int checkHit = 0;
	
	private boolean isDrawable = false;

	public PostaddOnPlaceItemizedOverlay(Drawable defaultMarker,
			MapView mapView) {
		super(boundCenterBottom(defaultMarker), mapView);
		mContext = mapView.getContext();
		view = (View) mapView.getParent();
		populate();

	}

	@Override
	protected PlaceOverlayItem createItem(int i) {

		// Indexes map one to one onto items, with no clustering.
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
	
	public void addOverlay(PlaceOverlayItem overlay) {
	    items.add(overlay);
	    place = overlay.getPlace();
	    populate();
	}

	@Override
	protected boolean onTap(int index1) {
		// Copied into a final local so the dialog listener can read it after onTap() has returned.
		final int i = index1;

		L.p("postAdd", items.get(index1).getPlace().getPlaceID());
		
		// The choice is made in the dialog, and the base onTap() is not called.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setMessage(R.string.set_location_confirm);
		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					// The context must be a MapSetLocationActivity. Integer.parseInt() throws
					// NumberFormatException unless the place ID is a plain integer.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result is sent in degrees: latitudeE6 37566500 becomes 37.5665, with the place's ID.
						((MapSetLocationActivity) mContext).setAddPlace(items.get(i).getPoint().getLatitudeE6()/1E6,
								items.get(i).getPoint().getLongitudeE6()/1E6, Integer.parseInt(items.get(i).getPlace().getPlaceID()));

						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		dialog.show();

		// Returning true marks every tap as handled by this overlay.
		return true;
	}

	@Override
	public void hideBalloon() {
		isDrawable = false;
		
		super.hideBalloon();
	}

	@Override
	public PlaceOverlayItem getFocus() {
		// Narrows the base's focus to PlaceOverlayItem; createItem() only returns
		// PlaceOverlayItem, so the cast holds.
		return (PlaceOverlayItem) super.getFocus();
	}

	public void removeItem(PlaceOverlayItem item) {
        items.remove(item);
        // The focused index is reset before populate() so it cannot point past a shorter list.
        setLastFocusedIndex(-1);
        populate();
    }
	
	public void addItem(PlaceOverlayItem item) {
        items.add(item);
        setLastFocusedIndex(-1);
        populate();
    }
	
	public void addItem(PlaceOverlayItem item, Drawable drawable) {
        if (drawable != null) {
            item.setMarker(boundCenterBottom(drawable));
        }
        this.addItem(item);
    }
	
	public boolean hasPostWithPostID(String placeID) {
		if (items == null || items.size()<= 0){
			return false;
		}
		
		boolean exist = false;
		
		// Compares place IDs, scanning every item and skipping those without a place.
		for(PlaceOverlayItem item: items) {
			if (item.getPlace() != null) {
				if (item.getPlace().getPlaceID().equals(placeID)){
					exist = true;
				}
			}
		}
		
		return exist;
	}
}
