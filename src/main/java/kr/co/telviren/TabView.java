/*
 * A tab button that shows one of two icons and a count badge, and gives touch feedback. currentImg
 * holds the committed state, set only by normalTab and selectedTab, while updateImage and setFocus
 * change the shown icon and isSelected without touching it. A touch shows the selected icon; if
 * the finger leaves the view, lifting it or a cancel restores currentImg, otherwise the selected
 * icon stays.
 */
package kr.co.telviren;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TabView extends FrameLayout {
	/**
	 * currentImg is the icon that touch feedback falls back to.
	 */
	private int normalImg, selectedImg, currentImg;
	private boolean isOutside = false;
	public boolean isSelected = false;

	public TabView(Context context, int normalImg, int selectedImg) {
		super(context);

		this.normalImg = normalImg;
		this.selectedImg = selectedImg;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.tab, this, false);
		addView(view);
		normalTab();
	}

	public void normalTab() {
		updateImage(normalImg);
		currentImg = normalImg;
	}

	public void selectedTab() {
		updateImage(selectedImg);
		currentImg = selectedImg;
	}

	/**
	 * A count of 0 hides the badge but still sets its text to "0".
	 */
	public void setBadge(int count) {
		TextView tvBadge = (TextView)this.findViewById(R.id.tab_badge_count);
		tvBadge.setText("" + count);
		if (count == 0)
			tvBadge.setVisibility(View.INVISIBLE);
		else
			tvBadge.setVisibility(View.VISIBLE);
	}

	/**
	 * isSelected is derived by comparing img with normalImg, so any other resource marks the tab
	 * selected.
	 */
	public void updateImage(int img) {
		ImageView iv = (ImageView)this.findViewById(R.id.tab_iv_icon);
		iv.setImageResource(img);
		if (img == normalImg) {
			isSelected = false;
		} else {
			isSelected = true;
		}
	}

	public void setFocus(boolean isFocus) {
		if (isFocus) {
			updateImage(selectedImg);
		} else {
			updateImage(normalImg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isOutside = false;
			updateImage(selectedImg);
			break;
		case MotionEvent.ACTION_UP:
			if (isOutside) {
				updateImage(currentImg);
			} else {
				updateImage(selectedImg);
			}
			break;
		// Once the pointer has left the drawing rect, isOutside stays true until the next
		// ACTION_DOWN, even if the pointer moves back inside.
		case MotionEvent.ACTION_MOVE:
			Rect rect = new Rect();
			this.getDrawingRect(rect);
			if (!rect.contains((int)event.getX(), (int)event.getY())) {
				isOutside = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			updateImage(currentImg);
			break;
		}

		return super.onTouchEvent(event);
	}
}
