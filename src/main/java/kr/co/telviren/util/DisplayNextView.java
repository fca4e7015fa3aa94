/*
 * Animation listener whose only action, when the animation ends, is to post a SwapViews runnable
 * built from the stored isFront flag and button onto that button's UI-thread queue.
 */
package kr.co.telviren.util;

import android.view.animation.Animation;
import android.widget.ImageButton;

public class DisplayNextView implements Animation.AnimationListener {
	ImageButton ibFront;
	private boolean isFront;

	public DisplayNextView(boolean isFront, ImageButton ivFront) {
		this.isFront = isFront;
		this.ibFront = ivFront;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ibFront.post(new SwapViews(isFront, ibFront));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
