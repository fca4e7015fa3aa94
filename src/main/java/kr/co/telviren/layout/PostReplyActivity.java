/*
 * Shows one reply to a post, reading its ids and flags from intent extras and choosing which
 * buttons to show from the login state and who wrote the reply or the post. onCreate then loads
 * the reply from the server, and setPostReplyInfo fills the views from a code-0 response. The
 * author can edit it, which reloads on RESULT_OK, or delete it after a confirm dialog, and other
 * users can report it with free text. The post's owner can choose it as the best reply. Viewing,
 * deleting and choosing go through AQuery with a GsonTransformer and commonProgressDialog,
 * reporting goes through ReportPostReplyTask, and every outcome is shown with onDialogMsg.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.DelPostReplyRequest;
import kr.co.telviren.api.request.ReportPostReplyRequest;
import kr.co.telviren.api.request.SelectBestPostReplyRequest;
import kr.co.telviren.api.request.ViewPostReplyRequest;
import kr.co.telviren.api.response.ViewPostReplyResponse;
import kr.co.telviren.api.task.ReportPostReplyTask;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

public class PostReplyActivity extends Activity implements OnClickListener {

    private final String TAG = PostReplyActivity.class.getSimpleName();

    /**
     * Passed as the progress indicator to each AQuery request made here.
     */
    CommonProgressDialog commonProgressDialog;

    ImageView ivMain;
    /**
     * The application object, used to build intents, show toasts and read the static IS_LOGIN
     * flag.
     */
    Fing myApp;
    MyPreferenceData mpd;

    private TextView tvNick, tvInfo, tvIntro, tvContent, tvAgo;
    private ImageView ivProfile, ivReplyImage;
    private ImageButton ibModify, ibDelete, ibReport;
    private RelativeLayout rl;
    private ImageButton ibReplySelect;

    /**
     * userID is the reply author from the replyUserID extra and decides the buttons, while userId
     * comes from the server response and is sent to the profile screen; postReplyID stays a string
     * and is parsed to int only for the view and delete requests.
     */
    private String postReplyID, userID, postUserID, userId, postID;
    /**
     * From the postType extra, false when absent; only together with isBest does it decide the
     * best-reply badge and the select button.
     */
    private boolean postType;
    /**
     * 1 marks the best reply and 0 one not chosen yet; the extra defaults to 0 and
     * setPostReplyInfo overwrites it with the server value.
     */
    private int isBest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (Fing) getApplicationContext();
        mpd = new MyPreferenceData(this);
        commonProgressDialog = new CommonProgressDialog(this);

        // Missing string extras arrive as null, and userID and postUserID are compared with equals
        // below, so both are expected from the caller.
        postReplyID = getIntent().getStringExtra("postReplyID");
        userID = getIntent().getStringExtra("replyUserID");
        postUserID = getIntent().getStringExtra("postUserID");
        postID = getIntent().getStringExtra("postID");
        postType = getIntent().getBooleanExtra("postType", false);
        isBest = getIntent().getIntExtra("isBest", 0);

        L.p(TAG, "commom = " + mpd.getUserId() + " postReplyID =  "
                + postReplyID + "  userID =  " + userID + " postType = "
                + postType + " isBest = " + isBest);

        setContentView(R.layout.post_reply);

        View title = findViewById(R.id.ic_title_bar);
        ImageButton ibTitleLeft = (ImageButton) title
                .findViewById(R.id.title_bar_ib_left);
        ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
        ibTitleLeft.setOnClickListener(this);
        title.findViewById(R.id.title_bar_ib_right).setVisibility(View.GONE);

        TextView tvTitleTxt = (TextView) title
                .findViewById(R.id.title_bar_tv_name);
        tvTitleTxt.setText(R.string.title_reply);

        tvNick = (TextView) findViewById(R.id.post_reply_tv_nick);
        tvInfo = (TextView) findViewById(R.id.post_reply_tv_info);
        tvIntro = (TextView) findViewById(R.id.post_reply_tv_intro);
        tvContent = (TextView) findViewById(R.id.post_reply_tv_content);
        tvAgo = (TextView) findViewById(R.id.post_reply_tv_ago);

        ivProfile = (ImageView) findViewById(R.id.post_reply_iv_profile);
        ivReplyImage = (ImageView) findViewById(R.id.post_reply_iv_reply_image);

        rl = (RelativeLayout) findViewById(R.id.post_reply_rl_profile);
        rl.setOnClickListener(this);

        // A logged-in author gets modify and delete, with report and post_reply_ll_bottom hidden;
        // anyone else, logged in or not, gets report, with modify, delete and
        // post_reply_ll_bottom2 hidden.
        if (Fing.IS_LOGIN) {
            if (chkMyPostReply()) {
                ibModify = (ImageButton) findViewById(R.id.post_reply_ib_modify);
                ibModify.setOnClickListener(this);

                ibDelete = (ImageButton) findViewById(R.id.post_reply_ib_delete);
                ibDelete.setOnClickListener(this);

                findViewById(R.id.post_reply_ll_bottom).setVisibility(
                        View.GONE);
                findViewById(R.id.post_reply_ib_report)
                        .setVisibility(View.GONE);
            } else {
                ibReport = (ImageButton) findViewById(R.id.post_reply_ib_report);
                ibReport.setOnClickListener(this);

                findViewById(R.id.post_reply_ll_bottom2).setVisibility(
                        View.GONE);

                findViewById(R.id.post_reply_ib_modify)
                        .setVisibility(View.GONE);
                findViewById(R.id.post_reply_ib_delete)
                        .setVisibility(View.GONE);
            }
        } else {
            ibReport = (ImageButton) findViewById(R.id.post_reply_ib_report);
            ibReport.setOnClickListener(this);

            findViewById(R.id.post_reply_ll_bottom2).setVisibility(View.GONE);

            findViewById(R.id.post_reply_ib_modify).setVisibility(View.GONE);
            findViewById(R.id.post_reply_ib_delete).setVisibility(View.GONE);
        }

        // A best reply on a postType post shows the badge and hides select; otherwise select shows
        // only for the logged-in owner of a postType post whose reply has isBest 0, and in every
        // other case both keep their layout visibility.
        if (postType && isBest == 1) {
            findViewById(R.id.post_reply_list_row_iv_best1).setVisibility(
                    View.VISIBLE);
            findViewById(R.id.post_reply_ib_select).setVisibility(View.GONE);
        } else if (Fing.IS_LOGIN) {
            if (postUserID.equals(mpd.getUserId()) && postType
                    && isBest == 0) {
                findViewById(R.id.post_reply_list_row_iv_best1).setVisibility(
                        View.GONE);
                ibReplySelect = (ImageButton) findViewById(R.id.post_reply_ib_select);
                ibReplySelect.setOnClickListener(this);
                ibReplySelect.setVisibility(View.VISIBLE);
            }
        }

        // Runs after every view is looked up, because the callback writes into those fields; both
        // checked exceptions are only printed, leaving the views empty.
        try {
            callApiViewPostReply();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoTargetSpecifiedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one action; modify, delete, select and report only have listeners when
        // the visibility branches in onCreate set them.
        switch (v.getId()) {
        case R.id.title_bar_ib_left:
            onBackPressed();
            break;
        case R.id.post_reply_rl_profile:
            moveProfileActivity();
            break;
        case R.id.post_reply_ib_modify:
            movePostReplyAddActivity();
            break;
        case R.id.post_reply_ib_delete:
            onDialogDeleteReply(postReplyID);
            break;
        case R.id.post_reply_ib_select:
            try {
                callApiSelectBestPostReply();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoTargetSpecifiedException e) {
                e.printStackTrace();
            }
            break;
        case R.id.post_reply_ib_report:
            dialogReportPost();
            break;
        }
    }

    /**
     * The request code lets onActivityResult reload this reply once the edit screen returns
     * RESULT_OK.
     */
    private void movePostReplyAddActivity() {
        Intent intent = myApp.simpleMakeIntent(PostReplyAddActivity.class);
        intent.putExtra("postReplyID", postReplyID);
        intent.putExtra("activityName", "PostReplyActivity");
        startActivityForResult(intent,
                R.request.reply_add_from_reply_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the edit request triggers a reload; every result is still passed on
        // to super.
        switch (requestCode) {
        case R.request.reply_add_from_reply_activity:
            if (resultCode == RESULT_OK) {
                try {
                    callApiViewPostReply();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoTargetSpecifiedException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the stored user id and access token with the reply and post ids, and parses the answer
     * as a ViewPostReplyResponse.
     */
    private void callApiSelectBestPostReply() throws UnsupportedEncodingException,
            NoTargetSpecifiedException {
        SelectBestPostReplyRequest req = new SelectBestPostReplyRequest();
        req.setUserID(mpd.getUserId());
        req.setAccessToken(mpd.getAccessToken());
        req.setPostReplyID(postReplyID);
        req.setPostID(postID);
        L.p(TAG, "SelectBestPostReplyRequest" + req.toString());
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer())
                .progress(commonProgressDialog)
                .ajax(req.getAjaxURL(), req.getParameterMap(),
                        ViewPostReplyResponse.class,
                        new CommonAjaxCallback<ViewPostReplyResponse>(this) {
                            @Override
                            public void callback(String url,
                                    ViewPostReplyResponse response,
                                    AjaxStatus status) {
                                L.p(TAG, "url=" + url);
                                if (response != null) {
                                    L.p(TAG,
                                            "json= resultCode= "
                                                    + response.getResultCode()
                                                    + "  Msg = "
                                                    + response.getResultMsg()
                                                    + " " + response.toString());
                                    // A true return means code 0, so super.callback is skipped;
                                    // any other code, or a null response that is only logged with
                                    // no dialog, falls through to super.callback.
                                    if (setSelectBestPostReply(response))
                                        return;
                                } else {
                                    L.p(TAG, "Error! code="
                                            + status.getCode() + ", error="
                                            + status.getError() + ", msg="
                                            + status.getMessage());
                                }
                                super.callback(url, response, status);
                            }
                        });
    }

    /**
     * Returns true only for result code 0. Codes -1 and -2 get their own messages and anything
     * else the generic task error. Every failure shows the dialog and calls onBackPressed once it
     * is confirmed.
     */
    private boolean setSelectBestPostReply(ViewPostReplyResponse response) {
        boolean ret = false;
        // One shared runnable, so every failure message leads back out of the screen once the
        // dialog button is pressed.
        final Runnable back = new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        };
        if (response.getResultCode() == 0) {
            onDialogMsg(R.string.dialog_is_best_secceed, new Runnable() {
                @Override
                public void run() {
                    // After success is confirmed, the screen finishes with RESULT_OK and an intent
                    // for PostListActivity as its result data.
                    Intent intent = myApp
                            .simpleMakeIntent(PostListActivity.class);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ret = true;
        } else if (response.getResultCode() == -1) {
            onDialogMsg(R.string.dialog_is_best_failed1, back);
        } else if (response.getResultCode() == -2) {
            onDialogMsg(R.string.dialog_is_best_failed2, back);
        } else {
            onDialogMsg(R.string.dialog_task_error, back);
        }
        return ret;
    }

    /**
     * Called only for a code-0 view response; it overwrites text, images and isBest from the
     * server values.
     */
    private void setPostReplyInfo(ViewPostReplyResponse response) {
        userId = null;
        userId = response.getUserID();
        L.p(TAG, "userID = " + userID + "userId = " + userId);
        BitmapDownloaderTask
                .download(response.getProfileImgURL(), ivProfile,
                        R.drawable.btn_user_empty_img, false);
        tvNick.setText(response.getNick());
        // Gender 1 picks the woman string and any other value the man string, so gender 1 with age
        // 25 reads as that word followed by "/25".
        tvInfo.setText(new StringBuilder(response.getGender() == 1 ? getString(R.string.woman)
                : getString(R.string.man)).append("/")
                .append(response.getAge()).toString());
        tvIntro.setText(response.getIntro());
        tvContent.setText(response.getReplyContent());
        tvAgo.setText(response.getAgo());
        // Only stored; the badge and select button chosen in onCreate are not updated here.
        isBest = response.getIsBest();
        // The reply image URL passes through Util.getOriginImgUrl first, and btn_post_empty_img is
        // the placeholder for that download.
        BitmapDownloaderTask
                .download(Util.getOriginImgUrl(response
                        .getPostReplyImgURL()), ivReplyImage,
                        R.drawable.btn_post_empty_img, false);
    }

    /**
     * True when the replyUserID extra equals the stored user id, making the current user the
     * reply's author.
     */
    private boolean chkMyPostReply() {
        if (userID.equals(mpd.getUserId())) {
            return true;
        } else {
            return false;
        }
    }

    private boolean chkMyPost() {
        if (userID.equals(mpd.getUserId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a dialog with no title for the report text, and the request is sent only from its
     * submit button.
     */
    private void dialogReportPost() {
        View view = getLayoutInflater().inflate(R.layout.dialog_post_report,
                null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        final EditText etContent = (EditText) view
                .findViewById(R.id.dialog_post_report_et_content);

        view.findViewById(R.id.dialog_post_report_bt_submit)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String content = etContent.getText().toString();
                        // Blank input such as "   " only shows a toast and keeps the dialog open;
                        // otherwise the dialog closes and the untrimmed text is sent.
                        if (content.trim().length() < 1) {
                            myApp.simpleToast(R.string.dialog_required_report_content);
                        } else {
                            dialog.dismiss();
                            callApiReportPostReply(content);
                        }
                    }
                });

        view.findViewById(R.id.dialog_post_report_bt_cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    private void callApiViewPostReply() throws UnsupportedEncodingException,
            NoTargetSpecifiedException {
        ViewPostReplyRequest req = new ViewPostReplyRequest();
        // postReplyID must parse as an int, because Integer.parseInt throws NumberFormatException
        // out of this method otherwise.
        req.setPostReplyID(Integer.parseInt(postReplyID));
        L.p(TAG, req.toString());
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer())
                .progress(commonProgressDialog)
                .ajax(req.getAjaxURL(), req.getParameterMap(),
                        ViewPostReplyResponse.class,
                        new CommonAjaxCallback<ViewPostReplyResponse>(this) {
                            @Override
                            public void callback(String url,
                                    ViewPostReplyResponse response,
                                    AjaxStatus status) {
                                L.p(TAG, "url=" + url);
                                if (response != null) {
                                    L.p(TAG,
                                            "json= resultCode= "
                                                    + response.getResultCode()
                                                    + "  Msg = "
                                                    + response.getResultMsg()
                                                    + " " + response.toString());
                                    // Code 0 fills the views and skips super.callback; a nonzero
                                    // code shows the task error and a null response the network
                                    // error, and both then reach super.callback with no follow-up
                                    // action.
                                    if (response.getResultCode() == 0) {
                                        setPostReplyInfo(response);
                                        return;
                                    } else {
                                        onDialogMsg(R.string.dialog_task_error,
                                                null);
                                    }
                                } else {
                                    onDialogMsg(R.string.dialog_net_error, null);
                                    L.p(TAG, "Error! code="
                                            + status.getCode() + ", error="
                                            + status.getError() + ", msg="
                                            + status.getMessage());
                                }
                                super.callback(url, response, status);
                            }
                        });
    }

    private void callApiReportPostReply(String reportContent) {
        ReportPostReplyRequest request = new ReportPostReplyRequest();
        // Logged-out users send empty strings for the user id and the access token.
        request.setUserID(Fing.IS_LOGIN ? mpd.getUserId() : "");
        request.setAccessToken(Fing.IS_LOGIN ? mpd.getAccessToken() : "");
        request.setPostReplyID(postReplyID);
        request.setReportContent(reportContent);

        // The network call runs in ReportPostReplyTask rather than through AQuery like the other
        // requests here.
        new ReportPostReplyTask(this)
                .execute(request);
    }

    /**
     * Maps a report response to a message: null gets a network-error toast instead of a dialog,
     * -2, -1 and 0 get their own messages, and any other code the task error.
     */
    public void resultApiReportPostReply(APIResponse response) {
        if (response == null) {
            myApp.simpleToast(R.string.dialog_net_error);
        } else {
            switch (response.getResultCode()) {
            case -2:
                onDialogMsg(R.string.dialog_report_post_fail_2, null);
                break;
            case -1:
                onDialogMsg(R.string.dialog_report_post_fail_1, null);
                break;
            case 0:
                onDialogMsg(R.string.dialog_report_post_success, null);
                break;
            default:
                onDialogMsg(R.string.dialog_task_error, null);
                break;
            }
        }
    }

    private void callApiDelPostReply() throws UnsupportedEncodingException, NoTargetSpecifiedException {
        DelPostReplyRequest req = new DelPostReplyRequest();
        req.setUserID(mpd.getUserId());
        req.setAccessToken(mpd.getAccessToken());
        // Uses the stored id and access token, and like the view request it parses postReplyID to
        // int, throwing NumberFormatException for a non-numeric id.
        req.setPostReplyID(Integer.parseInt(postReplyID));
        L.p(TAG, "gson=" + req.toString());
        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer())
                .progress(commonProgressDialog)
                .ajax(req.getAjaxURL(), req.getParameterMap(),
                        APIResponse.class,
                        new CommonAjaxCallback<APIResponse>(this) {
                            @Override
                            public void callback(String url,
                                    APIResponse response,
                                    AjaxStatus status) {
                                L.p(TAG, "url=" + url);
                                if (response != null) {
                                    L.p(TAG,
                                            "json= resultCode= "
                                                    + response.getResultCode()
                                                    + "  Msg = "
                                                    + response.getResultMsg()
                                                    + " " + response.toString());
                                    // Success shows a message and closes this screen once it is
                                    // confirmed. A null response is only logged here, with no
                                    // dialog, before super.callback.
                                    if (response.getResultCode() == 0) {
                                        onDialogMsg(R.string.dialog_post_del_succeed, new Runnable() {
                                            @Override
                                            public void run() {
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                        return;
                                    } else {
                                        // A nonzero code shows the failure message and leaves the
                                        // screen open, then reaches super.callback.
                                        onDialogMsg(R.string.dialog_post_del_failed,
                                                null);
                                    }
                                } else {
                                    L.p(TAG, "Error! code="
                                            + status.getCode() + ", error="
                                            + status.getError() + ", msg="
                                            + status.getMessage());
                                }
                                super.callback(url, response, status);
                            }
                        });
    }

    private void moveProfileActivity() {
        Intent intent = new Intent(this, MyOtherProfileActivity.class);
        // userId is only set once setPostReplyInfo has run, so before the reply loads the extra is
        // null.
        intent.putExtra("otherUserID", userId);
        startActivity(intent);
    }

    /**
     * The confirm button starts the delete request and closes this dialog at once; the result
     * dialogs come later from the request's callback.
     */
    private void onDialogDeleteReply(String postReplyID) {
        View view = getLayoutInflater().inflate(
                R.layout.dialog_my_del_and_cancel, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        TextView view1 = (TextView) view
                .findViewById(R.id.dialog_txt_my_delete_cancel);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.dialog_btn_my_delete:
                    try {
                        // Checked exceptions from building the request are only printed, and the
                        // dialog still closes.
                        callApiDelPostReply();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoTargetSpecifiedException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    break;

                case R.id.dialog_btn_my_cancel:
                    dialog.dismiss();
                    break;
                }
            }
        };
        view.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(
                listener);
        view.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(
                listener);

        dialog.show();
    }

    /**
     * index is a string resource id; the runnable runs only from the dialog's button, after the
     * dialog is dismissed, while null means the button just closes it.
     */
    private void onDialogMsg(int index, final Runnable onClickRunnable) {
        View view = getLayoutInflater().inflate(R.layout.dialog_my_default,
                null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        TextView txtMsg = (TextView) view
                .findViewById(R.id.dialog_txt_my_default);
        txtMsg.setText(index);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.dialog_btn_my_default:
                    // Closing the dialog before running the runnable means a finish or
                    // onBackPressed inside it runs with no dialog still showing.
                    dialog.dismiss();
                    if (onClickRunnable != null) {
                        onClickRunnable.run();
                    }
                    break;
                }
            }
        };

        // Only the button runs the runnable; closing the dialog another way, such as the back key,
        // skips it.
        view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(
                listener);

        dialog.show();
    }

}
