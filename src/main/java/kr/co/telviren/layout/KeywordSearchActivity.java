/*
 * Runs a keyword search screen for posts. The user starts a search by tapping one of two fixed
 * category keywords or by typing a word and pressing the search button. Either way, a
 * KeywordSearchRequest for page 0 is sent through AQuery with Gson parsing. A successful response
 * hides the category list and shows a post list whose adapter is built over the response's own
 * list. When the last row is drawn, fewer rows than the server's total are loaded and no request
 * is pending, the next page is requested and its posts are appended. The fields pageNum,
 * searchWord and isLoading are shared by the first-search and next-page paths, and tapping a post
 * opens PostInfoActivity with that post's ID.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.KeywordSearchRequest;
import kr.co.telviren.api.response.KeywordSearchForPostResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.BitmapDownloaderTask;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;

/**
 * 키워드 검색
 */
public class KeywordSearchActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag used both by the activity and by the inner adapters' error logging.
     */
    private final String TAG = KeywordSearchActivity.class.getSimpleName();

    CommonProgressDialog commonProgressDialog;

    /**
     * Application object cast in onCreate; supplies the login flag, toasts, keyboard hiding and
     * the post type prefix used below.
     */
    Fing fing;
    /**
     * Source of the user ID and access token sent with each request while logged in.
     */
    MyPreferenceData mpd;
    TextView tvEmpty;
    /** 카테고리 리스트 **/
    ListView searchList;
    /** 검색 결과 **/
    ListView lvList;
    EditText etSearch;
    ImageButton ibSearch;

    /** 카테고리 **/
    private List<String> list;

    /** 글 리스트 **/
    private List<Post> postList;

    IconicAdapter adapter;
    SearchAdapter searchAdapter;

    /**
     * Last page whose results were appended. Each new search resets it to 0, and only a successful
     * next-page response advances it, so a failed page is requested again the next time the last
     * row is drawn.
     */
    private int pageNum = 0;

    /**
     * True from when a next-page request has been sent until its callback runs, whether or not it
     * succeeds; it stops getView from requesting the same page again while the last row is
     * redrawn.
     */
    private boolean isLoading = false;

    /**
     * Word of the latest first-page search, reused by every next-page request.
     */
    private String searchWord;

    AQuery aq = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyword_search);

        /* GLOBAL */
        fing = (Fing)getApplicationContext();
        mpd = new MyPreferenceData(this);

        // AQuery 기본 생성자, 호출한 activity의 레이아웃 안에 포함된 위젯들에 접근하는 wrapper 정도(?)
        aq = new AQuery(this);

        //1. 프로그레스 다이얼로그 구성
        commonProgressDialog = new CommonProgressDialog(this);

        /* 상단바 */
        View titleBar = findViewById(R.id.ic_title_bar);
        // Both title bar buttons share this activity's onClick, which tells them apart by view ID.
        ImageButton ibTitleLeft = (ImageButton)titleBar.findViewById(R.id.title_bar_ib_left);
        ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
        ibTitleLeft.setOnClickListener(this);

        ImageButton ibTitleRight = (ImageButton)titleBar.findViewById(R.id.title_bar_ib_right);
        ibTitleRight.setBackgroundResource(R.drawable.btn_rank);
        ibTitleRight.setOnClickListener(this);

        TextView tvTitle = (TextView)titleBar.findViewById(R.id.title_bar_tv_name);
        tvTitle.setText(R.string.title_keyword_search);

        tvEmpty = (TextView)findViewById(R.id.tv_place_search_empty);
        searchList = (ListView)findViewById(R.id.keyword_search_lv_list1);
        // A tapped category string becomes the search word itself, taking the same path as a typed
        // search.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // 검색단어 카테고리 아이템 클릭
                L.p(TAG, "string = "+getSearchRow(position).toString());

                // Errors from building the request are only printed, so the screen stays as it was
                // and no toast appears.
                try {
                    callApiKeyWordSearch(getSearchRow(position));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoTargetSpecifiedException e) {
                    e.printStackTrace();
                }
            }
        });


        lvList = (ListView)findViewById(R.id.keyword_search_lv_list2);
        // The position is resolved through the list's current adapter, so it also maps correctly
        // onto posts appended from later pages.
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                movePostInfoActivity(getPostRow(position).getPostID());
            }
        });

        etSearch = (EditText)findViewById(R.id.keyword_search_et_search);
        ibSearch = (ImageButton)findViewById(R.id.keyword_search_ib_search);
        // Starts disabled because the box starts empty; the watcher below is the only thing that
        // turns it on.
        ibSearch.setEnabled(false);
        ibSearch.setOnClickListener(this);
        // 검색어가 입력되어 있을 때만 검색 버튼을 켠다
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ibSearch.setEnabled(s.length() > 0);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Must run after searchList is found, since it attaches the category adapter to it.
        setCategoryList();


    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.title_bar_ib_left: // 타이틀바 좌측 아이템들
                onBackPressed();
                break;
            case R.id.title_bar_ib_right:
                startActivity(fing.simpleMakeIntent(RankActivity.class));
                break;

            case R.id.keyword_search_ib_search:
                try {
                    // The word is sent as typed, without trimming.
                    callApiKeyWordSearch(etSearch.getText().toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoTargetSpecifiedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void movePostInfoActivity(String postID){
        Intent intent = new Intent(KeywordSearchActivity.this, PostInfoActivity.class);
        intent.putExtra("postID", postID);
        // If a PostInfoActivity is already in the task, the activities above it are closed instead
        // of another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 리스트뷰 아래로 내릴때 호출할 api
     * @throws NoTargetSpecifiedException
     * @throws UnsupportedEncodingException
     */
    private void callApiKeyWordSearchNext(final int pageNum) throws UnsupportedEncodingException, NoTargetSpecifiedException {

        // The pageNum parameter shadows the field; the field takes its value only inside the
        // success callback.
        fing.hideKeyboard(etSearch);

        KeywordSearchRequest request = new KeywordSearchRequest();
        // Without a login, the user ID and token are sent as empty strings.
        request.setUserID(fing.IS_LOGIN ? mpd.getUserId() : "");
        request.setAccessToken(fing.IS_LOGIN ? mpd.getAccessToken() : "");
        request.setSearchWord(searchWord);
        request.setPageNum(pageNum);

        L.p(TAG, "request = " + request.toString());

        // The shared progress dialog is shown while the request runs.
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
                .ajax(request.getAjaxURL(), request.getParameterMap(), KeywordSearchForPostResponse.class,
                        new CommonAjaxCallback<KeywordSearchForPostResponse>(this){

                            @Override
                            public void callback(String url, KeywordSearchForPostResponse object, AjaxStatus status) {

                                List<Post> posts;

                                L.p(TAG, "url=" + url);
                                if(object != null)
                                    L.p(TAG, "resultCode= " + object.getResultCode()+ "  Msg = " + object.getResultMsg() + " "+ object.toString());

                                // Cleared before the result is checked, so a failed or null
                                // response also allows the next scroll to the end to try again.
                                isLoading = false;
                                if(object != null && object.getResultCode() == 0){
                                    posts = object.getPostList();
                                    // The qualified name is needed to reach the field past the
                                    // shadowing parameter.
                                    KeywordSearchActivity.this.pageNum = pageNum;

                                    if(posts != null){
                                        for(Post post : posts){
                                            // The adapter wraps the same list object that
                                            // setPostList stored, so these posts join the rows
                                            // already shown.
                                            adapter.add(post);
                                        }
                                    }

                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                // Reached only on a null response or a nonzero result code; the
                                // success path returns early and skips the base callback's
                                // handling.
                                super.callback(url, object, status);
                            }
                        });
    }

    /**
     * 검색
     * @throws NoTargetSpecifiedException
     * @throws UnsupportedEncodingException
     */
    private void callApiKeyWordSearch(final String searchWord) throws UnsupportedEncodingException, NoTargetSpecifiedException {

        // Paging state is reset and the word stored before the request goes out, so the next pages
        // follow this word even if this search fails.
        pageNum=0;
        this.searchWord = searchWord;

        fing.hideKeyboard(etSearch);

        KeywordSearchRequest request = new KeywordSearchRequest();
        request.setUserID(fing.IS_LOGIN ? mpd.getUserId() : "");
        request.setAccessToken(fing.IS_LOGIN ? mpd.getAccessToken() : "");
        request.setSearchWord(searchWord);
        request.setPageNum(0);

        L.p(TAG, "request = " + request.toString());

        // Uses the same request pipeline as the next-page path, but the result goes to
        // resultApiKeywordSearch, which replaces the adapter instead of appending to it.
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog)
                .ajax(request.getAjaxURL(), request.getParameterMap(), KeywordSearchForPostResponse.class,
                        new CommonAjaxCallback<KeywordSearchForPostResponse>(this){
                            @Override
                            public void callback(String url, KeywordSearchForPostResponse object, AjaxStatus status) {

                                L.p(TAG, "url=" + url);
                                if(object != null)
                                    L.p(TAG, "resultCode= " + object.getResultCode()+ "  Msg = " + object.getResultMsg() + " "+ object.toString());

                                // Falls back to the base callback only when handling returned
                                // false, after it has already shown its own toast.
                                if(!resultApiKeywordSearch(object))
                                    super.callback(url, object, status);

                            }
                        });

    }

    /**
     * 검색결과 처리
     */
    public boolean resultApiKeywordSearch(KeywordSearchForPostResponse response) {

        // Returns true only for result code 0. A null response shows the network error toast and
        // any other code shows the task error toast, and both of those return false.
        boolean ret = true;

        if(response == null){
            fing.simpleToast(R.string.dialog_net_error);
            return false;
        }


        switch (response.getResultCode()) {
            case 0 :

                setPostList(response);
                break;

            default:
                fing.simpleToast(R.string.dialog_task_error);
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * 카테고리 리스트 구성
     */
    private void setCategoryList(){

        // The list must be filled before the adapter is created, because the SearchAdapter
        // constructor hands this field to ArrayAdapter.
        list = new ArrayList<String>();
        list.add(getString(R.string.kangnam_food));
        list.add(getString(R.string.kangnam_pub));

        searchAdapter = new SearchAdapter(this);
        searchList.setAdapter(searchAdapter);
    }

    private String getSearchRow(int i){
        // The raw ArrayAdapter returns Object, hence the cast.
        return (String) searchList.getAdapter().getItem(i);
    }

    /**
     * 결과 리스트 구성
     */
    private void setPostList(KeywordSearchForPostResponse response){

        postList = new ArrayList<Post>();
        // The field now holds the response's list, and the adapter built below wraps it, so
        // next-page posts are later added into this same list.
        postList = response.getPostList();

        // A null or empty page hides both lists so that only the empty message remains visible.
        if ( postList == null || postList.size() < 1 ){

            fing.simpleToast(R.string.dialog_search_result_not_exist);

            searchList.setVisibility(View.GONE);
            lvList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        else {

            lvList.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);

            // A fresh adapter is made for each first-page search, which drops the previous
            // search's rows; the total count it receives decides when more pages are requested.
            adapter = new IconicAdapter(this, response.getPostListCnt());
            lvList.setAdapter(adapter);
        }
    }

    private Post getPostRow(int i){
        // Also used by IconicAdapter.getView, so the position must be valid for the adapter
        // currently set on lvList.
        return (Post) lvList.getAdapter().getItem(i);
    }

    /**
     * 카테고리 리스트 어뎁터
     */
    class SearchAdapter extends ArrayAdapter {

        Context context;

        private SearchAdapter(Context context) {
            super(context, R.layout.place_search_list_row, list);
            this.context=context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            View row=convertView;
            TextView tvItem=null;

            // A row is inflated only when no recycled view is passed in; otherwise the recycled
            // row is reused.
            if(row==null)
            {
                LayoutInflater inflater=
                        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row=inflater.inflate(R.layout.place_search_list_row,null);
            }


            // If binding fails, the error is logged and the row is still returned, possibly
            // showing text from its earlier use.
            try {
                tvItem=(TextView)row.findViewById(R.id.place_search_list_row_item);
                tvItem.setText(list.get(position).toString());
            } catch (Exception e) {         //  exception 발생
                Log.e(TAG,e.getMessage(),e);
            }
            return row;
        }
    }

    /**
     * 리스트 뷰 어뎁터
     */
    class IconicAdapter extends ArrayAdapter {
        Context context;
        public int totalCount;

        private IconicAdapter(Context context, int totalCount) {
            super(context, R.layout.post_list_row,postList);

            this.context=context;
            this.totalCount = totalCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            View row=convertView;
            ViewWrapper wrapper=null;

            // A new row gets a ViewWrapper stored in its tag, so recycled rows reuse the child
            // views already looked up.
            if(row==null)
            {
                LayoutInflater inflater=
                        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row=inflater.inflate(R.layout.post_list_row,null);


                wrapper=new ViewWrapper(row);
                row.setTag(wrapper);

            }
            else
            {
                wrapper=(ViewWrapper)row.getTag();
            }
            try {
                Post post = getPostRow(position);

                // 프로필 이미지
                BitmapDownloaderTask.download(post.getProfileImgURL(), wrapper.getProfile(), R.drawable.btn_user_empty_img, true);

                // 글 이미지가 있으면 보여주고 본문 폭을 줄임
                if(!post.getPostImgURL().equals("")){
                    wrapper.getPostImage().setVisibility(View.VISIBLE);
                    BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImage(), false);
                    wrapper.getContent().setWidth(240);
                }
                else{
                    wrapper.getPostImage().setVisibility(View.GONE);
                    BitmapDownloaderTask.download(post.getPostImgURL(), wrapper.getPostImage(), false);
                    wrapper.getContent().setMinWidth(0);
                    wrapper.getContent().setMaxWidth(Integer.MAX_VALUE);
                }

                // 이름
                if(post.getNick().equals("")){
                    wrapper.getNick().setText(post.getUserID());
                }else{
                    wrapper.getNick().setText(post.getNick());
                }

                // The content is prefixed with whatever fing.getPostType returns for this post's
                // type.
                wrapper.getContent().setText(fing.getPostType(post.getPostType())+post.getContent());
                wrapper.getAgo().setText(post.getAgo());
                wrapper.getReply().setText(getString(R.string.reply)+post.getPostReplyCnt());
                wrapper.getRecommend().setText(getString(R.string.recommend)+post.getRecommendCnt());


                // Only the value 1 shows the badge; any other value hides it, which also clears a
                // badge left on a recycled row.
                if(post.getIsBest()==1){
                    wrapper.getBest().setVisibility(View.VISIBLE);
                }else{
                    wrapper.getBest().setVisibility(View.GONE);
                }


                // Post types 1 to 5 each pick a category icon. The background is cleared first,
                // so other values show no icon.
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
            } catch (Exception e) {         //  exception 발생
                Log.e(TAG, e.getMessage(), e);
            }

            // 리스트뷰 아래로 내릴 때, 데이터 업데이트.
            if (position == getCount() - 1 && getCount() < totalCount && !isLoading) {

                try {
                    // The page after the last loaded one is requested, because the first search
                    // always uses page 0, so the first scroll asks for page 1, then 2, and so on.
                    callApiKeyWordSearchNext(pageNum + 1);
                    // Set only after the call returns without throwing; if building the request
                    // fails, the flag stays false and the next redraw of the last row tries again.
                    isLoading = true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoTargetSpecifiedException e) {
                    e.printStackTrace();
                }
            }

            return(row);
        }
    }

    /**
     * Finds each child view of one post row on first use and caches it; base is the row view these
     * lookups search.
     */
    class ViewWrapper {
        TextView tvNick = null;
        TextView tvContent = null;
        TextView tvAgo = null;
        TextView tvReply= null;
        TextView tvRecommend = null;
        ImageView ivProfile = null;
        ImageView ivBest = null;
        ImageView ivPostImage = null;
        View base=null;

        public ViewWrapper(View base) {
            this.base=base;
        }

        public TextView getNick() {
            // Each getter follows the same pattern: look the view up once, then return the cached
            // reference on later calls.
            if (tvNick==null) {
                tvNick=(TextView)base.findViewById(R.id.post_list_row_tv_nick);
            }

            return(tvNick);
        }

        public TextView getContent() {
            if (tvContent==null) {
                tvContent=(TextView)base.findViewById(R.id.post_list_row_tv_content);
            }

            return(tvContent);
        }

        public TextView getAgo() {
            if (tvAgo==null) {
                tvAgo=(TextView)base.findViewById(R.id.post_list_row_tv_ago);
            }

            return(tvAgo);
        }
        public TextView getReply() {
            if (tvReply==null) {
                tvReply=(TextView)base.findViewById(R.id.post_list_row_tv_reply);
            }

            return(tvReply);
        }
        public TextView getRecommend() {
            if (tvRecommend==null) {
                tvRecommend=(TextView)base.findViewById(R.id.post_list_row_tv_recommend);
            }

            return(tvRecommend);
        }

        public ImageView getProfile() {
            if (ivProfile==null) {
                ivProfile=(ImageView)base.findViewById(R.id.post_list_row_iv_profile);
            }

            return ivProfile;
        }

        public ImageView getBest() {
            if (ivBest==null) {
                ivBest=(ImageView)base.findViewById(R.id.post_list_row_iv_best);
            }

            return ivBest;
        }

        public ImageView getPostImage() {
            if (ivPostImage==null) {
                ivPostImage=(ImageView)base.findViewById(R.id.post_list_row_iv_post_image);
            }

            return ivPostImage;
        }
    }
}
