/*
 * Shows one step of an animated help overlay: a punch view that marks the control to tap, with a
 * summary arrow and text below it. The constructor records the step and puts the base TwHelpDialog
 * in OPAQUE mode, so only touches flagged as punch events reach the owner activity and other input
 * shows a toast. When the window attaches, the step number chooses the text, arrow image, margins
 * and alignment rules. Step 5 skips all of this, including the base attach call, and any other
 * unlisted step keeps the layout's own parameters. Three chained animations then pulse the punch
 * image, with a counter limiting the repeats.
 */
package com.sec.android.app.mv.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.GeneralUtil;
import android.util.secutil.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;

public class TwHelpAnimatedDialog extends TwHelpDialog {

    private static final String TAG = TwHelpAnimatedDialog.class.getSimpleName();

    /**
     * Step number: 1 to 4 choose a layout in onAttachedToWindow, and 5 makes that method return at
     * once.
     */
    private int mCurrentStep;
    /**
     * Counts the ends of the appear animation. It persists across attaches, so a later attach does
     * not replay the start animation once an appear has finished.
     */
    private int mAnimCount;

    public TwHelpAnimatedDialog(Context context, Activity activity, int step) {
        super(context);
        mCurrentStep = step;
        // The content view is set here so the findViewById calls in onAttachedToWindow find the
        // help layout.
        setContentView(R.layout.help_dialog);
        setTouchTransparencyMode(TwHelpDialog.TouchMode.OPAQUE);
        setShowWrongInputToast(true);
        setIgnoreHoverEvt(true);
        // The owner activity is where the base dialog forwards touches that pass its filter.
        setOwnerActivity(activity);
    }

    public void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow()");
        // Returns before super.onAttachedToWindow, so step 5 gets no layout changes and no
        // animation.
        if (mCurrentStep == 5) {
            return;
        }
        super.onAttachedToWindow();
        final Context context = getContext();

        final TwTouchPunchView punchView = (TwTouchPunchView) findViewById(R.id.help_punch_view);
        final View imageViewPunch = findViewById(R.id.help_punch_view_image);
        final View summaryView = findViewById(R.id.help_summary_view);
        ImageView summaryArrow = (ImageView) findViewById(R.id.help_summary_arrow);
        TextView summaryText = (TextView) findViewById(R.id.help_summary_text);

        // Each params object is a copy of the view's current parameters. The rules and margins set
        // below go into these copies, which are all applied after the switch.
        RelativeLayout.LayoutParams paramsPunchView = new RelativeLayout.LayoutParams(punchView.getLayoutParams());
        RelativeLayout.LayoutParams paramsSummaryView = new RelativeLayout.LayoutParams(summaryView.getLayoutParams());
        RelativeLayout.LayoutParams paramsSummaryText = new RelativeLayout.LayoutParams(summaryText.getLayoutParams());
        RelativeLayout.LayoutParams paramsSummaryArrow = new RelativeLayout.LayoutParams(summaryArrow.getLayoutParams());

        Resources resources = context.getResources();

