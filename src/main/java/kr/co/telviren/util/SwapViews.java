/*
 * A Runnable that swaps an ImageButton's background between two drawables, focuses the button,
 * then starts a Flip3dAnimation from -90 or 90 degrees to 0 around the button's centre.
 */
package kr.co.telviren.util;

import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import kr.co.telviren.R;

public class SwapViews implements Runnable {
	private boolean isFront;
	ImageButton ibFront = null ;
	
	public SwapViews(boolean isFront, ImageButton ibFront) {
		this.isFront = isFront;
		this.ibFront = ibFront;
	}

	public void run() {
		// The centre is measured when run() executes, so the button must already be laid out or
		// both values are 0.
		final float centerX = ibFront.getWidth() / 2.0f;
		final float centerY = ibFront.getHeight() / 2.0f;
		Flip3dAnimation rotation ;
		
		if (isFront) {
			ibFront.setBackgroundResource(R.drawable.out_mode) ;
			ibFront.requestFocus() ;
		    rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		} else {
			ibFront.setBackgroundResource(R.drawable.in_mode) ;
			ibFront.requestFocus() ;
		    rotation = new Flip3dAnimation(90, 0, centerX, centerY);
		}
		
	    // The animation lasts 500 ms and decelerates; fillAfter keeps the final frame once it
	    // ends.
	    rotation.setDuration(500);
	    rotation.setFillAfter(true);
	    rotation.setInterpolator(new DecelerateInterpolator());

	    ibFront.startAnimation(rotation);
	}
}
