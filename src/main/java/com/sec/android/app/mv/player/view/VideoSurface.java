/*
 * Sizes a video SurfaceView from the video dimensions reported by the owning ShareVideo activity's
 * service utility, and tracks the surface's lifetime through a holder callback. onMeasure reads
 * the video width and height and resolves each one against the parent's MeasureSpec with
 * resolveAdjustedSize. It then either divides the space among members in share mode or applies the
 * main video view's fit-to-screen mode. The constructors keep the context and cast it to
 * ShareVideo, so the context must be a ShareVideo. The surface count is static and shared by every
 * instance, and the service utility is reset when that count falls to zero or below.
 */
package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.wrapper.LogS;

public class VideoSurface extends SurfaceView {
    private static final String TAG = "VideoSurface";

    private Context mContext = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Owning activity, cast from the context in initVideoView; onMeasure and surfaceDestroyed
     * reach the service utility through it.
     */
    private ShareVideo mApp = null;

    /**
     * Static, so it counts surfaces across all VideoSurface instances: incremented in
     * surfaceCreated and decremented in surfaceDestroyed.
     */
    private static int mSurfaceCount = 0;

    /**
     * Per-instance flag, true between surfaceCreated and surfaceDestroyed and read through
     * getSurfaceExists.
     */
    private boolean mSurfaceExists;

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int surfaceWidth = 1;
        int surfaceHeight = 1;
        int videoWidth = 0;
        int videoHeight = 0;

        if (mApp != null && mApp.mServiceUtil != null) {
            // caculate surface size
            videoWidth = mApp.mServiceUtil.getVideoWidth();
            videoHeight = mApp.mServiceUtil.getVideoHeight();
        }

        // Only when both dimensions are zero, which includes the case where there is no activity
        // or service. The view then measures as a 1x1 placeholder.
        if (videoWidth == 0 && videoHeight == 0) {
            LogS.i(TAG, "onMeasure() - videoWidth is 0 && videoHeight is 0 ");
            LogS.i(TAG, "onMeasure() - caculated size: " + surfaceWidth + "x" + surfaceHeight);
            super.setMeasuredDimension(surfaceWidth, surfaceHeight);
            return;
        }

        // Start from the space the parent allows. An EXACTLY 1080 spec gives 1080 whatever the
        // video width, and an AT_MOST 1080 spec with a 720 video gives 720.
        surfaceWidth = resolveAdjustedSize(videoWidth, widthMeasureSpec);
        surfaceHeight = resolveAdjustedSize(videoHeight, heightMeasureSpec);
        LogS.i(TAG, "onMeasure() - param size: " + widthMeasureSpec + " x " + heightMeasureSpec);
        LogS.i(TAG, "onMeasure() - real size: " + videoWidth + " x " + videoHeight);
        LogS.i(TAG, "onMeasure() - surfaceWidth : " + surfaceWidth + ", surfaceHeight : "
                + surfaceHeight);

