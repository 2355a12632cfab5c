/*
 * Shows left and right seek hints: an overlay inflated into a caller-supplied RelativeLayout, each
 * side with a seconds label and three arrow images. addViewTo must run first, because it inflates
 * the overlay, looks up the child views and fills the two arrow lists that the other methods read.
 * leftFlickView and rightFlickView fade one side in over 600 ms and out over 500 ms. When the
 * fade-in starts, they reset the shared step counter and hand arrow sequencing to mHandler. Both
 * sides share that counter, so starting one side cancels the other side's pending arrow steps.
 */
package com.sec.android.app.mv.player.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.util.ViewUnbindUtil;

import java.util.ArrayList;

public class VideoFlickView {
    /**
     * Message codes for mHandler; each picks which side's arrow list and drawables a step updates.
     */
    private static final int CHANGE_LEFT_IMAGE = 1;
    private static final int CHANGE_RIGHT_IMAGE = 2;
    /**
     * Shown, followed by a space and the localized seconds string, on both labels.
     */
    private static final String SEC = "5";
    private RelativeLayout mParentView = null;
    private RelativeLayout mFlickView = null;
    private Context mContext = null;
    RelativeLayout mTempFlickLayout = null;
    private RelativeLayout mLeftFlickLayout = null;
    private RelativeLayout mRightFlickLayout = null;
    private TextView mLeftText = null;
    private TextView mRightText = null;
    /**
     * Filled in the order flick_3, flick_2, flick_1, so index 0 is the flick_3 image and the
     * highlight moves from flick_3 toward flick_1.
     */
    private ArrayList<ImageView> mLeftArrayListImageView = new ArrayList<>();
    private ArrayList<ImageView> mRightArrayListImageView = new ArrayList<>();
    /**
     * Step counter shared by both sides; reset to 0 when either fade-in starts and advanced once
     * per handled message.
     */
    private int count = 0;

    public VideoFlickView(IVideoApp app) {
        mContext = app.getAppContext();
    }

    public void addViewTo(View view) {
        mParentView = (RelativeLayout) view;
        // Inflated without a parent and then added with MATCH_PARENT params centred in the parent,
        // so the overlay covers the whole parent.
        mFlickView = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.videoplayer_flick_layout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Runs before addView and before either flick method can be used, since those methods
        // dereference the views it looks up.
        initViews();
        mParentView.addView(mFlickView, params);

    }

    private void initViews() {
        mLeftFlickLayout = (RelativeLayout) mFlickView.findViewById(R.id.left_flick_layout);
        mLeftText = (TextView) mFlickView.findViewById(R.id.left_sec);
        mRightFlickLayout = (RelativeLayout) mFlickView.findViewById(R.id.right_flick_layout);
        mRightText = (TextView) mFlickView.findViewById(R.id.right_sec);
        mLeftText.setText(SEC + " " + mContext.getString(R.string.sec));
        mRightText.setText(SEC + " " + mContext.getString(R.string.sec));

        // Clearing keeps each list at three images if addViewTo is called again; mHandler indexes
        // them modulo 3.
        mLeftArrayListImageView.clear();
        mLeftArrayListImageView.add((ImageView) mFlickView.findViewById(R.id.left_flick_3));
        mLeftArrayListImageView.add((ImageView) mFlickView.findViewById(R.id.left_flick_2));
        mLeftArrayListImageView.add((ImageView) mFlickView.findViewById(R.id.left_flick_1));

        mRightArrayListImageView.clear();
        mRightArrayListImageView.add((ImageView) mFlickView.findViewById(R.id.right_flick_3));
        mRightArrayListImageView.add((ImageView) mFlickView.findViewById(R.id.right_flick_2));
        mRightArrayListImageView.add((ImageView) mFlickView.findViewById(R.id.right_flick_1));

    }

    /**
     * Unbinds the whole parent passed to addViewTo, not only the overlay, then drops only the
     * parent reference; mFlickView and the child fields still point at their views.
     */
    public void releaseView() {

        ViewUnbindUtil.unbindReferences(mParentView);
        mParentView = null;

    }

    public void bringToFront() {
        // Null until addViewTo has run, so calling this earlier does nothing.
        if (mFlickView != null) {
            mFlickView.bringToFront();
        }
    }

    public void leftFlickView() {
        // The fade-in's end callback chains a 500 ms fade-out, so one call shows the hint for
        // about 1.1 s before it is set GONE.
        mLeftFlickLayout.animate().alpha(1.0f).setDuration(600).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

                // Alpha is forced to 0 and the layout made visible as the animation starts.
                // Removing both message codes stops any arrow run still pending on either side,
                // and the 0 ms send queues the first left step for the handler's next turn.
                mLeftFlickLayout.setAlpha(0.0f);
                mLeftFlickLayout.setVisibility(View.VISIBLE);
                count = 0;
                mHandler.removeMessages(CHANGE_LEFT_IMAGE);
                mHandler.removeMessages(CHANGE_RIGHT_IMAGE);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(CHANGE_LEFT_IMAGE), 0);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mLeftFlickLayout.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set GONE only once the fade-out completes; the next call's start
                        // callback makes it visible again.
                        mLeftFlickLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    public void rightFlickView() {
        mRightFlickLayout.animate().alpha(1.0f).setDuration(600).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Same sequence as the left side: reset the shared counter, cancel pending steps
                // for both sides, then queue the first right arrow step.
                mRightFlickLayout.setAlpha(0.0f);
                mRightFlickLayout.setVisibility(View.VISIBLE);
                count = 0;
                mHandler.removeMessages(CHANGE_RIGHT_IMAGE);
                mHandler.removeMessages(CHANGE_LEFT_IMAGE);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(CHANGE_RIGHT_IMAGE), 0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mRightFlickLayout.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mRightFlickLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    // Highlights one arrow per step, three steps 250 ms apart
    private final Handler mHandler = new Handler() {

        // Created with the no-argument constructor, so it is bound to the looper of the thread
        // that constructs this object, and every step runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHANGE_LEFT_IMAGE:
                // Traced: count 0 gives index 0 the _01 drawable and indexes 1 and 2 the _02 one;
                // count 1 highlights index 1; count 2 highlights index 2. After that step count is
                // 3, the check fails and nothing more is sent, so a run that is not restarted
                // takes three steps.
                mLeftArrayListImageView.get(count % 3).setBackgroundResource(R.drawable.video_player_arrow_left_01);
                mLeftArrayListImageView.get((count + 1) % 3).setBackgroundResource(R.drawable.video_player_arrow_left_02);
                mLeftArrayListImageView.get((count + 2) % 3).setBackgroundResource(R.drawable.video_player_arrow_left_02);
                count += 1;
                if (count <= 2) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(CHANGE_LEFT_IMAGE), 250);
                }
                break;

            case CHANGE_RIGHT_IMAGE:
                // Same three-step cycle for the right list and drawables, driven by the same
                // shared count.
                mRightArrayListImageView.get(count % 3).setBackgroundResource(R.drawable.video_player_arrow_right_01);
                mRightArrayListImageView.get((count + 1) % 3).setBackgroundResource(R.drawable.video_player_arrow_right_02);
                mRightArrayListImageView.get((count + 2) % 3).setBackgroundResource(R.drawable.video_player_arrow_right_02);
                count += 1;
                if (count <= 2) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(CHANGE_RIGHT_IMAGE), 250);
                }
                break;

            default:
                break;
            }
        }
    };
}