        switch (mCurrentStep) {

        case 1: // select all
            // Only this step fixes the width of the summary text.
            paramsSummaryText.width = resources.getDimensionPixelSize(R.dimen.help_summary_width_for_OK);
            summaryArrow.setImageResource(R.drawable.help_popup_picker_t_c);
            summaryText.setText(R.string.help_select_video_all);
            paramsPunchView.setMargins(resources.getDimensionPixelSize(R.dimen.help_select_all_punch_margin_left),
                    resources.getDimensionPixelSize(R.dimen.help_select_all_punch_margin_top), 0, 0);
            paramsPunchView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsSummaryView.addRule(RelativeLayout.BELOW, R.id.help_punch_view);
            paramsSummaryText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsSummaryText.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_summary_margin_bottom), 0, 0);
            paramsSummaryArrow.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsSummaryArrow.setMargins(resources.getDimensionPixelSize(R.dimen.help_select_all_arrow_margin_left),
                    resources.getDimensionPixelSize(R.dimen.help_arrow_margin_bottom), 0, 0);
            // These setMargins calls overwrite the margins set just above. The punch and arrow
            // take the lscreen dimensions, and the text margin is set to the same value as before.
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
                paramsPunchView.setMargins(resources
                        .getDimensionPixelSize(R.dimen.help_select_all_punch_margin_left_lscreen), resources
                        .getDimensionPixelSize(R.dimen.help_select_all_punch_margin_top_lscreen), 0, 0);
                paramsSummaryText.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_summary_margin_bottom), 0,
                        0);
                paramsSummaryArrow.setMargins(
                        resources.getDimensionPixelSize(R.dimen.help_select_all_arrow_margin_left_lscreen),
                        resources.getDimensionPixelSize(R.dimen.help_arrow_margin_bottom), 0, 0);
            }
            break;

        case 2: // select ok
            summaryArrow.setImageResource(R.drawable.help_popup_picker_t_c);
            summaryText.setText(R.string.help_select_video_ok);
            paramsPunchView.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_select_ok_punch_margin_top),
                    resources.getDimensionPixelSize(R.dimen.help_select_ok_punch_margin_right), 0);
            paramsPunchView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // On landscape tablets the punch becomes a square of a fixed dimension.
            if (VUtils.isLandscape(context) && GeneralUtil.isTablet()) {
                paramsPunchView.width = resources.getDimensionPixelSize(R.dimen.help_select_ok_punch_size);
                paramsPunchView.height = resources.getDimensionPixelSize(R.dimen.help_select_ok_punch_size);
            }
            paramsSummaryView.addRule(RelativeLayout.BELOW, R.id.help_punch_view);
            paramsSummaryText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsSummaryText.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_summary_margin_bottom), 0, 0);
            paramsSummaryArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsSummaryArrow.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_arrow_margin_bottom),
                    resources.getDimensionPixelSize(R.dimen.help_select_ok_arrow_margin_right), 0);
            break;

        case 3: // switch screen
            summaryArrow.setImageResource(R.drawable.help_popup_picker_t_c);
            summaryText.setText(R.string.help_switch_screen);
            paramsPunchView.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_switch_screen_punch_margin_top),
                    resources.getDimensionPixelSize(R.dimen.help_switch_screen_punch_margin_right), 0);
            paramsPunchView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (VUtils.isLandscape(context) && GeneralUtil.isTablet()) {
                paramsPunchView.width = resources.getDimensionPixelSize(R.dimen.help_switch_screen_punch_size);
                paramsPunchView.height = resources.getDimensionPixelSize(R.dimen.help_switch_screen_punch_size);
            }
            // The summary block and its text are centered horizontally, while the arrow stays
            // aligned to the right edge.
            paramsSummaryView.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsSummaryView.addRule(RelativeLayout.BELOW, R.id.help_punch_view);
            paramsSummaryText.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsSummaryText.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_summary_margin_bottom), 0, 0);
            paramsSummaryArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsSummaryArrow.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_arrow_margin_bottom), resources
                    .getDimensionPixelSize(R.dimen.help_switch_screen_arrow_margin_right), 0);
            break;

        case 4: // adjust volume
            // Margins are held as left, top, right, bottom arrays so one alignment value serves
            // both layouts. With MODEL_UPGRADE the alignment flips to the left and the side margin
            // moves from the right slot to the left slot.
            int align = RelativeLayout.ALIGN_PARENT_RIGHT;
            // The summary text margin is the same in both layouts.
            int[] summaryTextPosition = getMargin(0,
                    resources.getDimensionPixelSize(R.dimen.help_summary_margin_bottom), 0, 0);
            int[] punchPosition;
            int[] arrowPosition;

            summaryArrow.setImageResource(R.drawable.help_popup_picker_t_c);
            summaryText.setText(R.string.help_adjust_volume);

            if (Feature.MODEL_UPGRADE) {
                align = RelativeLayout.ALIGN_PARENT_LEFT;
                punchPosition = getMargin(
                        resources.getDimensionPixelSize(R.dimen.help_adjust_volume_punch_side_margin),
                        resources.getDimensionPixelSize(R.dimen.help_adjust_volume_punch_margin_top), 0, 0);
                arrowPosition = getMargin(
                        resources.getDimensionPixelSize(R.dimen.help_adjust_volume_arrow_side_margin),
                        resources.getDimensionPixelSize(R.dimen.help_arrow_margin_bottom), 0, 0);
            } else {
                punchPosition = getMargin(0,
                        resources.getDimensionPixelSize(R.dimen.help_adjust_volume_punch_margin_top),
                        resources.getDimensionPixelSize(R.dimen.help_adjust_volume_punch_side_margin), 0);
                arrowPosition = getMargin(0,
                        resources.getDimensionPixelSize(R.dimen.help_arrow_margin_bottom),
                        resources.getDimensionPixelSize(R.dimen.help_adjust_volume_arrow_side_margin), 0);
            }
            paramsPunchView.setMargins(punchPosition[0], punchPosition[1], punchPosition[2], punchPosition[3]);
            paramsPunchView.addRule(align);
            paramsSummaryView.addRule(RelativeLayout.BELOW, R.id.help_punch_view);
            paramsSummaryText.addRule(align);
            paramsSummaryText.setMargins(summaryTextPosition[0], summaryTextPosition[1], summaryTextPosition[2],
                    summaryTextPosition[3]);
            paramsSummaryArrow.addRule(align);
            paramsSummaryArrow.setMargins(arrowPosition[0], arrowPosition[1], arrowPosition[2], arrowPosition[3]);
            break;

        default:
            break;
        }

        punchView.setLayoutParams(paramsPunchView);
        // The punch image receives the same params object as the punch view, so both are laid out
        // in the same place.
        imageViewPunch.setLayoutParams(paramsPunchView);
        summaryView.setLayoutParams(paramsSummaryView);
        summaryText.setLayoutParams(paramsSummaryText);
        summaryArrow.setLayoutParams(paramsSummaryArrow);

        final Animation animStart = AnimationUtils.loadAnimation(context, R.anim.help_punch_start);
        final Animation animAppear = AnimationUtils.loadAnimation(context, R.anim.help_punch_appear);
        final Animation animDisappear = AnimationUtils.loadAnimation(context, R.anim.help_punch_disappear);

        // Chain: start, then appear; each appear is followed by disappear while the counter
        // allows; each disappear is followed by appear again.
        animStart.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewPunch.startAnimation(animAppear);
            }
        });

        animAppear.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The post-increment compares first and then adds. Counts 0 and 1 pass, so
                // disappear follows the first two appears. The third appear ends at count 2 and
                // the chain stops, so appear plays three times and disappear twice.
                if (mAnimCount++ < 2) {
                    imageViewPunch.startAnimation(animDisappear);
                }
            }
        });

        animDisappear.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewPunch.startAnimation(animAppear);
            }
        });

        // The animation starts only while no appear has yet finished, and the summary animation
        // starts together with it.
        if (mAnimCount == 0) {
            // start animation
            imageViewPunch.startAnimation(animStart);
            final Animation animSummary = AnimationUtils.loadAnimation(context, R.anim.help_summary);
            summaryView.startAnimation(animSummary);
        }
    }

    /**
     * Packs the values in the argument order of setMargins, so the indices 0 to 3 map straight
     * onto it.
     */
    private int[] getMargin(int left, int top, int right, int bottom) {
        return new int[] { left, top, right, bottom };
    }
}
