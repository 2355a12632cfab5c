package com.sec.android.app.mv.player.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.io.IOException;

/**
 * The hover preview of the seek bar: a small dialog above the hovered point showing the time and
 * the frame there. The bar's hover listener drives it (setParam, init, getVideoViewSize on hover
 * start; position and delayed messages on each move; removeDelayedMessage on hover end).
 */
public class VideoProgressPreviewPopup {
    private static final String TAG = "VideoProgressPreviewPopup";
    private static final int SHOW = 1;
    private static final int MOVE = 2;
    private static final int START = 3;
    private static final int SHOW_DELAY = 300;
    private static final int MOVE_DELAY = 50;

    private static VideoProgressPreviewPopup sInstance = null;

    private Context mContext = null;
    private Rect mSeekBarRect = new Rect();
    private Uri mUri = null;
    private Dialog mDialog = null;
    private View mContent = null;
    private TextView mTimeText = null;
    private ImageView mFrameImage = null;
    private MediaMetadataRetriever mRetriever = null;
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;
    private int mCurrentPosition = 0;
    private int mRawX = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mDialog == null) {
                return;
            }
            switch (msg.what) {
            case SHOW:
                updateContent();
                setDialogPosition();
                mDialog.show();
                break;
            case MOVE:
                if (mDialog.isShowing()) {
                    mTimeText.setText(DateUtils.formatElapsedTime(mCurrentPosition / 1000));
                    mDialog.getWindow().setAttributes(mDialog.getWindow().getAttributes());
                }
                break;
            case START:
                if (mDialog.isShowing()) {
                    updateContent();
                }
                break;
            default:
                break;
            }
        }
    };

    private VideoProgressPreviewPopup() {
    }

    public static VideoProgressPreviewPopup getInstance() {
        if (sInstance == null) {
            sInstance = new VideoProgressPreviewPopup();
        }
        return sInstance;
    }

    /**
     * type is not used; the only caller passes 0. seekBarRect is the bar's global visible rect.
     */
    public void setParam(Context context, int type, Rect seekBarRect, Uri uri) {
        mContext = context;
        mSeekBarRect.set(seekBarRect);
        mUri = uri;
    }

    /**
     * Builds the dialog for the context given to setParam and opens the video for frame reads.
     * The dialog neither takes focus nor touches, so the hover over the bar goes on.
     */
    public void init() {
        removeDelayedMessage();
        if (mDialog == null || mDialog.getContext() != mContext) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mContent = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.videoplayer_progress_preview_content, null);
            mTimeText = (TextView) mContent.findViewById(R.id.progressBar_preview_show_time);
            mFrameImage = (ImageView) mContent.findViewById(R.id.progressBar_preview_seeked_bitmap);
            mDialog.setContentView(mContent);
            Window window = mDialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.TOP | Gravity.LEFT);
        }

        releaseRetriever();
        if (mUri != null) {
            mRetriever = new MediaMetadataRetriever();
            try {
                mRetriever.setDataSource(mContext, mUri);
            } catch (RuntimeException e) {
                LogS.d(TAG, "init. no frames for " + mUri + " : " + e);
                releaseRetriever();
            }
        }
    }

    /**
     * Sizes the frame like the hover thumbnail: a wide video keeps the fixed height and scales the
     * width, any other keeps the fixed width and scales the height.
     */
    public void getVideoViewSize() {
        mFrameWidth = (int) mContext.getResources().getDimension(R.dimen.vbc_thumb_image_width_for_narrow_video);
        mFrameHeight = (int) mContext.getResources().getDimension(R.dimen.vbc_thumb_image_height_for_wide_video);
        if (mRetriever != null) {
            int videoWidth = parseInt(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = parseInt(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth > videoHeight) {
                    mFrameWidth = videoWidth * mFrameHeight / videoHeight;
                } else {
                    mFrameHeight = videoHeight * mFrameWidth / videoWidth;
                }
            }
        }
        if (mFrameImage != null) {
            ViewGroup.LayoutParams params = mFrameImage.getLayoutParams();
            params.width = mFrameWidth;
            params.height = mFrameHeight;
            mFrameImage.setLayoutParams(params);
        }
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    /**
     * x is the hover point's offset within the bar's padded width. posStatus and progress are not
     * used.
     */
    public void setRawX(int x, int paddingLeft, int posStatus, int progress) {
        mRawX = mSeekBarRect.left + paddingLeft + x;
    }

    /**
     * Puts the dialog centred over the hover point, just above the bar. The change is applied
     * when a show or move message runs.
     */
    public void setDialogPosition() {
        if (mDialog == null) {
            return;
        }
        mContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.x = Math.max(0, mRawX - mContent.getMeasuredWidth() / 2);
        lp.y = Math.max(0, mSeekBarRect.top - mContent.getMeasuredHeight());
    }

    public void sendDelayedShowMessage() {
        mHandler.removeMessages(SHOW);
        mHandler.sendEmptyMessageDelayed(SHOW, SHOW_DELAY);
    }

    public void sendDelayedMoveMessage() {
        mHandler.removeMessages(MOVE);
        mHandler.sendEmptyMessageDelayed(MOVE, MOVE_DELAY);
    }

    /**
     * The frame at the current position is read once the hover has rested for delay ms.
     */
    public void sendDelayedStartMessage(int delay) {
        mHandler.removeMessages(START);
        mHandler.sendEmptyMessageDelayed(START, delay);
    }

    /**
     * Drops the pending messages, closes the dialog and releases the opened video.
     */
    public void removeDelayedMessage() {
        mHandler.removeCallbacksAndMessages(null);
        releaseRetriever();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void updateContent() {
        mTimeText.setText(DateUtils.formatElapsedTime(mCurrentPosition / 1000));
        if (mRetriever != null) {
            // The position is in milliseconds and getScaledFrameAtTime takes microseconds.
            Bitmap frame = mRetriever.getScaledFrameAtTime(mCurrentPosition * 1000L,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC, mFrameWidth, mFrameHeight);
            if (frame != null) {
                mFrameImage.setImageBitmap(frame);
            }
        }
    }

    private void releaseRetriever() {
        if (mRetriever != null) {
            try {
                mRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRetriever = null;
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
