/*
 * Shows the signed-in user's own posts in a paged list fetched through AQuery, with Gson turning
 * each response into a typed object, and lets the user delete posts. onResume and the first tab
 * button call callApiListMyPost, which resets to page 0; setMyList then builds a new IconicAdapter
 * over the returned list. IconicAdapter.getView calls callApiListMyPostNext when the last loaded
 * row is drawn and the server total is not yet reached, appending to that same list. A long press,
 * or a row button shown only while modeChanged is 0, opens a confirmation dialog that calls
 * callApiDelPost, which reloads page 0 on success. pageNum, loadingNextPage, modeChanged and
 * myPostList are shared state between the activity and the adapter.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.DelPostRequest;
import kr.co.telviren.api.request.ListMyPostRequest;
import kr.co.telviren.api.response.ListMyPostResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

/**
 * Lists the posts written by the current user, with paging and deletion.
 */
public class MyPostListActivity extends Activity implements View.OnClickListener {
    private final String TAG = MyPostListActivity.class.getSimpleName();

    /**
     * Holds the list returned by the latest page-0 load; the adapter is built over this list, so
     * pages appended through adapter.add end up here too. It is null or empty when the user has no
     * posts, and onClick checks this before allowing delete mode.
     */
    private List<Post> myPostList;
    IconicAdapter adapter;
    private Context mContext;
    /**
     * Index of the last page loaded: 0 after callApiListMyPost, then raised by one after each
     * successful next-page load, so the next request always asks for pageNum + 1.
     */
    private int pageNum=0;
    /**
     * Set in getView before a next-page request and cleared in that request's callback, or when
     * the call throws. This stops repeated getView calls for the last row from sending duplicate
     * page requests.
     */
    private boolean loadingNextPage = false;
    private AQuery aq = null;

    private Fing myApp;
    CommonProgressDialog commonProgressDialog;
    private MyPreferenceData mpd;

