/*
 * Shows one place reply fetched from the server by the "placeReplyID" intent extra, and lets the
 * viewer act on it. onCreate compares the "userID" extra with the stored user id: the owner gets
 * modify and delete buttons, anyone else gets a report button, and the unused controls are hidden.
 * Every server call goes through AQuery with a GsonTransformer, the shared progress dialog and a
 * CommonAjaxCallback subclass. A result code of 0 drives the success path, and message dialogs
 * from onDialogMsg report failures. Editing opens PlaceReplyAddActivity for a result and reloads
 * the reply on RESULT_OK; a confirmed delete closes the screen.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.DelPostReplyRequest;
import kr.co.telviren.api.request.ReportPlaceReplyRequest;
import kr.co.telviren.api.request.ViewPlaceReplyRequest;
import kr.co.telviren.api.response.ViewPlaceReplyResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

public class PlaceReplyActivity extends Activity implements View.OnClickListener{

    private final String TAG = PlaceReplyActivity.class.getSimpleName();
    /**
     * Cast from the application context, so the app's Application class must be Fing; it builds
     * intents and shows toasts.
     */
    Fing myApp;
    /**
     * Holds the logged-in user's id and access token, used for the ownership check and for the
     * report and delete requests.
     */
    MyPreferenceData mpd;
    /**
     * One progress dialog passed to every AQuery request, so it shows while any of the three calls
     * is in flight.
     */
    CommonProgressDialog commonProgressDialog;
    ImageView ivMain;

    private TextView tvNick, tvInfo, tvIntro, tvContent, tvAgo;
    private ImageButton ibModify, ibDelete, ibReport, ibReplySelect;
    private ImageView ivProfile, ivReplyImage;
    /**
     * placeReplyID keys all three requests, userID from the intent decides owner or visitor, and
     * userId is filled from the server response and only logged.
     */
    private String placeReplyID, userID, userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = ((Fing) getApplicationContext());
        mpd = new MyPreferenceData(this);
        commonProgressDialog = new CommonProgressDialog(this);
        placeReplyID = getIntent().getStringExtra("placeReplyID");
        // Must be present, because chkMyPostReply calls equals on it whenever the user is logged
        // in; a missing extra throws there.
        userID = getIntent().getStringExtra("userID");

        L.p(TAG,"commom = "+mpd.getUserId() + " placeReplyID =  " + placeReplyID+"  userID =  "+userID);

        setContentView(R.layout.post_reply);

        View ic = findViewById(R.id.ic_title_bar);
        ImageButton ibLeft = (ImageButton) ic.findViewById(R.id.title_bar_ib_left);
        ibLeft.setBackgroundResource(R.drawable.btn_back);
        ibLeft.setOnClickListener(this);
        View ibRight = ic.findViewById(R.id.title_bar_ib_right);
        ibRight.setVisibility(View.GONE);
        TextView tvName = (TextView) ic.findViewById(R.id.title_bar_tv_name);
        tvName.setText(R.string.title_reply);

        tvNick = (TextView) findViewById(R.id.post_reply_tv_nick);
        tvInfo = (TextView) findViewById(R.id.post_reply_tv_info);
        tvIntro = (TextView) findViewById(R.id.post_reply_tv_intro);
        tvContent = (TextView) findViewById(R.id.post_reply_tv_content);
        tvAgo = (TextView) findViewById(R.id.post_reply_tv_ago);
        ivProfile = (ImageView) findViewById(R.id.post_reply_iv_profile);
        ivReplyImage = (ImageView) findViewById(R.id.post_reply_iv_reply_image);

        // && short-circuits, so chkMyPostReply is never called for a logged-out user, who always
        // gets the visitor controls.
        if (Fing.IS_LOGIN && chkMyPostReply()) {
            ibModify = (ImageButton) findViewById(R.id.post_reply_ib_modify);
            ibModify.setOnClickListener(this);
            ibDelete = (ImageButton) findViewById(R.id.post_reply_ib_delete);
            ibDelete.setOnClickListener(this);

            // The owner sees bottom2 and the modify and delete buttons; the plain bottom bar and
            // report button are removed with GONE so they take no space.
            findViewById(R.id.post_reply_ll_bottom).setVisibility(View.GONE);
            findViewById(R.id.post_reply_ib_report).setVisibility(View.GONE);

        } else {
            // Visitors keep only the report button; the owner-only bottom2 bar and modify and
            // delete buttons are hidden.
            ibReport = (ImageButton) findViewById(R.id.post_reply_ib_report);
            ibReport.setOnClickListener(this);

            findViewById(R.id.post_reply_ll_bottom2).setVisibility(View.GONE);
            findViewById(R.id.post_reply_ib_modify).setVisibility(View.GONE);
            findViewById(R.id.post_reply_ib_delete).setVisibility(View.GONE);
        }

        // The request is asynchronous, so the views stay empty until the callback fills them; the
        // declared exceptions are only printed, which leaves the screen blank.
        try {
            callApiViewPlaceReply();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoTargetSpecifiedException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
            // The title bar's left button and the select button go back; modify, delete and report
            // each open their own flow.
            switch (v.getId()) {
            case R.id.post_reply_ib_select:
                onBackPressed();
                break;

            case R.id.post_reply_ib_modify:
                movePostReplyAddActivity();
                break;

            case R.id.post_reply_ib_delete:
                onDialogDeleteReply(placeReplyID);
                break;

            case R.id.post_reply_ib_report:
                dialogReportPost();
                break;

            case R.id.title_bar_ib_left:
                onBackPressed();
                break;
        }
    }
    private void movePostReplyAddActivity() {
        // The editor is given the reply id plus this activity's name as "activityName".
        Intent intent = myApp.simpleMakeIntent(PlaceReplyAddActivity.class);
        intent.putExtra("placeReplyID", placeReplyID);
        intent.putExtra("activityName", "PlaceReplyActivity");

        // The request code lets onActivityResult tell this editor's result apart from any other.
        startActivityForResult(intent, R.request.reply_add_from_reply_activity);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case R.request.reply_add_from_reply_activity:
            // Only a saved edit (RESULT_OK) triggers a fresh fetch, so the shown text and image
            // match the server; a cancel keeps the current views.
            if (resultCode == RESULT_OK) {
                try {
                    callApiViewPlaceReply();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoTargetSpecifiedException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Called only for result code 0, on the callback's thread, and copies each response field into
     * the views located in onCreate.
     */
    private void setPlaceReplyInfo(ViewPlaceReplyResponse response) {

        userId = null;
        // This server-side user id is logged only; the owner-or-visitor choice made in onCreate
        // still rests on the intent's userID.
        userId = response.getUserID();
        L.p(TAG,"userID = " + userID +"userId = " +  userId);

        // The placeholder drawable covers a missing or failed profile image.
        BitmapDownloaderTask.download(response.getProfileImgURL(), ivProfile, R.drawable.btn_user_empty_img, false);
        tvNick.setText(response.getNick());
        // Gender 1 picks the woman string and any other value picks the man string; with gender 1
        // and age 27 the text is that string followed by "/27".
        tvInfo.setText(new StringBuilder(response.getGender() == 1 ? getString(R.string.woman) : getString(R.string.man))
                .append("/").append(response.getAge()).toString());
        tvIntro.setText(response.getIntro());
        tvContent.setText(response.getReplyContent());
        tvAgo.setText(response.getAgo());
        // The reply image URL is first passed through Util.getOriginImgUrl, with its own
        // placeholder drawable.
        BitmapDownloaderTask.download(Util.getOriginImgUrl(response.getPlaceReplyImgURL()), ivReplyImage, R.drawable.btn_post_empty_img, false);
    }

    /**
     * True when the poster id from the intent equals the stored user id; the comparison is
     * case-sensitive.
     */
    private boolean chkMyPostReply() {
        return userID.equals(mpd.getUserId());
    }

    /**
     * Builds a title-less dialog holding a text box, where submit sends the report and cancel just
     * closes it.
     */
    private void dialogReportPost() {
        LayoutInflater inflater = getLayoutInflater();
        View layoutID = inflater.inflate(R.layout.dialog_post_report, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //title전체가 없어져버림
        dialog.setContentView(layoutID);

        final EditText etContent = (EditText) layoutID.findViewById(R.id.dialog_post_report_et_content);

        layoutID.findViewById(R.id.dialog_post_report_bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // Text that is empty or only whitespace shows a toast and keeps the dialog open,
                // so no blank report is sent; the untrimmed text is what gets sent.
                if (content.trim().length() < 1) {
                    myApp.simpleToast(R.string.dialog_required_report_content);
                } else {
                    // The dialog closes before the request starts, and the result arrives later as
                    // a toast or message dialog.
                    dialog.dismiss();
                    try {
                        callApiReportPlaceReply(content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoTargetSpecifiedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        layoutID.findViewById(R.id.dialog_post_report_bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fetches the reply by placeReplyID and maps the JSON into ViewPlaceReplyResponse; it runs at
     * startup and again after a saved edit.
     */
    private void callApiViewPlaceReply() throws UnsupportedEncodingException, NoTargetSpecifiedException {
        ViewPlaceReplyRequest req = new ViewPlaceReplyRequest();
        req.setPlaceReplyID(placeReplyID);
        L.p(TAG, req.toString());
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), ViewPlaceReplyResponse.class,
                new CommonAjaxCallback<ViewPlaceReplyResponse>(this) {
                    @Override
                    public void callback(String url, ViewPlaceReplyResponse response, AjaxStatus status) {
                        L.p(TAG, "url=" + url);
                        // A null response means the call or its parsing failed, so the
                        // network-error dialog is shown and the status code, error and message are
                        // logged.
                        if (response != null) {
                            L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
                            switch (response.getResultCode()) {
                            case 0:
                                setPlaceReplyInfo(response);
                                break;
                            // Any nonzero code shows the task-error dialog and then hands the
                            // response to CommonAjaxCallback's own handling.
                            default:
                                onDialogMsg(R.string.dialog_task_error);
                                super.callback(url, response, status);
                          }
                      } else {
                        onDialogMsg(R.string.dialog_net_error);
                        L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
                        super.callback(url, response, status);
                    }
                }
            });
    }

    /**
     * Sends the report text for this reply; the response is parsed only into the base APIResponse.
     */
    private void callApiReportPlaceReply(String reportContent) throws UnsupportedEncodingException, NoTargetSpecifiedException {
        ReportPlaceReplyRequest req = new ReportPlaceReplyRequest();
        // Logged-out users send empty strings for user id and access token, so the request is
        // still built and sent.
        req.setUserID(Fing.IS_LOGIN ? mpd.getUserId() : "");
        req.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken() : "");
        req.setPlaceReplyID(placeReplyID);
        req.setReportContent(reportContent);
        L.p(TAG,req.toString());
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class,
                new CommonAjaxCallback<APIResponse>(this) {
                    @Override
                    public void callback(String url, APIResponse response, AjaxStatus status) {
                        L.p(TAG, "url=" + url);
                        if (response != null) {
                            L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
                            switch (response.getResultCode()) {
                            case 0:
                                // Only code 0 reaches the toast mapping here; other codes show the
                                // task-error dialog below instead.
                                resultApiReportPlaceReply(response);
                                break;
                            default:
                                onDialogMsg(R.string.dialog_task_error);
                                super.callback(url, response, status);
                        }
                    } else {
                        onDialogMsg(R.string.dialog_net_error);
                        L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
                        super.callback(url, response, status);
                    }
                }
            });
    }
    /**
     * Maps a report result to a toast: null gives the network error, -1 and -2 their two failure
     * messages, 0 success, and any other code the task error.
     */
    public void resultApiReportPlaceReply(APIResponse response) {
        if (response == null) {
            myApp.simpleToast(R.string.dialog_net_error);
        } else {
            switch (response.getResultCode()) {
            case -1:
                myApp.simpleToast(R.string.dialog_report_post_fail_1);
                break;
            case -2:
                myApp.simpleToast(R.string.dialog_report_post_fail_2);
                break;
            case 0:
                myApp.simpleToast(R.string.dialog_report_post_success);
                break;
            default:
            	myApp.simpleToast(R.string.dialog_task_error);
                break;
            }
        }
    }


    /**
     * Deletes the reply with the owner's credentials; only reachable from the owner's delete
     * button and the confirmation dialog.
     */
    private void callApiDelPostReply() throws UnsupportedEncodingException, NoTargetSpecifiedException {
        DelPostReplyRequest req = new DelPostReplyRequest();
        req.setUserID(mpd.getUserId());
        req.setAccessToken(mpd.getAccessToken());
        // placeReplyID must be a decimal integer string; anything else makes parseInt throw
        // NumberFormatException before a request is made.
        req.setPostReplyID(Integer.parseInt(placeReplyID));
        L.p(TAG, "gson="+ req.toString());
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class,
                new CommonAjaxCallback<APIResponse>(this) {
                    @Override
                    public void callback(String url, APIResponse response, AjaxStatus status) {
                        L.p(TAG, "url=" + url);
                        if (response != null) {
                            L.p(TAG, "json= resultCode= " + response.getResultCode() + "  Msg = " + response.getResultMsg() + " " + response.toString());
                            // Success shows a message and closes this screen once it is confirmed.
                            switch (response.getResultCode()) {
                            case 0:
                                onDialogMsg(R.string.dialog_post_del_succeed, new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                                break;
                            default:
                            // Nonzero codes show the delete-failed dialog and leave the screen
                            // open.
                            onDialogMsg(R.string.dialog_post_del_failed);
                                super.callback(url, response, status);
                        }
                    } else {
                        // Unlike the view and report calls, a null response here shows no dialog:
                        // only the log line and the base callback run.
                        L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
                        super.callback(url, response, status);
                    }
                }
            });
    }

    /**
     * Confirmation dialog: delete starts the request, cancel just closes it; both buttons share
     * one listener that switches on the view id.
     */
    private void onDialogDeleteReply(final String postReplyID) {
        LayoutInflater inflater = getLayoutInflater();
        View layoutID = inflater.inflate(R.layout.dialog_my_del_and_cancel, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //title전체가 없어져버림
        dialog.setContentView(layoutID);
        TextView txtDeleteCancel = (TextView) layoutID.findViewById(R.id.dialog_txt_my_delete_cancel);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.dialog_btn_my_delete:
                    try {
                        callApiDelPostReply();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoTargetSpecifiedException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed right after the asynchronous request is started, and
                    // also when building it threw.
                    dialog.dismiss();
                    break;

                case R.id.dialog_btn_my_cancel:
                    dialog.dismiss();
                    break;
                }
            }
        };
        layoutID.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(onClick);
        layoutID.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(onClick);

        dialog.show();
    }
    /**
     * Convenience form with no follow-up action after the confirm button.
     */
    private void onDialogMsg(int index) {
        onDialogMsg(index, null);
    }

    /**
     * Same as onDialogMsg(int); onClickRunnable, when not null, runs after the dialog is
     * confirmed.
     */
    private void onDialogMsg(int index, final Runnable onClickRunnable) {
        LayoutInflater inflater = getLayoutInflater();
        View layoutID = inflater.inflate(R.layout.dialog_my_default, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //title전체가 없어져버림
        dialog.setContentView(layoutID);
        TextView txtMsg = (TextView) layoutID.findViewById(R.id.dialog_txt_my_default);
        // index is a string resource id, so setText(int) resolves it through resources instead of
        // showing the number.
        txtMsg.setText(index);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.dialog_btn_my_default:
                    // The dialog is dismissed before the runnable runs, so an action such as
                    // finish() runs once the dialog is already gone.
                    dialog.dismiss();
                    if (onClickRunnable != null) {
                        onClickRunnable.run();
                    }
                    break;
                }
            }
        };
        layoutID.findViewById(R.id.dialog_btn_my_default).setOnClickListener(onClick);

        dialog.show();
    }

}
