/**
 * Stand-in for the Google Maps v1 add-on's MapView (not served): no tiles are drawn. It keeps a centre
 * and a zoom level, projects GeoPoints to pixels (Web Mercator, 256-pixel tiles), draws its overlays in
 * list order, pans on drag and zooms on pinch, hands taps (a press released within the long-press
 * timeout without moving) to the overlays, top one first, and places child views at GeoPoints
 * (MapView.LayoutParams).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int TILE_SIZE = 256;
	private static final int MIN_ZOOM_LEVEL = 1;
	private static final int MAX_ZOOM_LEVEL = 21;
	private static final double MAX_LATITUDE = 85.05112878;
	private static final int BACKGROUND_COLOR = Color.rgb(232, 228, 216);

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			double world = worldSize(zoomLevel);
			int x = (int) Math.round(toWorldX(in.getLongitudeE6() / 1E6, world) - toWorldX(centerLongitude, world) + getWidth() / 2.0);
			int y = (int) Math.round(toWorldY(in.getLatitudeE6() / 1E6, world) - toWorldY(centerLatitude, world) + getHeight() / 2.0);
			if (out == null) {
				out = new Point();
			}
			out.set(x, y);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double world = worldSize(zoomLevel);
			double wx = toWorldX(centerLongitude, world) + x - getWidth() / 2.0;
			double wy = toWorldY(centerLatitude, world) + y - getHeight() / 2.0;
			return new GeoPoint((int) Math.round(toLatitude(wy, world) * 1E6), (int) Math.round(toLongitude(wx, world) * 1E6));
		}
	};

	// 지도 상태 (도 단위)
	private double centerLatitude;
	private double centerLongitude;
	private int zoomLevel = MIN_ZOOM_LEVEL;
	// 크기가 정해지기 전에 받은 zoomToSpan
	private int pendingLatSpanE6 = -1;
	private int pendingLonSpanE6 = -1;

	// 터치 상태
	private int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private boolean tapPossible;
	private float pinchSpan;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The API key is ignored in this stub; the Maps add-on's MapView uses it to get its map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * The Maps add-on's MapView shows its built-in zoom buttons when this is true; this stub
	 * ignores the flag.
	 */
	public void setBuiltInZoomControls(boolean on) {
		// 줌 버튼은 그리지 않는다.
	}

	/**
	 * The Maps add-on's MapView shows satellite imagery when this is true; here the flag is
	 * dropped.
	 */
	public void setSatellite(boolean on) {
		// 타일을 그리지 않으므로 위성 모드도 없다.
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint((int) Math.round(centerLatitude * 1E6), (int) Math.round(centerLongitude * 1E6));
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	/** 화면 위쪽 끝과 아래쪽 끝의 위도 차이 (E6) */
	public int getLatitudeSpan() {
		return latitudeSpan(zoomLevel);
	}

	/** 화면 왼쪽 끝과 오른쪽 끝의 경도 차이 (E6) */
	public int getLongitudeSpan() {
		return longitudeSpan(zoomLevel);
	}

	// ---- MapController 가 쓰는 상태 변경 ----

	void setCenter(GeoPoint point) {
		setCenterDegrees(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}

	int setZoom(int level) {
		zoomLevel = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, level));
		onMapMoved();
		return zoomLevel;
	}

	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (getWidth() == 0 || getHeight() == 0) {
			// 크기가 정해지면 onSizeChanged 에서 맞춘다.
			pendingLatSpanE6 = latSpanE6;
			pendingLonSpanE6 = lonSpanE6;
			return;
		}
		int level = MAX_ZOOM_LEVEL;
		while (level > MIN_ZOOM_LEVEL && (latitudeSpan(level) < latSpanE6 || longitudeSpan(level) < lonSpanE6)) {
			level--;
		}
		setZoom(level);
	}

	private void setCenterDegrees(double latitude, double longitude) {
		centerLatitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		centerLongitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		onMapMoved();
	}

	private void onMapMoved() {
		// 지도에 붙은 뷰들을 새 위치로 옮기고 다시 그린다.
		requestLayout();
		invalidate();
	}

	private int latitudeSpan(int level) {
		double world = worldSize(level);
		double cy = toWorldY(centerLatitude, world);
		return (int) Math.round((toLatitude(cy - getHeight() / 2.0, world) - toLatitude(cy + getHeight() / 2.0, world)) * 1E6);
	}

	private int longitudeSpan(int level) {
		return (int) Math.round(getWidth() * 360E6 / worldSize(level));
	}

	// ---- Web Mercator ----

	private static double worldSize(int level) {
		return (double) TILE_SIZE * (1 << level);
	}

	private static double toWorldX(double longitude, double world) {
		return (longitude + 180.0) / 360.0 * world;
	}

	private static double toWorldY(double latitude, double world) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	private static double toLongitude(double x, double world) {
		return x / world * 360.0 - 180.0;
	}

	private static double toLatitude(double y, double world) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
	}

	// ---- 그리기 ----

	@Override
	protected void onDraw(Canvas canvas) {
		// This stub paints only a flat background under the overlays, where the Maps add-on's
		// MapView draws map tiles.
		canvas.drawColor(BACKGROUND_COLOR);
		for (Overlay overlay : snapshotOverlays()) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	private List<Overlay> snapshotOverlays() {
		// 그리거나 탭을 넘기는 도중에 오버레이 목록이 바뀌어도 되도록 복사본을 쓴다.
		return new ArrayList<Overlay>(overlays);
	}

	// ---- 터치: 오버레이 -> 이동/확대 -> 탭 ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			tapPossible = true;
		}

		List<Overlay> list = snapshotOverlays();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTouchEvent(event, this)) {
				tapPossible = false;
				return true;
			}
		}

		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			tapPossible = false;
			pinchSpan = pointerSpan(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				// 두 손가락 간격이 두 배가 되면 한 단계 확대, 반이 되면 한 단계 축소
				float span = pointerSpan(event);
				if (pinchSpan > 0 && span >= pinchSpan * 2) {
					setZoom(zoomLevel + 1);
					pinchSpan = span;
				} else if (span <= pinchSpan / 2) {
					setZoom(zoomLevel - 1);
					pinchSpan = span;
				}
			} else if (tapPossible || dragging) {
				float x = event.getX();
				float y = event.getY();
				if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
					dragging = true;
					tapPossible = false;
				}
				if (dragging) {
					panBy(lastX - x, lastY - y);
					lastX = x;
					lastY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// 길게 누른 뒤 뗀 것은 탭이 아니다 (GestureDetector 와 같은 기준).
			if (tapPossible && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
				dispatchTap(projection.fromPixels((int) event.getX(), (int) event.getY()));
			}
			tapPossible = false;
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tapPossible = false;
			dragging = false;
			break;
		}
		return true;
	}

	private void dispatchTap(GeoPoint p) {
		// 위에 그려진 오버레이부터 묻고, 처리한 오버레이에서 멈춘다.
		List<Overlay> list = snapshotOverlays();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTap(p, this)) {
				return;
			}
		}
	}

	private void panBy(float dx, float dy) {
		double world = worldSize(zoomLevel);
		double wx = toWorldX(centerLongitude, world) + dx;
		double wy = toWorldY(centerLatitude, world) + dy;
		setCenterDegrees(toLatitude(wy, world), toLongitude(wx, world));
	}

	private static float pointerSpan(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	// ---- 자식 뷰 배치 ----

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingLatSpanE6 >= 0 && w > 0 && h > 0) {
			int latSpanE6 = pendingLatSpanE6;
			int lonSpanE6 = pendingLonSpanE6;
			pendingLatSpanE6 = pendingLonSpanE6 = -1;
			zoomToSpan(latSpanE6, lonSpanE6);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = lp.x;
			int y = lp.y;
			if (lp.mode == LayoutParams.MODE_MAP) {
				Point p = projection.toPixels(lp.point, null);
				x += p.x;
				y += p.y;
			}
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				x -= w / 2;
				break;
			case Gravity.RIGHT:
				x -= w;
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				y -= h / 2;
				break;
			case Gravity.BOTTOM:
				y -= h;
				break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/** 지도 위 자식 뷰의 위치: MODE_MAP 은 point 의 화면 위치 + (x, y), MODE_VIEW 는 화면 좌표 (x, y) */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int mode = MODE_VIEW;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment = TOP_LEFT;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
