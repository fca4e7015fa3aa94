/*
 * Screen for writing a new post or editing an existing one, chosen by the titleName extra
 * ("regist" or "modify"). In modify mode onCreate starts a ViewPostRequest, and setPostInfo fills
 * the text, type, images, location and visibility when the response arrives. Locations come back
 * from MapSetLocationActivity through onActivityResult: type 5 (course) collects several points
 * plus a center into reqCourseList, and every other type keeps one point. Images go through camera
 * or album, then a crop step on a temporary external file, and land in one of three bitmap slots
 * chosen by the shared index field. The title bar's right button runs chkData, then a confirmation
 * dialog, then callApiAddPost or callApiUpdPost, whose response resultApiAddPost turns into a
 * message dialog.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.telviren.Fing;
import kr.co.telviren.R;
import kr.co.telviren.api.APIResponse;
import kr.co.telviren.api.exception.NoTargetSpecifiedException;
import kr.co.telviren.api.request.AddPostRequest;
import kr.co.telviren.api.request.UpdPostRequest;
import kr.co.telviren.api.request.ViewPostRequest;
import kr.co.telviren.api.response.ViewPostResponse;
import kr.co.telviren.common.CommonAjaxCallback;
import kr.co.telviren.common.CommonProgressDialog;
import kr.co.telviren.model.Course;
import kr.co.telviren.model.PostContents;
import kr.co.telviren.util.GsonTransformer;
import kr.co.telviren.util.ImageHelper;
import kr.co.telviren.util.L;
import kr.co.telviren.util.MyPreferenceData;
import kr.co.telviren.util.Util;

/**
 * 글쓰기 화면
 */
public class PostAddActivity extends Activity implements View.OnClickListener {

    private final String TAG = PostAddActivity.class.getSimpleName();

    /**
     * Extra keys shared with callers and with MapSetLocationActivity. The titleName extra must be
     * present, because every mode check calls equals on it directly.
     */
    public static final String INTENT_KEY_TITLENAME = "titleName";
    public static final String INTENT_KEY_ACTIVITYNAME = "activityName";
    public static final String INTENT_KEY_ISMAPIN = "isMapIn";
    public static final String INTENT_KEY_INDOORMAPBASELATITUDE = "indoorMapBaseLatitude";
    public static final String INTENT_KEY_INDOORMAPBASELONGITUDE = "indoorMapBaseLongitude";

    private final static String CROP_IMAGE_PATH = "cropimage.png";
    /**
     * Name of a file in the app's private files directory that fileInput reads after a course
     * location returns, and deletes once it has been read.
     */
    private final static String COURSE_IMAGE_PATH = "course.png";

    private Fing myApp;
    private MyPreferenceData mpd;

    private String titleName;
    private String activityName;

    private EditText etContent;
    private TextView tvCount;

    private ImageButton ibPostType1, ibPostType2, ibPostType3, ibPostType4, ibPostType5;
    private ImageButton ibImg1, ibImg2, ibImg3;

    /**
     * Post category from 1 to 5. Value 5 (course) switches location handling to a center point
     * plus a course list in onActivityResult, chkData and both request builders.
     */
    private int postType = 1;
    /**
     * Place chosen on the location screen or loaded from the server. It stays 0 until one of those
     * sets it and is sent unchanged with add and update requests.
     */
    private int placeID = 0;

    private boolean isIndoor = false;
    /**
     * Single post location for non-course types. It starts from the intent's integer extras, and
     * chkData treats a latitude of 0 as "no location chosen".
     */
    private double selectedLati = 0;
    private double selectedLongi = 0;

    private double selectedLati2 = 0;
    private double selectedLongi2 = 0;

    private double selectedLati3 = 0;
    private double selectedLongi3 = 0;

    /**
     * Post location used when postType is 5. chkData requires selectedCenterLati to be non-zero
     * for that type.
     */
    private double selectedCenterLati = 0;
    private double selectedCenterLongi = 0;

    /**
     * Course points sent to the server. A new course holds "lat,lng" strings; an edited course
     * holds "courseID,lat,lng" strings built from resCourseList.
     */
    private List<String> reqCourseList = null;
    /**
     * Courses loaded from the server in modify mode. onActivityResult pairs their IDs, by
     * position, with the newly picked points.
     */
    private List<Course> resCourseList = null;

    private String postLati;
    private String postLongi;
    /**
     * Post identifier taken from the intent as a string. callApiUpdPost parses it with
     * Integer.parseInt.
     */
    private String postID;

    /**
     * Full-size bitmaps for the three image slots. A non-null slot is attached to the request, and
     * onDestroy recycles all three.
     */
    private Bitmap imgFile1 = null;
    private Bitmap imgFile2 = null;
    private Bitmap imgFile3 = null;

    private CommonProgressDialog commonProgressDialog;

