package kr.co.telviren.map;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * 핀을 탭하면 그 위에 말풍선(BalloonOverlayView)을 띄우는 오버레이.
 * 말풍선은 MapView 의 자식 뷰로 아이템 위치에 붙고, 말풍선을 탭하면 onBalloonTap 이 불린다.
 * 하위 클래스는 createBalloonOverlayView 로 말풍선 종류를, onBalloonTap 으로 탭 동작을 정한다.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	protected MapView mapView;
	private BalloonOverlayView<Item> balloonView;
	private int viewOffset;
	private int currentFocusedIndex;
	private Item currentFocusedItem;

	/**
	 * @param defaultMarker 기본 마커. 높이가 말풍선 아래 여백이 된다.
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		viewOffset = defaultMarker.getIntrinsicHeight();
	}

	/** 말풍선 아래 여백(px) */
	public int getBalloonBottomOffset() {
		return viewOffset;
	}

	/** 말풍선을 탭했을 때. 처리했으면 true */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	/** 말풍선 뷰를 만든다. 하위 클래스가 자기 말풍선으로 바꾼다. */
	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(mapView.getContext(), getBalloonBottomOffset());
	}

	/** 아이템을 탭하면 그 위에 말풍선을 띄운다. */
	@Override
	protected boolean onTap(int index) {
		currentFocusedIndex = index;
		currentFocusedItem = getItem(index);
		setLastFocusedIndex(index);
		showBalloon();
		return true;
	}

	/** 말풍선을 숨긴다. */
	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
		currentFocusedItem = null;
	}

	private void showBalloon() {
		// 말풍선 뷰는 한 번만 만들어 지도에 붙이고, 이후에는 내용과 위치만 바꾼다.
		boolean isRecycled = true;
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			balloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(currentFocusedIndex, currentFocusedItem);
				}
			});
			isRecycled = false;
		}

		balloonView.setData(currentFocusedItem);

		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, currentFocusedItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		params.mode = MapView.LayoutParams.MODE_MAP;
		balloonView.setVisibility(View.VISIBLE);

		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			mapView.addView(balloonView, params);
		}
	}
}
