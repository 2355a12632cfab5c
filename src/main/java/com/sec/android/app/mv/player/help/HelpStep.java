/*
 * Holds the help tutorial's current step in one lazily created, process-wide instance; the step is
 * a plain int meant to be one of the HELP_STEP constants, and setCurrentStep stores any value
 * unchanged.
 */
package com.sec.android.app.mv.player.help;

public class HelpStep {
    public static final int HELP_STEP_NONE = -1;

    public static final int HELP_STEP_SELECT_ALL = 1;

    public static final int HELP_STEP_SELECT_OK = 2;

    public static final int HELP_STEP_SWITCH_SCREEN = 3;

    public static final int HELP_STEP_ADJUST_VOLUME = 4;

    public static final int HELP_STEP_END = 5;

    private static HelpStep mUniqueInstance = null;

    /**
     * Starts at 0, which matches no step constant, until setFirstStep or setCurrentStep runs.
     */
    private int mCurrentStep;

    private HelpStep() {
    }

    public static HelpStep getInstance() {
        if (mUniqueInstance == null) {
            mUniqueInstance = new HelpStep();
        }
        return mUniqueInstance;
    }

    public void setFirstStep() {
        mCurrentStep = HELP_STEP_SELECT_ALL;
    }

    public void setCurrentStep(int step) {
        mCurrentStep = step;
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }
}
