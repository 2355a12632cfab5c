/*
 * Shows one line of subtitle text at the bottom of the video screen, inflated from a layout and
 * given its colour and size from the app's subtitle settings. Each constructor builds the content
 * once through initView, which inflates the layout and places it for the hidden-controller state.
 * Callers then move it with moveUp and moveDown as the controller shows and hides, push new text,
 * colour, background, font and size through the update methods, and call releaseView when the
 * screen is torn down.
 */
package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.util.SubtitleUtil;
import com.sec.android.app.mv.player.util.ViewUnbindUtil;

public class SubtitleView extends RelativeLayout {

    /**
     * Extra dip added to the base text size by updateSubTitleSize when the resize feature is on;
     * resizeTextSize picks one from the current size setting (large, small, or any other value for
     * the medium one).
     */
    public static final int SUBTITLE_SIZE_UP_L 			 = 28;
    public static final int SUBTITLE_SIZE_UP_M 			 = 21;
    public static final int SUBTITLE_SIZE_UP_S 			 = 18;
    private Context mContext                             = null;
    private IVideoApp mApp                               = null;
    private View mSubtitleView                           = null;
    private TextView mSubtitleText                       = null;
    private RelativeLayout mSubtitleLayout               = null;
    /**
     * Read from integer resources while the instance is being constructed; setLayout uses both as
     * plain pixel margins.
     */
    private int margin_from_bottom         = getResources().getInteger(R.integer.subtitle_margin_from_bottom);
    private int height_portrait                          = getResources().getInteger(R.integer.subtitle_height_port);
    
    public SubtitleView(IVideoApp app) {
        super(app.getAppContext());
        initView(app);
    }

    public SubtitleView(IVideoApp app, AttributeSet attrs) {
        super(app.getAppContext(), attrs);
        initView(app);
    }

    public SubtitleView(IVideoApp app, AttributeSet attrs, int defStyle) {
        super(app.getAppContext(), attrs, defStyle);
        initView(app);
    }

    private void initView(IVideoApp app) {
        this.mContext = app.getAppContext();
        this.mApp = app;
        // Clearing first keeps the inflated subtitle content as the only child of this layout.
        this.removeAllViews();

        View view = makeView();
        this.addView(view);

        // Start with the layout used while the controller is hidden
        setLayout(false);
    }