    /**
     * Image slot (1 to 3) that the pending camera/album/crop chain will fill. It is saved in
     * onSaveInstanceState because the activity may be recreated while another app is in front.
     */
    private int index;
    private Context context;
    private Uri imageUri;
    private List<PostContents> postContentsList;
    /**
     * toString values of the bitmaps downloaded in modify mode. callApiUpdPost uploads a slot only
     * when the current bitmap's toString differs, meaning the user replaced that image.
     */
    private String imgString1, imgString2, imgString3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the temp image URI and the target slot first, so a crop result that arrives
        // after recreation still finds its file and its slot.
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
            index = savedInstanceState.getInt("index");
        }

        setContentView(R.layout.post_add);

        commonProgressDialog = new CommonProgressDialog(this);

        Bundle bundle = new Bundle();
        // The extras bundle must be non-null, because the next lines read from it without a check.
        bundle = getIntent().getExtras();

        // Coordinates arrive as integers in millionths of a degree, for example 37497433 / 1E6 =
        // 37.497433. A missing key reads as 0, which chkData later reports as a missing location.
        selectedLati = (double)bundle.getInt("latiKey") / 1E6;
        selectedLongi = (double)bundle.getInt("longiKey") / 1E6;

        L.p(TAG, selectedLati + "  " + selectedLongi);

        this.context = this;

        mpd = new MyPreferenceData(this);

        // The application object supplies the intent and toast helpers used on this screen.
        myApp = (Fing) getApplicationContext();

        titleName = getIntent().getStringExtra(INTENT_KEY_TITLENAME);
        activityName = getIntent().getStringExtra(INTENT_KEY_ACTIVITYNAME);

        View titleView = findViewById(R.id.ic_title_bar);
        ImageButton ibTitleLeft = (ImageButton) titleView.findViewById(R.id.title_bar_ib_left);
        ibTitleLeft.setBackgroundResource(R.drawable.btn_back);
        ibTitleLeft.setOnClickListener(this);
        ImageButton ibTitleRight = (ImageButton) titleView.findViewById(R.id.title_bar_ib_right);
        ibTitleRight.setBackgroundResource(R.drawable.btn_add_comp);
        ibTitleRight.setOnClickListener(this);

        // Modify mode takes isIndoor and postID from the intent and starts the post download.
        // setPostInfo fills the form when the response arrives.
        if (titleName.equals("modify")) {
            ((TextView) titleView.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_post_modify);
            postID = getIntent().getStringExtra("postID");
            isIndoor = getIntent().getBooleanExtra(INTENT_KEY_ISMAPIN, false);
            try {
                callApiViewPost();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoTargetSpecifiedException e) {
                e.printStackTrace();
            }
        } else if (titleName.equals("regist")) {
            ((TextView) titleView.findViewById(R.id.title_bar_tv_name)).setText(R.string.title_post_regist);
        }

        findViewById(R.id.post_add_ib_set_location).setOnClickListener(this);

        tvCount = (TextView) findViewById(R.id.post_add_tv_count);
        etContent = (EditText) findViewById(R.id.post_add_et_content);
        // Keeps the counter equal to the current length over 500, for example 42 characters shows
        // "42/500". The limit itself is not enforced here.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvCount.setText(etContent.getText().length() + "/500");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ibPostType1 = (ImageButton) findViewById(R.id.post_add_ib_post_type_1);
        ibPostType2 = (ImageButton) findViewById(R.id.post_add_ib_post_type_2);
        ibPostType3 = (ImageButton) findViewById(R.id.post_add_ib_post_type_3);
        ibPostType4 = (ImageButton) findViewById(R.id.post_add_ib_post_type_4);
        ibPostType5 = (ImageButton) findViewById(R.id.post_add_ib_post_type_5);

        ibImg1 = (ImageButton) findViewById(R.id.post_add_ib_image_1);
        ibImg2 = (ImageButton) findViewById(R.id.post_add_ib_image_2);
        ibImg3 = (ImageButton) findViewById(R.id.post_add_ib_image_3);

        // the post type can only be chosen when registering a new post
        if (titleName.equals("regist")) {
            ibPostType1.setOnClickListener(this);
            ibPostType2.setOnClickListener(this);
            ibPostType3.setOnClickListener(this);
            ibPostType4.setOnClickListener(this);
            ibPostType5.setOnClickListener(this);
        }

        // Image slots stay clickable in both modes, so images can be replaced while editing.
        ibImg1.setOnClickListener(this);
        ibImg2.setOnClickListener(this);
        ibImg3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The right title button sends nothing directly: chkData must pass and the user must
        // confirm in onDialogPostAddQeustion.
        switch (v.getId()) {
        case R.id.post_add_ib_post_type_1:
            setDefContent(1);
            break;
        case R.id.post_add_ib_post_type_2:
            setDefContent(2);
            break;
        case R.id.post_add_ib_post_type_3:
            setDefContent(3);
            break;
        case R.id.post_add_ib_post_type_4:
            setDefContent(4);
            break;
        case R.id.post_add_ib_post_type_5:
            setDefContent(5);
            break;
        case R.id.post_add_ib_image_1:
            dialogPostImg(1);
            break;
        case R.id.post_add_ib_image_2:
            dialogPostImg(2);
            break;
        case R.id.post_add_ib_image_3:
            dialogPostImg(3);
            break;
        case R.id.post_add_ib_set_location:
            setPostLocation();
            break;
        case R.id.title_bar_ib_left:
            onBackPressed();
            break;
        case R.id.title_bar_ib_right:
            if(chkData()){
                onDialogPostAddQeustion();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the bitmaps' pixel memory when the screen goes away. After this the
        // bitmaps can no longer be drawn or uploaded.
        try {
            if (imgFile1 != null) {
                imgFile1.recycle();
            }
            if (imgFile2 != null) {
                imgFile2.recycle();
            }
            if (imgFile3 != null) {
                imgFile3.recycle();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * 앨범에서 이미지를 가져온다.
     */
    private Uri mImageCaptureUri;

    /**
     * Resolves a media content URI to a file path through the DATA column. A null URI falls back
     * to the whole external images table sorted newest-first, so the first row is the most
     * recently modified image.
     */
    private File getImageFile(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor mCursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // No cursor, or a query with no rows, gives null. The album flow treats null as a failed
        // pick.
        if (mCursor == null || mCursor.getCount() < 1) {
            if (mCursor != null) {
                mCursor.close();
            }
            return null; // no cursor or no record
        }
        int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        mCursor.moveToFirst();
        String path = mCursor.getString(column_index);
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        return new File(path);
    }

    /**
     * 사진 파일 복사
     */
    public static boolean copyFile(File srcFile, File destFile) {
        // Returns true only if the source opens and the whole copy succeeds. The input stream is
        // closed in finally even when copying fails, and any IOException, including a missing
        // source, yields false.
        boolean result = false;
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
                result = copyToFile(in, destFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. The output is closed in finally, and any
     * IOException returns false, possibly leaving a partly written destination.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Builds only a URI, without creating the file. The URI points to "tmp_" plus the current time
     * in milliseconds plus ".png" in the root of external storage, so each call gets a new name.
     */
    private Uri createSaveCropFile() {
        String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Four request codes form two chains: location selection, and the image chain camera →
        // crop or album → copy → crop. super is called afterwards for every code.
        switch (requestCode) {
        case R.request.set_location:
            if (resultCode == RESULT_OK) {

                // Course mode expects the map screen to return up to three points plus a center
                // point.
                if (postType == 5) {
                    reqCourseList = new ArrayList<String>();
                    // Editing pairs existing course IDs with returned points by position. For
                    // example, two stored courses give "id0,lat,lng" and "id1,lat2,lng2", and the
                    // third returned point is dropped. resCourseList must be non-empty here, which
                    // setPostInfo ensures only when the server sent courses.
                    if (titleName.equals("modify")) {

                        String str = String.valueOf(resCourseList.get(0).getCourseID()) + "," + data.getDoubleExtra("selectedLati", 0) + "," + String.valueOf(data.getDoubleExtra("selectedLongi", 0));
                        L.p(TAG, str);
                        reqCourseList.add(str);

                        if (resCourseList.size() == 2) {
                            str = String.valueOf(resCourseList.get(1).getCourseID()) + "," + data.getDoubleExtra("selectedLati2", 0) + "," + String.valueOf(data.getDoubleExtra("selectedLongi2", 0));
                            reqCourseList.add(str);
                        }

                        if (resCourseList.size() == 3) {
                            str = String.valueOf(resCourseList.get(1).getCourseID()) + "," + data.getDoubleExtra("selectedLati2", 0) + "," + String.valueOf(data.getDoubleExtra("selectedLongi2", 0));
                            reqCourseList.add(str);
                            str = String.valueOf(resCourseList.get(2).getCourseID()) + "," + data.getDoubleExtra("selectedLati3", 0) + "," + String.valueOf(data.getDoubleExtra("selectedLongi3", 0));
                            reqCourseList.add(str);
                        }
                        selectedCenterLati = data.getDoubleExtra("selectedCenterLati", 0);
                        selectedCenterLongi = data.getDoubleExtra("selectedCenterLongi", 0);

                        for (String course : reqCourseList) {
                            L.p(TAG, "reqCourseList = " + course);
                        }

                    } else {

                        // A new course always gets three "lat,lng" entries. A missing extra
                        // becomes "0.0,0.0".
                        String str = (String.valueOf(data.getDoubleExtra("selectedLati", 0)) + "," + String.valueOf(data.getDoubleExtra("selectedLongi", 0)));
                        L.p(TAG, str);
                        reqCourseList.add(str);

                        str = (String.valueOf(data.getDoubleExtra("selectedLati2", 0)) + "," + String.valueOf(data.getDoubleExtra("selectedLongi2", 0)));
                        reqCourseList.add(str);

                        str = (String.valueOf(data.getDoubleExtra("selectedLati3", 0)) + "," + String.valueOf(data.getDoubleExtra("selectedLongi3", 0)));
                        reqCourseList.add(str);

                        selectedCenterLati = data.getDoubleExtra("selectedCenterLati", 0);
                        selectedCenterLongi = data.getDoubleExtra("selectedCenterLongi", 0);
                        L.p(TAG, "reqCourseList.size() = " + reqCourseList.size());
                    }

                    // The course image always goes into slot 1, whatever slot was last selected.
                    // fileInput returns null if the file can't be read.
                    index = 1;
                    setImgData(fileInput(COURSE_IMAGE_PATH));
                    L.p(TAG, "lati: " + selectedLati + ", longi: " + selectedLongi + "\n lati2: " + selectedLati2 + ", longi2: " + selectedLongi2 + "\n lati3: " + selectedLati3 + ", longi3: " + selectedLongi3 + "\n" + " selectedCenterLati: " + selectedCenterLati + ", selectedCenterLongi: " + selectedCenterLongi);

                } else {

                    // Other types take one point, the indoor flag and the place ID from the
                    // result. A missing extra resets them to 0 or false.
                    isIndoor = data.getBooleanExtra(INTENT_KEY_ISMAPIN, false);
                    placeID = data.getIntExtra("placeID", 0);

                    selectedLati = data.getDoubleExtra("selectedLati", 0);
                    selectedLongi = data.getDoubleExtra("selectedLongi", 0);

                    L.p(TAG, "lati: " + selectedLati + ", longi: " + selectedLongi + " postType = " + postType);
                }
            }
            break;

        case R.request.pick_from_camera:
            if (resultCode == RESULT_OK) {
                L.p(TAG, "PICK_FROM_CAMERA");
                // The camera has written to mImageCaptureUri. The crop request reads and writes
                // that same URI, so the cropped image replaces the capture in place.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(mImageCaptureUri, "image/*");
                intent.putExtra("output", mImageCaptureUri);
                startActivityForResult(intent, R.request.crop_from_camera);
            }
            break;
        case R.request.pick_from_album:
            if (resultCode == RESULT_OK) {
                L.p(TAG, "PICK_FROM_ALBUM");

                // The picked image is resolved to a file path and copied to a fresh temp file, so
                // the crop's output overwrites the copy and not the gallery file.
                mImageCaptureUri = data.getData();
                File original_file = getImageFile(mImageCaptureUri);

                mImageCaptureUri = createSaveCropFile();

                File cpoy_file = new File(mImageCaptureUri.getPath());
                // When the path can't be resolved or the copy fails, the chain stops without any
                // message and the slot keeps its old image.
                if (original_file == null || !copyFile(original_file, cpoy_file)) {
                    break;
                }

                // the copied image is cropped the same way as a camera shot
                L.p(TAG, "PICK_FROM_CAMERA");
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(mImageCaptureUri, "image/*");
                intent.putExtra("output", mImageCaptureUri);
                startActivityForResult(intent, R.request.crop_from_camera);
            }
            break;
        case R.request.crop_from_camera:
            if (resultCode == RESULT_OK) {

                L.p(TAG, "CROP_FROM_CAMERA");
                L.p(TAG, "mImageCaptureUri = " + mImageCaptureUri);
                // Decodes the cropped temp file into the slot chosen by index, then deletes the
                // file. The bitmap stays in memory. decodeFile gives null if the file can't be
                // read.
                String full_path = mImageCaptureUri.getPath();

                String photo_path = full_path;
                L.p(TAG, "full_path = " + mImageCaptureUri.getPath());
                L.p(TAG, "비트맵 Image path = " + photo_path);
                Bitmap photo = BitmapFactory.decodeFile(photo_path);

                setImgData(photo);
                File file = new File(full_path);
                file.delete();
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the image chain survives process or activity
        // recreation.
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
        outState.putInt("index", index);
    }

    /**
     * Reads an image from the app's private files directory. Any error is logged and null is
     * returned. The file is deleted in every case, so a second call for the same path returns
     * null.
     */
    public Bitmap fileInput(String path) {
        Bitmap bitmap = null;
        FileInputStream in;
        BufferedInputStream buf;
        try {
            in = new FileInputStream(context.getFileStreamPath(path).toString());
            buf = new BufferedInputStream(in);
            bitmap = BitmapFactory.decodeStream(buf);
            if (in != null) {
                in.close();
            }
            if (buf != null) {
                buf.close();
            }
        } catch (Exception e) {
            Log.e("Error reading file", e.toString());
        }
        File file = context.getFileStreamPath(path);
        file.delete();
        return bitmap;
    }

    /**
     * Opens the map picker with the indoor flag and base coordinates from this activity's own
     * intent, using fixed float defaults when the caller gave none. postType tells the picker
     * whether to collect a course or a single point.
     */
    private void setPostLocation() {
        Intent intent = myApp.simpleMakeIntent(MapSetLocationActivity.class);
        intent.putExtra(INTENT_KEY_ISMAPIN, getIntent().getBooleanExtra(INTENT_KEY_ISMAPIN, false));
        intent.putExtra(INTENT_KEY_INDOORMAPBASELATITUDE, getIntent().getFloatExtra(INTENT_KEY_INDOORMAPBASELATITUDE, 37.497433F));
        intent.putExtra(INTENT_KEY_INDOORMAPBASELONGITUDE, getIntent().getFloatExtra(INTENT_KEY_INDOORMAPBASELONGITUDE, 127.02778F));

        intent.putExtra("postType", postType);

        startActivityForResult(intent, R.request.set_location);
    }

    /**
     * Sets postType, switches all five buttons off, then highlights one and sets the matching
     * hint. A value outside 1..5, for example 7, highlights the general button and shows hint 1,
     * while postType keeps 7.
     */
    private void setDefContent(int index) {
        postType = index;

        resultPostTypeBtn();

        switch (index) {
        case 1:
            etContent.setHint(R.string.hint_post_type_message_1);
            ibPostType1.setBackgroundResource(R.drawable.post_type_general_on);
            break;
        case 2:
            etContent.setHint(R.string.hint_post_type_message_2);
            ibPostType2.setBackgroundResource(R.drawable.post_type_qna_on);
            break;
        case 3:
            etContent.setHint(R.string.hint_post_type_message_3);
            ibPostType3.setBackgroundResource(R.drawable.post_type_date_on);
            break;
        case 4:
            etContent.setHint(R.string.hint_post_type_message_4);
            ibPostType4.setBackgroundResource(R.drawable.post_type_item_on);
            break;
        case 5:
            etContent.setHint(R.string.hint_post_type_message_5);
            ibPostType5.setBackgroundResource(R.drawable.post_type_course_on);
            break;
        default:
            etContent.setHint(R.string.hint_post_type_message_1);
            ibPostType1.setBackgroundResource(R.drawable.post_type_general_on);
            break;

        }
    }

    private void resultPostTypeBtn() {
        ibPostType1.setBackgroundResource(R.drawable.post_type_general_off);
        ibPostType2.setBackgroundResource(R.drawable.post_type_qna_off);
        ibPostType3.setBackgroundResource(R.drawable.post_type_date_off);
        ibPostType4.setBackgroundResource(R.drawable.post_type_item_off);
        ibPostType5.setBackgroundResource(R.drawable.post_type_course_off);
    }

    /**
     * 이미지 변경 다이얼로그
     */
    private void dialogPostImg(int index) {
        // The slot is stored before the dialog so setImgData knows where the eventual crop result
        // goes. Choosing cancel still leaves index changed.
        this.index = index;

        View view = getLayoutInflater().inflate(R.layout.dialog_select_image, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        View.OnClickListener litener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (v.getId()) {
                case R.id.dialog_select_image_bt_camera:
                    pickFromCamera();
                    break;
                case R.id.dialog_select_image_bt_album:
                    pickFromAlbum();
                    break;
                case R.id.dialog_select_image_bt_cancel:
                    //do none
                    break;
                }
            }
        };
        view.findViewById(R.id.dialog_select_image_bt_camera).setOnClickListener(litener);
        view.findViewById(R.id.dialog_select_image_bt_album).setOnClickListener(litener);
        view.findViewById(R.id.dialog_select_image_bt_cancel).setOnClickListener(litener);
        dialog.show();
    }

    /**
     * 카메라에서 사진 촬영
     */
    private void pickFromCamera() {
        // The temp URI is created before launching so the camera writes there, and the crop step
        // then reuses that same URI.
        L.p(TAG, "doTakePhotoAction()");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImageCaptureUri = createSaveCropFile();
        intent.putExtra("output", mImageCaptureUri);
        startActivityForResult(intent, R.request.pick_from_camera);
    }

    /**
     * 앨범에서 이미지 가져오기
     */
    private void pickFromAlbum() {
        L.p(TAG, "doTakeAlbumAction()");
        // The picked content URI comes back in onActivityResult as the intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, R.request.pick_from_album);
    }

    /**
     * Keeps the full bitmap for upload and shows a 90x90 rounded-corner preview. An index outside
     * 1..3 is ignored.
     */
    private void setImgData(Bitmap bitmap) {
        switch (index) {
        case 1:
            imgFile1 = bitmap;
            ibImg1.setImageBitmap(resizedRoundBitmap(imgFile1));
            break;
        case 2:
            imgFile2 = bitmap;
            ibImg2.setImageBitmap(resizedRoundBitmap(imgFile2));
            break;
        case 3:
            imgFile3 = bitmap;
            ibImg3.setImageBitmap(resizedRoundBitmap(imgFile3));
            break;
        }
    }

    private Bitmap resizedRoundBitmap(Bitmap imgFile) {
        Bitmap bm = ImageHelper.getRoundedCornerBitmap(Util.resizeBitmap(imgFile, 90, 90));
        return bm;
    }

    /**
     * Checks run in order and only the first failure is shown. Text made only of whitespace counts
     * as empty. A location of exactly 0 is treated as unset: the center latitude for course posts,
     * and the single latitude for all other types.
     */
    private boolean chkData() {
        if (etContent.getText().toString().trim().length() < 1) {
            onDialogMsg(R.string.dialog_required_content, null);
        } else if (postType == 5 && selectedCenterLati == 0) {
            onDialogMsg(R.string.dialog_need_location, null);
        } else if (postType != 5 && selectedLati == 0) {
            onDialogMsg(R.string.dialog_need_location, null);
        } else {
            return true;
        }
        return false;
    }

    /**
     * @throws NoTargetSpecifiedException
     * @throws UnsupportedEncodingException
     */
    private void callApiViewPost() throws UnsupportedEncodingException, NoTargetSpecifiedException {
        // Sends the stored user ID, access token and postID. The response is parsed with Gson into
        // ViewPostResponse, and the progress dialog shows while the request runs.
        ViewPostRequest req = new ViewPostRequest();
        req.setUserID(mpd.getUserId());
        req.setAccessToken(mpd.getAccessToken());
        req.setPostID(postID);

        L.p(TAG, "req=" + req.toString());

        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), ViewPostResponse.class, new CommonAjaxCallback<ViewPostResponse>(this) {
            @Override
            public void callback(String url, ViewPostResponse response, AjaxStatus status) {
                L.p(TAG, "url=" + url);
                if (response != null) {
                    L.p(TAG, "resultCode = " + response.getResultCode() + " resultMsg = " + response.getResultMsg() + "response = " + response);
                }
                // The shared CommonAjaxCallback handling runs only when resultApiViewPost reports
                // failure.
                if (!resultApiViewPost(response)) {
                    super.callback(url, response, status);
                }
            }
        });
    }

    /**
     * Returns true only for result code 0, after filling the form. A null response shows the
     * network error toast, and any other code shows the task error toast.
     */
    public boolean resultApiViewPost(ViewPostResponse res) {
        boolean ret = false;
        if (res == null) {
            myApp.simpleToast(R.string.dialog_net_error);
        } else {
            switch (res.getResultCode()) {
            case 0:
                setPostInfo(res);
                ret = true;
                break;
            default:
                myApp.simpleToast(R.string.dialog_task_error);
                break;
            }
        }
        return ret;

    }

    private void setPostInfo(ViewPostResponse response) {

        // setDefContent runs first so the type buttons and hint match the loaded post before the
        // text is set.
        setDefContent(response.getPostType());
        etContent.setText(response.getContent());

        postContentsList = new ArrayList<PostContents>();
        postContentsList = response.getPostImgURLList();

        // Up to three image URLs fill the slots in order, and any further entries are ignored. An
        // image that fails to download leaves its slot empty.
        for (int i = 0; i < postContentsList.size(); i++) {

            // Each download captures its own loop index, so responses may arrive in any order and
            // still fill the right slot.
            final int slot = i;
            new AQuery(this).ajax(postContentsList.get(i).getImgURL(), Bitmap.class, new AjaxCallback<Bitmap>() {
                @Override
                public void callback(String url, Bitmap bitmap, AjaxStatus status) {
                    if (bitmap != null) {
                        switch (slot) {

                        case 0:
                            imgFile1 = bitmap;
                            ibImg1.setImageBitmap(imgFile1);
                            // Recording the downloaded bitmap's toString lets callApiUpdPost skip
                            // uploading images the user did not change.
                            imgString1 = bitmap.toString();
                            break;

                        case 1:
                            imgFile2 = bitmap;
                            ibImg2.setImageBitmap(imgFile2);
                            imgString2 = bitmap.toString();
                            break;

                        case 2:
                            imgFile3 = bitmap;
                            ibImg3.setImageBitmap(imgFile3);
                            imgString3 = bitmap.toString();
                            break;
                        }
                    }
                }
            });
        }

        postType = response.getPostType();

        // For course posts the stored post location is the center. Both course lists are rebuilt
        // as "id,lat,lng" so the post can be saved again without picking a new location.
        if (postType == 5) {
            selectedCenterLati = response.getPostLati();
            selectedCenterLongi = response.getPostLongi();

            if (response.getCourseList() != null) {
                L.p(TAG, "response.getCourseList()  = " + response.getCourseList().toString());
                resCourseList = new ArrayList<Course>();
                resCourseList.addAll(response.getCourseList());

                reqCourseList = new ArrayList<String>();
                for (Course course : response.getCourseList()) {
                    reqCourseList.add(course.getCourseID() + "," + course.getCourseLati() + "," + course.getCourseLongi());
                    L.p(TAG, "course = " + course.getCourseID() + "," + course.getCourseLati() + "," + course.getCourseLongi());
                }
            }
        } else {
            selectedLati = response.getPostLati();
            selectedLongi = response.getPostLongi();
        }

        placeID = response.getPlaceID();

        ((RadioGroup) findViewById(R.id.post_add_rg_public_type)).check((response.getPublicType() == 1) ? R.id.post_add_rb_public_all : R.id.post_add_rb_public_friend);
        ((RadioGroup) findViewById(R.id.post_add_rg_public_type)).setKeepScreenOn(true);
    }

    /**
     * 서버 전송
     * 
     * @throws NoTargetSpecifiedException
     * @throws UnsupportedEncodingException
     */
    private void callApiAddPost() throws UnsupportedEncodingException, NoTargetSpecifiedException {
        // Course posts send the center as the post location plus the course list; other types send
        // the single point and a null list.
        AddPostRequest req = new AddPostRequest();

        req.setUserID(mpd.getUserId());
        req.setAccessToken(mpd.getAccessToken());

        req.setContent(etContent.getText().toString());

        req.setPostLati(postType == 5 ? selectedCenterLati : selectedLati);
        req.setPostLongi(postType == 5 ? selectedCenterLongi : selectedLongi);
        req.setCourseList(postType == 5 ? reqCourseList : null);

        if (reqCourseList != null) {
            for (String course : reqCourseList) {
                L.p(TAG, "reqCourse = " + course);
            }
        }

        // isIndoor is sent as 1 or 0. Public type is 1 when the "all" radio button is checked and
        // 2 for any other state, including no selection.
        req.setIsIndoor(isIndoor == true ? 1 : 0);
        req.setPlaceID(placeID);
        req.setPublicType((((RadioGroup) findViewById(R.id.post_add_rg_public_type)).getCheckedRadioButtonId() == R.id.post_add_rb_public_all) ? 1 : 2);
        req.setPostType(postType);

        // Each non-null slot is written to a cache file with a fixed name (temp1.png to temp3.png)
        // and attached. A later send overwrites those files.
        if (imgFile1 != null) {
            req.setImgFile1(Util.writeBitmapToCache(this, imgFile1, "temp1.png"));
        }
        if (imgFile2 != null) {
            req.setImgFile2(Util.writeBitmapToCache(this, imgFile2, "temp2.png"));
        }
        if (imgFile3 != null) {
            req.setImgFile3(Util.writeBitmapToCache(this, imgFile3, "temp3.png"));
        }
        L.p(TAG, "gson=" + req.toString());

        AQuery aq = new AQuery(this);
        // The response is parsed into APIResponse and handled by resultApiAddPost. The shared
        // callback runs only when that returns false.
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
            @Override
            public void callback(String url, APIResponse response, AjaxStatus status) {
                L.p(TAG, "url=" + url);
                if (!resultApiAddPost(response)) {
                    super.callback(url, response, status);
                }
            }
        });
    }

    /**
     * Builds the same fields as callApiAddPost plus the numeric postID. parseInt throws
     * NumberFormatException if postID is not a number.
     */
    private void callApiUpdPost() throws UnsupportedEncodingException, NoTargetSpecifiedException {
        UpdPostRequest req = new UpdPostRequest();

        req.setUserID(mpd.getUserId());
        req.setAccessToken(mpd.getAccessToken());
        req.setContent(etContent.getText().toString());

        req.setPostLati(postType == 5 ? selectedCenterLati : selectedLati);
        req.setPostLongi(postType == 5 ? selectedCenterLongi : selectedLongi);
        req.setCourseList(postType == 5 ? reqCourseList : null);

        req.setIsIndoor(isIndoor == true ? 1 : 0);
        req.setPlaceID(placeID);
        req.setPublicType((((RadioGroup) findViewById(R.id.post_add_rg_public_type)).getCheckedRadioButtonId() == R.id.post_add_rb_public_all) ? 1 : 2);

        req.setPostType(postType);
        req.setPostID(Integer.parseInt(postID));

        // Only slots whose bitmap differs from the downloaded one are attached. Unchanged images
        // and empty slots are left out of the request.
        if (imgFile1 != null && !imgFile1.toString().equals(imgString1)) {
            L.p(TAG, "imgFile1 = " + imgFile1);
            req.setImgFile1(Util.writeBitmapToCache(this, imgFile1, "temp1.png"));
            req.setCourseList(postType == 5 ? reqCourseList : null);
        }
        if (imgFile2 != null && !imgFile2.toString().equals(imgString2)) {
            req.setImgFile2(Util.writeBitmapToCache(this, imgFile2, "temp2.png"));
        }
        if (imgFile3 != null && !imgFile3.toString().equals(imgString3)) {
            req.setImgFile3(Util.writeBitmapToCache(this, imgFile3, "temp3.png"));
        }

        if (postType == 5) {
            for (String course : reqCourseList) {
                L.p(TAG, "gson=" + course.toString());
            }
        }

        L.p(TAG, "gson=" + req.toJSON());

        AQuery aq = new AQuery(this);
        aq.transformer(new GsonTransformer()).progress(commonProgressDialog).ajax(req.getAjaxURL(), req.getParameterMap(), APIResponse.class, new CommonAjaxCallback<APIResponse>(this) {
            @Override
            public void callback(String url, APIResponse response, AjaxStatus status) {
                L.p(TAG, "url=" + url);
                // Updates reuse the add-result handler, which picks its success message and
                // navigation from titleName.
                if (!resultApiAddPost(response)) {
                    super.callback(url, response, status);
                }
            }
        });

    }

    /**
     * Returns true only for result code 0, which shows a success dialog whose OK button navigates.
     * Code -1 shows the add-failure message, any other code shows the task error, and a null
     * response shows the network error.
     */
    public boolean resultApiAddPost(APIResponse res) {
        boolean ret = false;
        if (res == null) {
            onDialogMsg(R.string.dialog_net_error, null);
        } else {
            switch (res.getResultCode()) {
            case 0:
                if (titleName.equals("regist")) {
                    onDialogMsg(R.string.dialog_add_post_success, new Runnable() {
                        @Override
                        public void run() {
                            // When the caller identified itself with this activity name,
                            // preferences are committed and MainActivity opens on tab index 2.
                            // Otherwise the screen simply goes back.
                            if ("MapPostListAcitivity".equals(activityName)) {
                                Intent intent = myApp.simpleMakeIntent(MainActivity.class);
                                intent.putExtra("tabIndex", 2);

                                mpd.commit();
                                startActivity(intent);
                            } else {
                                onBackPressed();
                            }
                        }
                    });

                } else if (titleName.equals("modify")) {
                    onDialogMsg(R.string.dialog_upd_post_success, new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
                }
                ret = true;
                break;
            case -1:
                onDialogMsg(R.string.dialog_add_post_fail, null);
                break;
            default:
                onDialogMsg(R.string.dialog_task_error, null);
                break;
            }
            L.p(TAG, "json= resultCode= " + res.getResultCode() + "  Msg = " + res.getResultMsg() + " " + res.toString());
        }
        return ret;

    }

    /**
     * @param msgId
     * @param onClickRunnable
     */
    private void onDialogMsg(int msgId, final Runnable onClickRunnable) {
        // One-button message dialog. The runnable runs only after the OK button dismisses the
        // dialog, so closing it any other way skips the follow-up action.
        View view = getLayoutInflater().inflate(R.layout.dialog_my_default, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        TextView txtMsg = (TextView) view.findViewById(R.id.dialog_txt_my_default);
        txtMsg.setText(msgId);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.dialog_btn_my_default:
                    dialog.dismiss();
                    if (onClickRunnable != null) {
                        onClickRunnable.run();
                    }
                    break;
                }
            }
        };

        view.findViewById(R.id.dialog_btn_my_default).setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Confirmation dialog that reuses the delete/cancel layout. On OK it sends an add or an update
     * according to titleName and then dismisses. Request-building exceptions are only printed, and
     * the dialog still closes.
     */
    private void onDialogPostAddQeustion() {

        View view = getLayoutInflater().inflate(R.layout.dialog_my_del_and_cancel, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        TextView txtMsg = (TextView) view.findViewById(R.id.dialog_txt_my_delete_cancel);

        if (titleName.equals("regist")) {
            txtMsg.setText(R.string.dialog_post_add_question);
        } else {
            txtMsg.setText(R.string.dialog_post_upd_question);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.dialog_btn_my_delete:
                    if (titleName.equals("regist")) {
                        try {
                            callApiAddPost();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NoTargetSpecifiedException e) {
                            e.printStackTrace();
                        }
                    } else if (titleName.equals("modify")) {
                        try {
                            callApiUpdPost();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NoTargetSpecifiedException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                    break;
                case R.id.dialog_btn_my_cancel:
                    dialog.dismiss();
                    break;
                }
            }
        };

        // The layout's delete button is relabeled as OK and acts as the confirm button.
        TextView tv = (TextView) view.findViewById(R.id.dialog_btn_my_delete);
        tv.setText(R.string.ok);
        tv.setOnClickListener(listener);
        view.findViewById(R.id.dialog_btn_my_cancel).setOnClickListener(listener);
        dialog.show();
    }

}