        if (mApp != null && mApp.mServiceUtil != null && mApp.mServiceUtil.isShareVideoMode()
                && !mApp.mServiceUtil.isSingleVisionMode()) {
            // caculate surface size in ShareVideo
            int multivisionNumber = mApp.mServiceUtil.getMVMembersNumber();
            LogS.i(TAG, "onMeasure() - Measure for ShareVideo multivisionNumber : "
                    + multivisionNumber);

            // With no members counted the surface falls back to 1x1.
            if (multivisionNumber == 0) {
                surfaceWidth = 1;
                surfaceHeight = 1;
            } else if (videoWidth * surfaceHeight >= videoHeight * surfaceWidth) {
                int prevSurfaceHeight = surfaceHeight;
                if (videoHeight > videoWidth) {
                    LogS.i(TAG, "onMeasure() - Please change Landscape Mode");
                } else {
                    // Height for the full width, multiplied by the member count. A 1920x1080 video
                    // on a width of 1080 with 2 members gives 1080*1080/1920 = 607, and 607*2 =
                    // 1214; the integer division happens before the multiply.
                    surfaceHeight = videoHeight * surfaceWidth / videoWidth * multivisionNumber;
                }
                // Never taller than the height the parent allowed.
                if (surfaceHeight > prevSurfaceHeight) {
                    surfaceHeight = prevSurfaceHeight;
                }

                // Scales by a ratio in thousandths, so a ratio of 500 halves the height and 1000
                // leaves it unchanged.
                surfaceHeight = mApp.mServiceUtil.getMeasuredHeightRatio() * surfaceHeight / 1000;
            } else {
                // Mirror of the branch above for a surface that is relatively wider than the
                // video: the width is derived and then clamped.
                int prevSurfaceWidth = surfaceWidth;
                if (videoHeight > videoWidth) {
                    surfaceWidth = surfaceHeight * videoWidth / videoHeight * multivisionNumber;
                } else {
                    LogS.i(TAG, "onMeasure() - Please change Portrait Mode");
                }
                if (surfaceWidth > prevSurfaceWidth) {
                    surfaceWidth = prevSurfaceWidth;
                }

                // The same height ratio is applied to the width in this branch.
                surfaceWidth = mApp.mServiceUtil.getMeasuredHeightRatio() * surfaceWidth / 1000;
            }
        } else {
            // In case of normal play.
            int mode = mApp.getMainVideoView().getFitToScnMode();
            switch (mode) {
                case 0: // keep aspect ratio
                    LogS.i(TAG, "onMeasure() - VideoServiceUtil.KEEP_ASPECT_RATIO");
                    // Letterbox inside the resolved area. A 1280x720 video in 1080x1920 gives
                    // 1280*1920 >= 720*1080, so the height becomes 720*1080/1280 = 607 and the
                    // width stays 1080.
                    if (videoWidth * surfaceHeight >= videoHeight * surfaceWidth) {
                        surfaceHeight = videoHeight * surfaceWidth / videoWidth;
                    } else {
                        surfaceWidth = videoWidth * surfaceHeight / videoHeight;
                    }
                    break;
                case 1: // fit to height
                    LogS.i(TAG, "onMeasure() - VideoServiceUtil.FIT_TO_HEIGHT_RATIO");
                    surfaceHeight = resolveAdjustedSize(videoHeight, heightMeasureSpec);
                    // The width follows the video aspect from the height alone, so it can exceed
                    // the resolved width: a 1920x1080 video at height 1080 gets width 1920.
                    surfaceWidth = videoWidth * surfaceHeight / videoHeight;
                    break;
                case 2: // full screen
                    if (videoWidth > 0 && videoHeight > 0) {
                        LogS.i(TAG, "onMeasure() - VideoServiceUtil.FULL_SCREEN_RATIO");
                        // Both resolved sizes are kept as they are, so the video is stretched to
                        // the area without preserving its aspect.
                        surfaceWidth = resolveAdjustedSize(videoWidth, widthMeasureSpec);
                        surfaceHeight = resolveAdjustedSize(videoHeight, heightMeasureSpec);
                    }
                    break;
                case 3: // original size
                    if (videoWidth > 0 && videoHeight > 0) {
                        LogS.i(TAG, "onMeasure() - VideoServiceUtil.ORIGINAL_SIZE");
                        // Uses the video's own pixel size when it fits inside the resolved area;
                        // otherwise it shrinks to fit as in the keep-aspect case.
                        if (videoWidth <= surfaceWidth && videoHeight <= surfaceHeight) {
                            surfaceWidth = videoWidth;
                            surfaceHeight = videoHeight;
                        } else if (videoWidth * surfaceHeight >= videoHeight * surfaceWidth) {
                            surfaceHeight = videoHeight * surfaceWidth / videoWidth;
                        } else {
                            surfaceWidth = videoWidth * surfaceHeight / videoHeight;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        LogS.i(TAG, "onMeasure() - caculated size: " + surfaceWidth + "x" + surfaceHeight);
        super.setMeasuredDimension(surfaceWidth, surfaceHeight);
    }

    /**
     * Limits desiredSize by the spec: UNSPECIFIED keeps it, AT_MOST caps it, and EXACTLY replaces
     * it. Any other mode leaves desiredSize unchanged.
     */
    public int resolveAdjustedSize(int desiredSize, int measureSpec) {
        int result = desiredSize;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        switch (specMode) {
        case View.MeasureSpec.UNSPECIFIED:
            // Parent imposes no limit; use the desired size.
            result = desiredSize;
            break;

        case View.MeasureSpec.AT_MOST:
            /*
             * Parent says we can be as big as we want, up to specSize. Don't
             * be larger than specSize, and don't be larger than the desired size.
             */
            result = Math.min(desiredSize, specSize);
            break;

        case View.MeasureSpec.EXACTLY:
            // No choice. Do what we are told.
            result = specSize;
            break;
        }
        return result;
    }

    /**
     * Fills a RelativeLayout parent and centers in it, binds mApp from the stored context and
     * registers the holder callback. mContext must already be set before this runs.
     */
    private void initVideoView() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(param);
        mApp = (ShareVideo) mContext;
        // Without this callback mSurfaceHolder stays null and the surface count never moves.
        getHolder().addCallback(mSHCallback);  // for getting Holder
    }

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogS.d(TAG, ">>>>>>>>surfaceCreated<<<<<<<<<<<<");
            // The holder is stored so that getSurfaceHolder can hand it out while the surface
            // exists.
            mSurfaceHolder = holder;
            mSurfaceCount++;
            mSurfaceExists = true;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogS.d(TAG, ">>>>>>>>surfaceDestroyed<<<<<<<<<<<<" + this + ", " + holder + ", " + mSurfaceExists);
            // The holder is dropped first, so getSurfaceHolder returns null from here on.
            mSurfaceHolder = null;
            mSurfaceExists = false;
            mSurfaceCount--;
            // The reset happens only once no surface is counted across all instances, so
            // destroying one of two live surfaces leaves the service untouched.
            if ((mSurfaceCount <= 0) && (mApp != null) && (mApp.mServiceUtil != null)) {
                mApp.mServiceUtil.reset();
            }
        }
    };

    /**
     * Null before the surface is created and after it is destroyed.
     */
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    public VideoSurface(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }

    public VideoSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initVideoView();
    }

    public VideoSurface(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initVideoView();
    }

    public boolean getSurfaceExists() {
        return mSurfaceExists;
    }
}