    ListView lvList;
    ImageButton btnMyPostList1, btnMyPostList2, btnMyPostList3, btnMyPostList4;
    LinearLayout llMenu, llRadius;
    TextView tvEmpty;
    ImageButton ibTitleRight, ibMyPostEdit;
    TextView tvNewMessage;
    // 1 = normal mode, 0 = delete mode
    int modeChanged=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_post_list);

        // Uses the parent of the activity group as the context for the progress dialog, the AJAX
        // callbacks and the delete dialog, not this activity itself.
        mContext = MeActivityGroup.group.getParent();
        commonProgressDialog = new CommonProgressDialog(mContext);
        // One AQuery instance handles every API call and the row image loads in this screen.
        aq = new AQuery(this);
        mpd = new MyPreferenceData(this);
        myApp = (Fing) getApplicationContext();


        View titleView = findViewById(R.id.ic_title_bar);
        ImageButton ibTitleLeft = (ImageButton)titleView.findViewById(R.id.title_bar_ib_left);
        ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
        ibTitleLeft.setOnClickListener(this);

        ibTitleRight = (ImageButton)titleView.findViewById(R.id.title_bar_ib_right);
        ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
        ibTitleRight.setOnClickListener(this);

        TextView tvTitle = (TextView)titleView.findViewById(R.id.title_bar_tv_name);
        tvTitle.setText(R.string.title_my_fing);

        btnMyPostList1 = (ImageButton)findViewById(R.id.my_post_list1);
        btnMyPostList1.setBackgroundResource(R.drawable.btn_me_fing_list1_pressed);
        btnMyPostList1.setOnClickListener(this);

        btnMyPostList2 = (ImageButton)findViewById(R.id.my_post_list2);
        btnMyPostList2.setBackgroundResource(R.drawable.btn_me_fing_list2_unpressed);
        btnMyPostList2.setOnClickListener(this);

        btnMyPostList3 = (ImageButton)findViewById(R.id.my_post_list3);
        btnMyPostList3.setBackgroundResource(R.drawable.btn_me_fing_list3_unpressed);
        btnMyPostList3.setOnClickListener(this);

        btnMyPostList4 = (ImageButton)findViewById(R.id.my_post_list4);
        btnMyPostList4.setBackgroundResource(R.drawable.btn_me_fing_list4_unpressed);
        btnMyPostList4.setOnClickListener(this);

        tvEmpty = (TextView) findViewById(R.id.my_post_list_tv_empty);
        lvList = (ListView) findViewById(R.id.my_post_list_lv_list);

        // A tap opens the post's detail screen. The post ID is read from the adapter currently set
        // on the list.
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long id) {
                final String postID = getPostRow(position).getPostID();
                movePostInfoActivity(postID);
            }
        });

        // A long press asks to delete the post in any mode. Returning true consumes the event, so
        // the tap listener does not fire as well.
        lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
                onDialogDeleteMsg(getPostRow(position).getPostID());

                return true;
            }

        });

        // The scroll callbacks are empty; paging is driven from IconicAdapter.getView instead.
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onResume() {
        // Every return to this screen reloads from page 0 and replaces the adapter, so posts
        // appended by earlier paging are dropped.
        try {
            callApiListMyPost();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoTargetSpecifiedException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back moves the activity group's slot 4 to MeActivity instead of finishing this activity.
        myApp.simpleMoveActivityForGroup(4, MeActivity.class, null);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.my_post_list1:
                // The first tab is this screen, so pressing it only reloads page 0. The other
                // three tabs swap slot 4 to their own activities.
                try {
                    callApiListMyPost();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoTargetSpecifiedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.my_post_list2:
                myApp.simpleMoveActivityForGroup(4, MyPostList2Activity.class, null);
                break;
            case R.id.my_post_list3:
                myApp.simpleMoveActivityForGroup(4, MyPostList3Activity.class, null);
                break;
            case R.id.my_post_list4:
                myApp.simpleMoveActivityForGroup(4, MyPostList4Activity.class, null);
                break;

            case R.id.title_bar_ib_left:
                onBackPressed();
                break;
            case R.id.title_bar_ib_right:
                // Delete mode can only be toggled when posts exist. This also ensures setMyList
                // has created the adapter that setDeleteMode refreshes.
                if(myPostList != null && myPostList.size()!=0){
                    setDeleteMode();
                }
                break;
        }

    }

    /**
     * Toggles modeChanged between 1 (normal) and 0 (delete) and swaps the title button image.
     * notifyDataSetChanged redraws the rows, so getView can show or hide each row's delete button.
     */
    private void setDeleteMode() {
        switch (modeChanged) {
            case 0:
                ibTitleRight.setBackgroundResource(R.drawable.btn_edit);
                modeChanged = 1;
                break;
            case 1:
                modeChanged = 0;
                ibTitleRight.setBackgroundResource(R.drawable.btn_me_complete);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends a delete request for one post, using the stored user ID and access token. The progress
     * dialog is shown while it runs.
     */
    private void callApiDelPost(String postID) throws UnsupportedEncodingException, NoTargetSpecifiedException {
        DelPostRequest req = new DelPostRequest();
        req.setUserID(mpd.getUserId());
        req.setAccessToken(mpd.getAccessToken());
        req.setPostID(postID);
        L.p(TAG, "gson=" + req.toJSON());
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(mContext){
            @Override
            public void callback(String url, APIResponse response, AjaxStatus status) {
                L.p(TAG, "url=" + url);
                if (response != null) {
                    L.p(TAG, "json= resultCode= "+response.getResultCode() + "  Msg = " + response.getResultMsg() + " "+response.toString());
                    // Result code 0 means the delete succeeded, so the list is fetched again from
                    // page 0 and setMyList installs a new adapter. Other codes and null responses
                    // go to CommonAjaxCallback's default handling.
                    if (response.getResultCode() == 0) {
                        try {
                            callApiListMyPost();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NoTargetSpecifiedException e) {
                            e.printStackTrace();
                        }
                        // This refreshes the adapter that is current now; the reload above is
                        // asynchronous, so its results arrive later through setMyList.
                        adapter.notifyDataSetChanged();
                    }else{
                        super.callback(url, response, status);
                    }
                } else {
                    L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
                    super.callback(url, response, status);
                }
            }
        });
    }

    /**
     * Loads the given page and appends its posts to the list.
     * @throws NoTargetSpecifiedException
     * @throws UnsupportedEncodingException
     */
    private void callApiListMyPostNext(int page) throws UnsupportedEncodingException, NoTargetSpecifiedException {
        // Requests one page and, on success, appends its posts to the existing adapter instead of
        // replacing it.
        ListMyPostRequest req = new ListMyPostRequest();
        req.setUserID(mpd.getUserId());
        req.setAccessToken(mpd.getAccessToken());
        req.setPageNum(page);
        L.p(TAG, "request=" + req.toJSON());
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), ListMyPostResponse.class, new CommonAjaxCallback<ListMyPostResponse>(mContext){
            @Override
            public void callback(String url, ListMyPostResponse response, AjaxStatus status) {
                L.p(TAG, "url=" + url);
                // The flag is cleared before the result is checked, so a failed page can be
                // requested again the next time the last row is drawn.
                loadingNextPage = false;
                if (response != null && response.getResultCode() == 0) {
                    L.p(TAG, "response = resultCode= "+response.getResultCode() + "  Msg = " + response.getResultMsg() + " "+response.toString());
                    List<Post> list = response.getPostList();
                    if (list != null) for (Post p : list) {
                        adapter.add(p);
                    }
                    // pageNum only advances on success. For example, with pages 0 and 1 loaded,
                    // pageNum is 1, and a later successful request for page 2 makes it 2.
                    pageNum++;
                    adapter.notifyDataSetChanged();
                }else{
                    L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
                    super.callback(url, response, status);
                }
            }
        });
    }

    private void callApiListMyPost() throws UnsupportedEncodingException, NoTargetSpecifiedException {
        // Resetting pageNum here makes the next-page logic restart at page 1 once the new adapter
        // is set.
        pageNum = 0;
        ListMyPostRequest req = new ListMyPostRequest();
        req.setUserID(mpd.getUserId());
        req.setAccessToken(mpd.getAccessToken());
        req.setPageNum(pageNum);
        L.p(TAG, "request=" + req.toJSON());
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), ListMyPostResponse.class, new CommonAjaxCallback<ListMyPostResponse>(mContext){
            public void callback(String url, ListMyPostResponse response, AjaxStatus status) {
                L.p(TAG, "url=" + url);
                // Any response except a null one or result code -12 is shown through setMyList,
                // even when its result code is not 0. The excluded cases go to CommonAjaxCallback.
                if (response != null && response.getResultCode() != -12) {
                    L.p(TAG, "response = resultCode= "+response.getResultCode() + "  Msg = " + response.getResultMsg() + " "+response.toString());
                    setMyList(response);
                } else {
                    L.p(TAG, "Error! code=" + status.getCode() + ", error=" + status.getError() + ", msg=" + status.getMessage());
                    super.callback(url, response, status);
                }
            }
        });
    }

    /**
     * Opens the post detail screen with the post ID, the current user as the post's author, and a
     * fixed tab index of 3.
     */
    private void movePostInfoActivity(String postID){
        Intent intent = myApp.simpleMakeIntent(PostInfoActivity.class);
        intent.putExtra("postID", postID);
        L.p(TAG, "postID = " + postID);
        intent.putExtra("postUserID", mpd.getUserId());
        intent.putExtra("tabIndex", 3);
        startActivity(intent);
    }

    /**
     * Shows the fetched post list, or the empty message when there are no posts.
     */
    private void setMyList(ListMyPostResponse response) {
        // The new ArrayList is replaced at once by the response list, so myPostList is null
        // whenever the response has no list.
        myPostList = new ArrayList<Post>();
        myPostList = response.getPostList();
        // With no posts, the old adapter is not replaced; the list view is simply hidden behind
        // the empty message.
        if (myPostList == null || myPostList.size() < 1) {
            tvEmpty.setVisibility(View.VISIBLE);
            lvList.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            lvList.setVisibility(View.VISIBLE);
            // The server's total post count is passed in so getView can tell whether more pages
            // remain.
            adapter = new IconicAdapter(this, response.getPostListCnt());
            lvList.setAdapter(adapter);
        }
    }

    /**
     * List adapter for the user's posts.
     */
    class IconicAdapter extends ArrayAdapter {
        /**
         * Total number of posts on the server for this user. Paging stops once the loaded row
         * count reaches it.
         */
        public int totalCount = 0;
        Context context;

        private IconicAdapter(Context context, int totalCount) {
            // The backing list is myPostList itself, so adapter.add and getCount act on that list.
            super(context, R.layout.my_post_list_row, myPostList);
            this.context = context;
            this.totalCount = totalCount;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows. ViewWrapper is stored as the row tag, so child view lookups
            // happen once per inflated row.
            View row = convertView;
            ViewWrapper wrapper = null;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.my_post_list_row, null);
                wrapper = new ViewWrapper(row);
                row.setTag(wrapper);
            } else {
                wrapper = (ViewWrapper) row.getTag();
            }
            try {
                final Post post = getPostRow(position);
                L.p(TAG, "url = "+ post.getPostImgURL());
                // A post with an image shows it and fixes the text width at 240. Without an image,
                // the image view is hidden and the text width limits are reset, so a recycled row
                // does not keep the narrowed width from an earlier post.
                if (!post.getPostImgURL().equals("")) {
                    wrapper.getPostImgURL().setVisibility(View.VISIBLE);
                    wrapper.getContent().setWidth(240);
                    // Loads the image with memory and file caching, sized to the view's current
                    // width, and uses the empty-image drawable as the fallback.
                    aq.id(wrapper.getPostImgURL()).image(post.getPostImgURL(), true, true, wrapper.getPostImgURL().getWidth(), R.drawable.btn_post_empty_img);
                }else{
                    wrapper.getPostImgURL().setVisibility(View.GONE);
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.btn_post_empty_img);
                    wrapper.getPostImgURL().setImageBitmap(bm);
                    wrapper.getContent().setMinWidth(0);
                    wrapper.getContent().setMaxWidth(Integer.MAX_VALUE);
                }
                wrapper.getContent().setText(post.getContent());
                wrapper.getReply().setText(getString(R.string.reply) + post.getPostReplyCnt());
                wrapper.getAgo().setText(post.getAgo());
                wrapper.getRecommend().setText(getString(R.string.recommend) + post.getRecommendCnt());

                // A best flag of 1 shows the badge; any other value hides it, so recycled rows are
                // always set.
                wrapper.getBest().setVisibility((post.getIsBest() == 1) ? View.VISIBLE : View.GONE);

                // category icon by post type
                row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(0);
                switch (post.getPostType()) {
                    case 1:
                        row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_common);
                        break;
                    case 2:
                        row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_questions);
                        break;
                    case 3:
                        row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_hunting);
                        break;
                    case 4:
                        row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_items);
                        break;
                    case 5:
                        row.findViewById(R.id.post_list_row_iv_post_category).setBackgroundResource(R.drawable.icon_list_course);
                        break;
                }

                // delete button shown in delete mode
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ib_my_post_list_row_delete:
                                onDialogDeleteMsg(post.getPostID());
                                break;
                        }
                    }
                };
                // The delete button is shown only in delete mode (modeChanged 0) and hidden in
                // normal mode (1). In normal mode the listener is left as it was, but the button
                // is gone.
                if (modeChanged == 0) {
                    row.findViewById(R.id.ib_my_post_list_row_delete).setVisibility(View.VISIBLE);
                    row.findViewById(R.id.ib_my_post_list_row_delete).setOnClickListener(listener);
                }else if(modeChanged == 1){
                    row.findViewById(R.id.ib_my_post_list_row_delete).setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            /*
             * When the last loaded row is shown and more posts exist, load the next page.
             */
            if (position == getCount() - 1 && getCount() < totalCount && !loadingNextPage) {
                loadingNextPage = true;
                try {
                    callApiListMyPostNext(pageNum + 1);
                } catch (UnsupportedEncodingException e) {
                    loadingNextPage = false;
                    e.printStackTrace();
                } catch (NoTargetSpecifiedException e) {
                    loadingNextPage = false;
                    e.printStackTrace();
                }
            }
            return (row);
        }
    }

    /**
     * Looks up each child view of a row on first use and caches it, so later binds of the same
     * recycled row skip findViewById.
     */
    class ViewWrapper {
        ImageView ivBest, ivPostImgURL;
        TextView tvContent, tvReply, tvRecommend, tvAgo,postID, tvRegDate;

        View base;
        public ViewWrapper(View base) {
            this.base = base;
        }

        public TextView getContent() {
            if (tvContent == null) {
                tvContent = (TextView) base.findViewById(R.id.my_post_list_row_tv_content);
            }
            return (tvContent);
        }

        public TextView getReply() {
            if (tvReply == null) {
                tvReply = (TextView) base.findViewById(R.id.my_post_list_row_tv_reply);
            }
            return (tvReply);
        }

        public TextView getRecommend() {
            if (tvRecommend == null) {
                tvRecommend = (TextView) base.findViewById(R.id.my_post_list_row_tv_recommend);
            }
            return (tvRecommend);
        }

        public TextView getAgo() {
            if (tvAgo == null) {
                tvAgo = (TextView) base.findViewById(R.id.my_post_list_row_tv_ago);
            }
            return (tvAgo);
        }

        public ImageView getBest() {
            if (ivBest == null) {
                ivBest = (ImageView) base.findViewById(R.id.my_post_list_row_iv_best);
            }
            return (ivBest);
        }

        public ImageView getPostImgURL() {
            if (ivPostImgURL == null) {
                ivPostImgURL = (ImageView) base.findViewById(R.id.my_post_list_row_iv_post_image);
            }

            return (ivPostImgURL);
        }
    }

    /**
     * Returns the post at the given list position.
     *
     * @return Row data
     */
    private Post getPostRow(int position) {
        // Reads from whatever adapter the list view currently holds, which after a reload is the
        // newest IconicAdapter.
        return ((Post) (lvList.getAdapter().getItem(position)));
    }

    /**
     * Shows a dialog asking to delete the given post.
     */
    private void onDialogDeleteMsg(final String postId) {
        // Builds a dialog with no title bar from the delete-or-cancel layout and shows the
        // post-delete prompt in it.
        final String id = postId;
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel, null);
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewDialog);
        ((TextView)viewDialog.findViewById(R.id.dialog_txt_my_delete_cancel)).setText(getString(R.string.dialog_post_del));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Delete sends the request and closes the dialog right away, without waiting
                    // for the server. The list is only refreshed later, by callApiDelPost's
                    // callback on success.
                    case R.id.dialog_btn_my_delete:
                        try {
                            callApiDelPost(id);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        } catch (NoTargetSpecifiedException e1) {
                            e1.printStackTrace();
                        }
                        dialog.dismiss();
                        break;
                    case R.id.dialog_btn_my_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };
        viewDialog.findViewById(R.id.dialog_btn_my_delete).setOnClickListener(listener);
        viewDialog.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(listener);
        dialog.show();
    }
}
