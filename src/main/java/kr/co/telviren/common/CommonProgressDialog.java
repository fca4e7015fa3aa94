package kr.co.telviren.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.telviren.R;

/** 통신 중 표시하는 진행 대화상자 (AQuery progress 용) */
public class CommonProgressDialog extends Dialog {
	private String msg;

	public CommonProgressDialog(Context context) {
		this(context, null);
	}

	public CommonProgressDialog(Context context, String msg) {
		super(context, R.style.CommonProgressDialog);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_progress_dialog);

		if (msg != null) {
			TextView tvMessage = (TextView) findViewById(R.id.message);
			tvMessage.setText(msg);
			tvMessage.setVisibility(View.VISIBLE);
		}
	}
}
