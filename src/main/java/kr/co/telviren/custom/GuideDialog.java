/*
 * Shows a usage guide dialog whose menu buttons switch which one of four scroll panels, and its
 * matching button row, is visible, while two other buttons close it. All clicks go through one
 * shared listener that dispatches on the view id. When the dialog is built with the check-run
 * flag, a checkbox is shown, and each toggle writes an inverted first-run flag through
 * MyPreferenceData and commits it. With the single-argument constructor, the flag stays false and
 * the checkbox is hidden.
 */
package kr.co.telviren.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import kr.co.telviren.R;
import kr.co.telviren.util.MyPreferenceData;

public class GuideDialog extends Dialog {

	boolean isChecked;
	/**
	 * Read by initDialog to decide whether the first-run checkbox and its text are shown, so it
	 * must be set before initDialog runs.
	 */
	boolean isCheckRun;
	Context context;

	MyPreferenceData mpd;

	public GuideDialog(Context context, int theme, boolean isCheckRun) {
		super(context, theme);
		isChecked = true;
		mpd = null;
		// Assigned before initDialog because initDialog branches on it.
		this.isCheckRun = isCheckRun;
		this.context = context;
		initDialog();

		// Created after initDialog, but the checkbox listener only reads it when the box is
		// toggled, which can only happen after the constructor has returned.
		mpd = new MyPreferenceData(context);
	}
	
	/**
	 * Uses the CommonProgressDialog style and leaves isCheckRun at its default of false, so the
	 * checkbox is hidden and mpd, which stays null, is never read.
	 */
	public GuideDialog(Context context) {
		super(context, R.style.CommonProgressDialog);
		isChecked = true;
		mpd = null;
		
		initDialog();
	}
	
	private void initDialog() {
		// The no-title feature must be requested before setContentView; Android rejects
		// requestFeature once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_usage);
		
		// clickListener is a field initializer, which Java runs after super() and before the
		// constructor body, so it is already non-null here.
		findViewById(R.id.ib_menu1).setOnClickListener(clickListener);
		findViewById(R.id.ib_menu2).setOnClickListener(clickListener);
		findViewById(R.id.ib_menu3).setOnClickListener(clickListener);
		findViewById(R.id.ib_menu4).setOnClickListener(clickListener);
		findViewById(R.id.ib_menu5).setOnClickListener(clickListener);
		findViewById(R.id.ib_menu6).setOnClickListener(clickListener);
		findViewById(R.id.ib_menu7).setOnClickListener(clickListener);
		findViewById(R.id.btn_usage_close).setOnClickListener(clickListener);

		if (isCheckRun) {
			findViewById(R.id.tv_usage_txt).setVisibility(View.VISIBLE);
			CheckBox cb = (CheckBox) findViewById(R.id.cb_usage);
			cb.setVisibility(View.VISIBLE);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The mapping is inverted: a ticked box stores false for the first-run check,
					// and unticking stores true again.
					if(isChecked)
						mpd.setChkFirstRun(false);
					else
						mpd.setChkFirstRun(true);
					
					// Without commit the toggled value would not be persisted.
					mpd.commit();
				}
			});
		} else {
			findViewById(R.id.cb_usage).setVisibility(View.GONE);
		}
	}

	final View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each menu case makes exactly one sv_main panel and the ll_btn_menu row with the same
			// number visible and hides the other three of each. For example, ib_menu1 and ib_menu4
			// both show panel 2, and ib_menu3 and ib_menu6 both show panel 3.
			switch (v.getId()) {
				case R.id.ib_menu1:
					findViewById(R.id.sv_main1).setVisibility(View.GONE);
					findViewById(R.id.sv_main2).setVisibility(View.VISIBLE);
					findViewById(R.id.sv_main3).setVisibility(View.GONE);
					findViewById(R.id.sv_main4).setVisibility(View.GONE);
	
					findViewById(R.id.ll_btn_menu1).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu2).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_btn_menu3).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu4).setVisibility(View.GONE);
					break;
					
				case R.id.ib_menu2:
					findViewById(R.id.sv_main1).setVisibility(View.VISIBLE);
					findViewById(R.id.sv_main2).setVisibility(View.GONE);
					findViewById(R.id.sv_main3).setVisibility(View.GONE);
					findViewById(R.id.sv_main4).setVisibility(View.GONE);
	
					findViewById(R.id.ll_btn_menu1).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_btn_menu2).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu3).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu4).setVisibility(View.GONE);
					break;
					
				case R.id.ib_menu3:
					findViewById(R.id.sv_main1).setVisibility(View.GONE);
					findViewById(R.id.sv_main2).setVisibility(View.GONE);
					findViewById(R.id.sv_main3).setVisibility(View.VISIBLE);
					findViewById(R.id.sv_main4).setVisibility(View.GONE);
	
					findViewById(R.id.ll_btn_menu1).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu2).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu3).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_btn_menu4).setVisibility(View.GONE);
					break;
					
				case R.id.ib_menu4:
					findViewById(R.id.sv_main1).setVisibility(View.GONE);
					findViewById(R.id.sv_main2).setVisibility(View.VISIBLE);
					findViewById(R.id.sv_main3).setVisibility(View.GONE);
					findViewById(R.id.sv_main4).setVisibility(View.GONE);
	
					findViewById(R.id.ll_btn_menu1).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu2).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_btn_menu3).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu4).setVisibility(View.GONE);
					break;
					
				case R.id.ib_menu5:
					findViewById(R.id.sv_main1).setVisibility(View.GONE);
					findViewById(R.id.sv_main2).setVisibility(View.GONE);
					findViewById(R.id.sv_main3).setVisibility(View.GONE);
					findViewById(R.id.sv_main4).setVisibility(View.VISIBLE);
	
					findViewById(R.id.ll_btn_menu1).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu2).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu3).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu4).setVisibility(View.VISIBLE);
					break;
					
				case R.id.ib_menu6:
					findViewById(R.id.sv_main1).setVisibility(View.GONE);
					findViewById(R.id.sv_main2).setVisibility(View.GONE);
					findViewById(R.id.sv_main3).setVisibility(View.VISIBLE);
					findViewById(R.id.sv_main4).setVisibility(View.GONE);
	
					findViewById(R.id.ll_btn_menu1).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu2).setVisibility(View.GONE);
					findViewById(R.id.ll_btn_menu3).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_btn_menu4).setVisibility(View.GONE);
					break;
					
				// ib_menu7 closes the dialog exactly like the close button rather than switching
				// panels.
				case R.id.ib_menu7:
					dismiss();
					break;
					
				case R.id.btn_usage_close:
					dismiss();
					break;

				default:
					break;
			}
		}
	};
}
