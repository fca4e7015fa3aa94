/*
 * Shows the evacuation guide layout and sets up its shared title bar: the left button gets a back
 * image and goes back when tapped, the right button is removed, and the title shows the evacuation
 * string.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.co.telviren.R;

public class EvacuationGuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evacuation_guide);
		
		//타이틀을 수정한다
		View mainTitle = (View)findViewById(R.id.ic_title_bar);
		ImageButton titleLeft = (ImageButton)mainTitle.findViewById(R.id.title_bar_ib_left);
		titleLeft.setBackgroundResource(R.drawable.btn_back);
		titleLeft.setOnClickListener(this);
		
		ImageButton titleRight = (ImageButton)mainTitle.findViewById(R.id.title_bar_ib_right);
		// GONE rather than INVISIBLE, so the hidden button takes no space in the title bar.
		titleRight.setVisibility(View.GONE);
		
		TextView titleName = (TextView)mainTitle.findViewById(R.id.title_bar_tv_name);
		titleName.setText(R.string.title_evacuation);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_ib_left:
			EvacuationGuideActivity.this.onBackPressed();
			break;
		default:
			break;
		}
	}
}
