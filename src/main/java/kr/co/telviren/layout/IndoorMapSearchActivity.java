/*
 * Collects a departure point and an arrival point for an indoor route and returns them to the
 * calling activity. Both fields are read-only. Each one is filled through a chooser dialog: the
 * dialog either sets a fixed own-position entry or starts IndoorMapSelectActivity for a result,
 * and onActivityResult then writes the returned name and place code into the field that asked.
 * Each field's visible text is used only for validation, and its view tag holds the value that is
 * returned. The title bar's right button validates the fields and finishes with both tags as
 * extras, and the left button finishes with RESULT_CANCEL.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.co.telviren.R;
import kr.co.telviren.util.MyPreferenceData;

public class IndoorMapSearchActivity extends Activity implements OnClickListener {
	private static final String TAG = "IndoorMapSearchActivity";
	
	/**
	 * Each field keeps its display text and, in its view tag, the value that is sent back; the two
	 * are always written together.
	 */
	private EditText etDeparture;
	private EditText etArriaval;
	
	/**
	 * These tell onActivityResult which field a selection result belongs to.
	 */
	private static final int REQUEST_CODE_SELECT_DEPARTURE = 1;
	private static final int REQUEST_CODE_SELECT_ARRIVAL = 2;
	
	public static final String RESULT_KEY_DEPARTURE = "departure";
	public static final String RESULT_KEY_ARRIVAL = "arrival";
	
	/**
	 * Inside this class RESULT_OK hides the inherited Activity.RESULT_OK, so setResult(RESULT_OK,
	 * i) here sends 1, and RESULT_CANCEL sends -1.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = -1;
	
	private MyPreferenceData mpd;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_indoor_route_search);
		mpd= new MyPreferenceData(this);
		
		View titleView = (View)findViewById(R.id.ic_title_bar);
		ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
		ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
		ibTitleLeft.setOnClickListener(this);
		ImageButton ibTitleRight = (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
		ibTitleRight.setBackgroundResource(R.drawable.btn_add_comp);
		ibTitleRight.setOnClickListener(this);
		TextView tvTitleSub = (TextView) titleView.findViewById(R.id.title_bar_tv_name);
		tvTitleSub.setText(R.string.title_route_search);
		
		etDeparture = (EditText)findViewById(R.id.map_place_search_departure_input);
		
		etArriaval = (EditText)findViewById(R.id.map_place_search_arrival_input);
		
		// The fields are disabled so nothing can be typed into them; only showSelectionDialog and
		// onActivityResult change them, which keeps text and tag in step.
		etDeparture.setEnabled(false);	
		etArriaval.setEnabled(false);
		
		// Clicks are taken on these popup containers, not on the disabled EditTexts.
		findViewById(R.id.map_place_search_popup_departure).setOnClickListener(this);
		findViewById(R.id.map_place_search_popup_arrival).setOnClickListener(this);
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {		
		super.onPause();		
	}
	@Override
	protected void onDestroy() {		
		super.onDestroy();		
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_place_search_popup_departure: {	
			
			showSelectionDialog(etDeparture);
			
			break; 
		}
		case R.id.map_place_search_popup_arrival: { 	
			showSelectionDialog(etArriaval);
			
			break; 
		}
		case R.id.title_bar_ib_left :
			setResult(RESULT_CANCEL);
			finish();
			break;
		case R.id.title_bar_ib_right :
			// The checks run in order: empty departure, then empty arrival, then identical points.
			// Each failing check shows one dialog and breaks out, so the screen stays open. For
			// example, if both fields were set through the own-position entry, their texts match
			// and only the identical-input message appears.
			String departure = etDeparture.getText().toString().trim();
			if(departure.length()<=0) {
				showConfirmDialog("", getString(R.string.message_no_departure_point));
				break;
			}
			
			String arrival = etArriaval.getText().toString().trim();
			if(arrival.length()<=0) {
				showConfirmDialog("", getString(R.string.message_no_arrival_point));
				break;
			}
			
			// This compares display text, not the tags that are returned.
			if(departure.equals(arrival)) {
				showConfirmDialog("", getString(R.string.message_search_identical_input));
				break;
			}
			
			// The extras carry the tags, either "myLocation" or a place code from
			// IndoorMapSelectActivity, never the display text.
			final Intent i = new Intent();
			i.putExtra(RESULT_KEY_DEPARTURE, (String)etDeparture.getTag());
			i.putExtra(RESULT_KEY_ARRIVAL, (String)etArriaval.getTag());
			setResult(RESULT_OK, i);
			finish();
			
			break;
		default:
			break;		
		}
	}
	
	/**
	 * The dialog has a single button that only dismisses it. Every caller here passes an empty
	 * title.
	 */
	private void showConfirmDialog(String title, String message){
		AlertDialog alertDialog = new AlertDialog.Builder(IndoorMapSearchActivity.this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override 
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * A new dialog is built on each call. Its listener dismisses the dialog before acting, so the
	 * cancel button only closes it.
	 */
	public void showSelectionDialog(final EditText et){		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_select_indoor_position, null);
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(view);
		
		OnClickListener listener = new OnClickListener (){		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch(v.getId()){
				case R.id.my_position:
					// The tag "myLocation" is what the route search finally receives for this
					// choice.
					et.setText("내 위치");	
					et.setTag("myLocation");
					break;
				case R.id.set_from_list:
					final Intent i = new Intent(IndoorMapSearchActivity.this,IndoorMapSelectActivity.class);			
					
					// The request code is picked from the target field's id, so the result comes
					// back to the field that opened the dialog. An EditText with any other id
					// starts nothing.
					switch(et.getId()){
					case R.id.map_place_search_departure_input:
						startActivityForResult(i, REQUEST_CODE_SELECT_DEPARTURE);
						break;
					case R.id.map_place_search_arrival_input:
						startActivityForResult(i, REQUEST_CODE_SELECT_ARRIVAL);
						break;
					}
					
					break;
				case R.id.cancel:
				}				
			}
		};
	
		view.findViewById(R.id.my_position).setOnClickListener(listener);
		view.findViewById(R.id.set_from_list).setOnClickListener(listener);
		view.findViewById(R.id.cancel).setOnClickListener(listener);
		
		dialog.show();		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; only the presence of data is. A back press in the selection
		// screen returns no data, so the field stays unchanged.
		switch (requestCode) {

		case REQUEST_CODE_SELECT_DEPARTURE:
			if(data != null) {
				final String placeName = data.getStringExtra(IndoorMapSelectActivity.RESULT_PARAM_POI_NAME_KEY);
				final String placeCode = data.getStringExtra(IndoorMapSelectActivity.RESULT_PARAM_POI_PLACECODE_KEY);
				// onActivityResult already runs on the main thread, so runOnUiThread runs this
				// Runnable at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						etDeparture.setText(placeName);
						etDeparture.setTag(placeCode);
					}					
				});
			}		
			break;
		case REQUEST_CODE_SELECT_ARRIVAL:
			if(data != null) {
				final String placeName = data.getStringExtra(IndoorMapSelectActivity.RESULT_PARAM_POI_NAME_KEY);
				final String placeCode = data.getStringExtra(IndoorMapSelectActivity.RESULT_PARAM_POI_PLACECODE_KEY);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						etArriaval.setText(placeName); 
						etArriaval.setTag(placeCode);
					}					
				});
			}		
			break;
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}			
}
