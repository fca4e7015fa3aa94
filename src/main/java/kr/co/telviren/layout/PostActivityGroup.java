/*
 * Hosts child activities as views inside one activity group, with MapPostListActivity as the root
 * that onCreate starts through initActivity. Views are pushed onto history with replaceView or
 * swapped at the top with changeView, and both record the current child name in activityName. A
 * back press goes through the static group reference to back(), which pops the top view and then
 * either calls finishApp while the root is current or forwards the press to the current child
 * activity.
 */
package kr.co.telviren.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import kr.co.telviren.common.CommonActivityGroup;

public class PostActivityGroup extends CommonActivityGroup {

    /**
     * Views that were set as content, oldest first, so the last entry matches what is on screen
     * after replaceView or changeView.
     */
    private ArrayList<View> history;
    /**
     * Set by initHistory to the latest instance, and onBackPressed routes through it rather than
     * this.
     */
    public static PostActivityGroup group;
    private String activityName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHistory();
        initActivity();
    }

    public void initHistory() {
        this.history = new ArrayList<View>();
        PostActivityGroup.group = this;
    }

    public void initActivity() {
        // Resets history again after onCreate's call, so the root view becomes the only entry.
        initHistory();
        Class<?> c = MapPostListActivity.class;
        activityName = c.getSimpleName();
        Intent i = new Intent(this.getApplicationContext(), c)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The child is registered under activityName, which childOnBackPressed later uses to look
        // the same activity up.
        View v = getLocalActivityManager().startActivity(activityName, i)
                .getDecorView();

        replaceView(v, activityName);
    }

    @Override
    public void onBackPressed() {
        PostActivityGroup.group.back();
    }

    public void replaceView(View view, String activityName) {
        this.history.add(view);
        setContentView(view);
        this.activityName = activityName;
    }

    public void changeView(View view, String activityName) {
        // The root is never replaced: with history [A] changeView(B) gives [A, B], while [A, B]
        // gives [A, C] for changeView(C).
        if (this.history.size() > 1) {
            this.history.remove(this.history.size() - 1);
        }
        this.history.add(view);
        setContentView(view);
        this.activityName = activityName;
    }

    public void back() {
        // Only pops the entry and does not reset the content view; an empty history is left as is.
        if (this.history.size() > 0) {
            this.history.remove(this.history.size() - 1);
        }
        chkFinishActivity();
    }

    private void childOnBackPressed() {
        Activity a;
        a = getLocalActivityManager().getActivity(activityName);
        a.onBackPressed();
    }

    private void chkFinishActivity() {
        if (activityName.equals("MapPostListActivity")) {
            finishApp();
        } else {
            childOnBackPressed();
        }
    }
}
