package kr.co.telviren.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import kr.co.telviren.R;

/**
 * AsyncTask를 확장한 클래스. Convention을 정의한다.
 */
public abstract class EnhancedAsyncTask
<Params, Progress, Result, WeakTarget extends Activity> extends AsyncTask<Params, Progress, Result> {
	/** 연결된 액티비티 */
	protected WeakReference<WeakTarget> mTarget;
	
	/** 내부 처리 중 발생한 에러 */
	protected Throwable mException = null;
	
	/** 진행 처리 중이엘 때 다이얼로드  표시 */
	protected ProgressDialog mProgressDialog;
	/** 작업의 전체 진행단계 */
	protected int mProgressTotal = 0;
	
	/** 다이얼로그 처리 중 메시지 */
	protected int mTaskProcessingMessage = R.string.dialog_task_progress;
	/** 작업이 취소되었을 때 메시지 */
	protected int mTaskCancelledMessage = R.string.dialog_task_cancel;
	
	/** 작업 중 다이얼로그 표시의 여부 */
	protected boolean mProgressDialogEnabled = true;
	/** 작업 중 Progress 수치 표시의 여부 */
	protected boolean mProgressEnabled = true;
	
	/**
	 * 이 태스크 클래스의 생성자.
	 * @param target 태스크와 연결된 액티비티
	 */
	public EnhancedAsyncTask(WeakTarget target) {
		super();
		this.mTarget = new WeakReference<WeakTarget>(target);
	}
	
	@Override
	protected final void onPreExecute() {
		// 태스크 진입 전에, 바인드된 액티비티가 정상적으로 작동 중인지 체크
		WeakTarget target = mTarget.get();
		if(target != null) {
			// 프로그래스 다이얼로그의 표시
			showProgress((Context) target);
			
			// 작업 전처리
			onPreExecute(target);
		}
	}
	
	@Override
	protected final Result doInBackground(Params... params) {
		Result result = null;
		
		// 태스크 진입 전에, 바인드된 액티비티가 정상적으로 작동 중인지 체크
		WeakTarget target = mTarget.get();
		if(target != null) {
			try {
				// 백그라운드 작업에 등록된 액티비티가 존재할 경우
				result = doInBackground(target, params);
			}
			catch(Throwable e) {
				mException = e;
			}
		}
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Progress... values) {
		// 태스크 진입 전에, 바인드된 액티비티가 정상적으로 작동 중인지 체크
		WeakTarget target = mTarget.get();
		if(target != null) {
			// 프로그래스바의 갱신
			updateProgress(values[0]);
			
			// 진행 중 핸들러
			onProgressUpdate(target, values);
		}
	}
	
	@Override
	protected final void onPostExecute(Result result) {
		// 태스크 진입 전에, 바인드된 액티비티가 정상적으로 작동 중인지 체크
		WeakTarget target = mTarget.get();
		if(target != null) {
			// 에러가 발생했을 경우
			if(mException != null) {
				// 프로그래스 다이얼로그를 닫고 에러 다이얼로그 표시
				showError((Context) target, mException);
				return;
			}
			
			// 프로그래스 다이얼로그를 닫음
			dismissProgress();
			
			// 작업 결과에 대한 전처리
			onPostExecute(target, result);
		}
	}
	
	@Override
	protected void onCancelled() {
		// 태스크 진입 전에, 바인드된 액티비티가 정상적으로 작동 중인지 체크
		WeakTarget target = mTarget.get();
		if(target != null) {
			// 프로그래스 다이얼로그를 닫고 취소되었음을 알림
			showCancelMessage((Context) target);
			
			// 작업 중지에 따른 후처리
			onCancelled(target);
		}
	}
	
	// EnhancedAsyncTask으로부터 상속된 빈 핸들러 메소드

	protected void onPreExecute(WeakTarget target) {
	}
	
	protected void onPostExecute(WeakTarget target, Result result) {
		if(result == null) {
			Toast.makeText(target, R.string.dialog_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	protected void onProgressUpdate(WeakTarget target, Progress ... progresses) {
	}
	
	protected void onCancelled(WeakTarget target) {
	}
	
	// 프로그래스 다이얼로그 처리 메소드들
	
	/**
	 * 주어진 콘텍스트에 프로그래스 다이얼로그를 표시한다.
	 * @param context 콘텍스트
	 */
	protected void showProgress(Context context) {
		if(mProgressDialogEnabled) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setCancelable(true);
			// 대화창은 백버튼을 누르게 되면 태스크를 중지하고 창을 닫음
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			mProgressDialog.setMessage(context.getResources().getString(mTaskProcessingMessage));
			mProgressDialog.show();
		}
	}

	/**
	 * 프로그래스 다이얼로그의 표시를 업데이트한다.
	 * @param progress 프로그레스바 진행상황
	 */
	protected void updateProgress(Progress progress) {
		if(mProgressEnabled && mProgressDialog != null) {
			String message = "\u00f3\ufffd\ufffd\ufffd\ufffd\ufffd\u0534\u03f4\ufffd. \ufffd\ufffd\u00f8\ufffd \ufffd\ufffd\u0678\ufffd\ufffd\u02bd\u00ff\ufffd...";
			mProgressDialog.setMessage(message + progress + "/" + mProgressTotal);
		}
	}
	
	/**
	 * 프로그래스 다이얼로그 대화창을 닫는다.
	 */
	protected void dismissProgress() {
		if(mProgressDialogEnabled)
			if(mProgressDialog != null)
				try {
					mProgressDialog.dismiss();
				}
				catch(Exception e) {
					// 애니메이션이 돌아가고 있을 때 dismiss시 예외가 발생하는 경우가 있어,
					// 예외 발생시에도 무시하고 계속 실행하도록 try~catch로 예외처리를 해줌.
				}
	}

	/**
	 * 프로그래스 다이얼로그 등을 닫고, 작업이 중단되었음을 주어진 콘텍스트에 메시지로 알린다.
	 * @param context 콘텍스트
	 */
	protected void showCancelMessage(Context context) {
		dismissProgress();
		Toast.makeText(context, mTaskCancelledMessage, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 주어진 콘텍스트에 에러 메시지를 표시한다.
	 * @param context 콘텍스트
	 * @param t 에러
	 */
	protected void showError(Context context, Throwable t) {
		dismissProgress();
		Toast.makeText(context, R.string.dialog_net_error, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * setProgressDialogEnabled 프로그레스 다이얼로그 표시를 변경한다.
	 * @param f 변경할 프로그레스 다이얼로그 값
	 */
	public void setProgressEnabled(boolean f) {
		mProgressDialogEnabled = f;
	}
	
	/**
	 * 전달받은 문자열이 빈 문자열 혹은 널이 아닌지 판단하는 메소드
	 * @param str 검색하고자 하는 문자열
	 * @return 빈 문자열\널이 아니면 true, 빈 문자열\널이면 false를 반환
	 */
	protected boolean isNotEmpty(String str) {
		return ((str != null && !str.equals("")) ? true : false);
	}

	/**
	 * EnhancedAsyncTask으로부터 구현하여야 할 작업 진행 메소드
	 * @return Result 결과
	 */
	protected abstract Result doInBackground (WeakTarget activity, Params... params);
}
