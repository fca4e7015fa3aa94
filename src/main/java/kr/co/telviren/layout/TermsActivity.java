/*
 * Handles the sign-up terms step by loading both terms texts through ViewTermsTask when the screen
 * is created. resultApiViewTerms stores and shows the texts when the response has result code 0.
 * The view-all buttons open a dialog with the full stored text, and the next button opens
 * CreateAccountActivity only when both agreement boxes are checked. The two inner terms views
 * share one touch listener that stops the outer ScrollView from intercepting their drags.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.request.ViewTermsRequest;
import kr.co.telviren.api.response.ViewTermsResponse;
import kr.co.telviren.api.task.ViewTermsTask;
import kr.co.telviren.util.Util;

public class TermsActivity extends Activity implements View.OnClickListener
{
	Fing	myApp;

	/**
	 * Null until a response with result code 0 is stored; the view-all buttons read these.
	 */
	private String		terms1;
	private String		terms2;
	
	ScrollView svAll;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);

		myApp = (Fing) getApplicationContext();

		View v = findViewById(R.id.ic_title_bar);

		ImageButton btnLeft = (ImageButton) v.findViewById(R.id.title_bar_ib_left);
		btnLeft.setBackgroundResource(R.drawable.btn_back);
		btnLeft.setOnClickListener(this);

		View btnRight = v.findViewById(R.id.title_bar_ib_right);
		btnRight.setVisibility(View.GONE);

		TextView tvTitleName = (TextView) v.findViewById(R.id.title_bar_tv_name);
		tvTitleName.setText(R.string.title_join);

		v = findViewById(R.id.ic_join_sub_title_bar);
		View ivTerms = v.findViewById(R.id.join_sub_title_bar_iv_terms);
		ivTerms.setBackgroundResource(R.drawable.terms_on);

		findViewById(R.id.terms_ib_view_all_1).setOnClickListener(this);
		findViewById(R.id.terms_ib_view_all_2).setOnClickListener(this);
		findViewById(R.id.terms_ib_next).setOnClickListener(this);
		
		svAll = (ScrollView)findViewById(R.id.terms_sv_all);
		findViewById(R.id.terms_sv_terms_1).setOnTouchListener(listener);
		findViewById(R.id.terms_sv_terms_2).setOnTouchListener(listener);
		
		callApiViewTerms();
	}
	
	// Keeps the outer ScrollView from stealing touches while an inner terms view is scrolled
	View.OnTouchListener listener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// ACTION_UP hands touch handling back to the outer ScrollView, and every other action
			// keeps it blocked. Returning false leaves the event to the inner view's own
			// scrolling.
			if(event.getAction() == MotionEvent.ACTION_UP)
				svAll.requestDisallowInterceptTouchEvent(false);
			else
				svAll.requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.terms_ib_view_all_1:
			if(Util.isNotEmpty(terms1))
				myApp.simpleDialog(this, R.string.terms_1, terms1);
			break;
		case R.id.terms_ib_view_all_2:
			if(Util.isNotEmpty(terms2))
				myApp.simpleDialog(this, R.string.terms_2, terms2);
			break;
		case R.id.terms_ib_next:
			if(chkAgree())
				startActivity(myApp.simpleMakeIntent(CreateAccountActivity.class));
			break;
		case R.id.title_bar_ib_left:
			onBackPressed();
			break;
		}
	}

	/**
	 * The boxes are checked in order, and the first unchecked one shows its own toast and stops
	 * the check. With both unchecked, only the first message appears.
	 */
	private boolean chkAgree()
	{
		CheckBox cb;
		cb = (CheckBox) findViewById(R.id.terms_cb_agree_1);
		if(!cb.isChecked())
		{
			myApp.simpleToast(R.string.dialog_required_agree_1);
			return false;
		}
		cb = (CheckBox) findViewById(R.id.terms_cb_agree_2);
		if(!cb.isChecked())
		{
			myApp.simpleToast(R.string.dialog_required_agree_2);
			return false;
		}
		return true;
	}
	
	private void callApiViewTerms()
	{
		new ViewTermsTask(this).execute(new ViewTermsRequest());
	}

	public void resultApiViewTerms(ViewTermsResponse response)
	{
		// A null response shows the network error toast. A non-zero result code shows the task
		// error toast and leaves terms1 and terms2 unset.
		if(response == null)
			myApp.simpleToast(R.string.dialog_net_error);
		else
			switch(response.getResultCode())
			{
			case 0:
				terms1 = response.getTerms1();
				terms2 = response.getTerms2();
				((TextView) findViewById(R.id.terms_et_terms_1)).setText(terms1);
				((TextView) findViewById(R.id.terms_et_terms_2)).setText(terms2);
				break;
			default:
				myApp.simpleToast(R.string.dialog_task_error);
				break;
			}
	}
}
