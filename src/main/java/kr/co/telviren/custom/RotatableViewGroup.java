/*
 * A FrameLayout that lays out its children normally but draws them rotated by a stored angle about
 * the view's centre. It also scales them up so that the rotated corners stay inside the visible
 * area. The rotation affects drawing only, not measurement, layout or touch positions.
 */
package kr.co.telviren.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotatableViewGroup extends FrameLayout {

	/**
	 * Degrees, clockwise, as passed to Canvas.rotate; zero draws the children unrotated.
	 */
	private float angle = 0;

	public RotatableViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RotatableViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotatableViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Only stores the value and does not invalidate, so the new angle appears on the next draw
	 * pass.
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// save and restore bracket the transform so that the rotation and scale apply only to this
		// group's children.
		canvas.save();
		
		float w = getWidth();
        float h = getHeight();

        // add a scale factor to prevent the corners from being cut off.
        float d = (float) (Math.sqrt(h * h + w * w) / Math.min(w, h));

        float px = (w / 2);
        float py = (h / 2);

        // Rotate the canvas
        canvas.rotate(angle, px, py);
        // The scale is applied after the rotation, about the same centre point.
        canvas.scale(d, d, px, py);
        
		super.dispatchDraw(canvas);
				
		canvas.restore();
	}

}