    private View makeView() {
        // Inflated with no parent, so the root's layout params from the XML are not applied and
        // addView gives it default ones. Text colour and dip size are read from the current
        // subtitle settings, so a new instance starts with the values last stored there.
        mSubtitleView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.videoplayer_subtitle_layout_port, null);
        mSubtitleText = (TextView) mSubtitleView.findViewById(R.id.subtitle);
        mSubtitleLayout = (RelativeLayout) mSubtitleView.findViewById(R.id.subtitle_portrait);
        mSubtitleText.setTextColor(mApp.getUtil().getSubtitleUtil().getTextColor());
        mSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mApp.getUtil().getSubtitleUtil().getTextSize());
        return mSubtitleView;
    }

    /**
     * set layout for subtitle view its postition should be showed on upside of control 
     */
    public void moveUp() {
        setLayout(true);
    }

    /**
     * set layout for subtitle view its position should be showed on downside of control 
     */
    public void moveDown() {
        setLayout(false);
    }

    /**
     * Builds new params anchored to the parent bottom on every call, and picks the margin from
     * navigation bar presence, orientation, fit-to-screen mode, multi-window mode and the
     * high-speed feature flag. True places the text above the controller; false lets it sit lower.
     */
    private void setLayout(boolean isControlShow) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int margin = 0;

        // With a navigation bar, landscape adds the controller height only while the controller
        // shows, then margin_from_bottom. Portrait with the controller hidden and fit mode 1 or 2
        // uses margin_from_bottom alone. Other portrait cases use height_portrait plus 50 as a
        // bottom margin.
        if (mApp.getMainVideoView().hasNavigationBar()) {
            if (VUtils.isLandscape()) {
                if (isControlShow) {
                    margin = getResources().getInteger(R.integer.subtitle_control_height);
                } else {
                    margin = 0;
                }
                margin += margin_from_bottom;
                params.setMargins(0, 0, 0, margin);
            } else if (!isControlShow && (mApp.getMainVideoView().getFitToScnMode() == 2 || mApp.getMainVideoView().getFitToScnMode() == 1)) {
                margin = margin_from_bottom;
                params.setMargins(0, 0, 0, margin);
            } else if (Feature.V_HIGH_SPEED_PLAY) {
                if (isControlShow) {
                    margin = height_portrait + 50;

                    params.setMargins(0, 0, 0, margin);
                } else {
                    // With the high-speed feature and the controller hidden, the text is placed by
                    // a top margin of height_portrait plus 550 instead of a bottom margin.
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    margin = height_portrait + 550;

                    params.setMargins(0, margin, 0, 0);
                }
            } else {
                margin = height_portrait + 50;

                params.setMargins(0, 0, 0, margin);
            }
        } else {


            // Without a navigation bar the margin starts at the controller layout height in
            // pixels. With controller height H and bottom margin M, the first branch (landscape,
            // fit mode 1 or 2, or multi-window) gives 0 + M + M = 2M when the controller is hidden
            // and H + M + M when it shows; any other case adds M only once, giving H + M.
            margin = (int) getResources().getDimension(R.dimen.vcv_controller_layout_height);

            if (VUtils.isLandscape() || mApp.getMainVideoView().getFitToScnMode() == 2 || mApp.getMainVideoView().getFitToScnMode() == 1 || VUtils.getInstance().isMultiWindowMode()) {
                if (!isControlShow) {
                    margin = 0;
                }
                margin += margin_from_bottom;
            }

            margin = margin_from_bottom + margin;
            params.setMargins(0, 0, 0, margin);
        }
        this.setLayoutParams(params);
    }

    /**
     * Maps the stored size setting to an increment: SUBTITLE_SIZE_LARGE gives 28,
     * SUBTITLE_SIZE_SMALL gives 18, and any other value gives 21.
     */
    private int resizeTextSize() {
        return (getSubTitleSize() == SubtitleUtil.SUBTITLE_SIZE_LARGE) ? SUBTITLE_SIZE_UP_L : (getSubTitleSize() == SubtitleUtil.SUBTITLE_SIZE_SMALL) ? SUBTITLE_SIZE_UP_S : SUBTITLE_SIZE_UP_M;
    }

    /**
     * update font size of subtitle textview by setting option size
     * @param textSize option size
     */
    public void updateSubTitleSize(int textSize) {
        // On the resize model the passed size is raised by the increment for the stored setting,
        // so a passed 20 with the large setting becomes 48 dip; otherwise the value is applied as
        // given.
        if (Feature.X_SUBTITLE_RESIZE_MODEL) {
            textSize += resizeTextSize();
        }
        mSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public int getSubTitleSize() {
        return this.mApp.getUtil().getSubtitleUtil().getTextSize();
    }

    /**
     * Display subtitle text on subtitle textview
     * @param text subtitle text 
     */
    public void updateSubTitle(String text) {
        // Null or empty text hides both the container and the text view, so no empty box is drawn;
        // the previous text stays set while hidden.
        if (text == null || text.isEmpty()) {
            mSubtitleLayout.setVisibility(View.INVISIBLE);
            mSubtitleText.setVisibility(View.INVISIBLE);
        } else {
            mSubtitleLayout.setVisibility(View.VISIBLE);
            mSubtitleText.setText(text);
            mSubtitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * update font color of subtitle textview by setting option color
     * @param color option color
     */
    public void updateSubTitleColor(int color) {
        mSubtitleText.setTextColor(color);
    }

    /**
     * update background color of subtitle textview by setting option color
     * @param color option color
     */
    public void updateSubTitleBackgroundColor(int color) {
        mSubtitleText.setBackgroundColor(color);
    }

    /**
     * update font style of subtitle textview by setting option font style
     * @param font option font style
     */
    public void updateSubTitleFont(Typeface font) {
        mSubtitleText.setTypeface(font);
    }

    /**
     * Only mSubtitleView is cleared here; mSubtitleText and mSubtitleLayout keep their references
     * to the inflated children.
     */
    public void releaseView() {
        ViewUnbindUtil.unbindReferences(mSubtitleView);
        mSubtitleView = null;
    }
}
