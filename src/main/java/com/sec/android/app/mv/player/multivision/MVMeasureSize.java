/*
 * Splits a video across devices placed side by side, then matches their on-screen heights.
 * measureMultiVisionSize is the entry point: it does nothing when either video dimension is 0, and
 * otherwise runs measureCropSize and then measureSurfaceSizeRatio. measureCropSize sets MVUtil's
 * rotation flag for portrait video and calls measureCropRatio. That method turns each device's
 * physical width into left and right fractions of the video, and the crop rectangles are then
 * built from those fractions. The local device, read through MVUtil, counts as one extra member at
 * its own position alongside the group members in the list. Results are written back through
 * setters on each MVPlayerServer and on MVUtil.
 */
package com.sec.android.app.mv.player.multivision;

import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class MVMeasureSize {
    private static final String TAG = "MVMeasureSize";
    private MVUtil mMVUtil;

    public MVMeasureSize(MVUtil mvUtil) {
        mMVUtil = mvUtil;
    }

    /**
     * Widths are measured in thousandths of an inch, computed as pixels*1000/dpi with integer
     * division; 1080 px at 432 dpi gives 2500. Positions are 1-based, and slot position-1 holds
     * that device's width. A later member with the same position overwrites an earlier one.
     */
    private void measureCropRatio(List<MVPlayerServer> list, int multivisionNumber) {
        boolean changedRotation;
        int[] widthInchInfo = new int[multivisionNumber];
        int totalWInch = 0;
        List<MVPlayerServer> playServerList = list;
        changedRotation = mMVUtil.getChangedRotation();
        for (int index = 0; index < multivisionNumber; index++) {
            // Any slot that no member fills still counts as 2500, so the total and the offsets
            // stay defined.
            widthInchInfo[index] = 2500;
        }
        int wInch;
        int tempPosition;
        for (MVPlayerServer mvPlayServer : playServerList) {
            if (mvPlayServer.isGroupMember()) {
                wInch = mvPlayServer.getDisplayWidth() * 1000 / mvPlayServer.getXdpi();
                tempPosition = mvPlayServer.getMVClientPosition();
                // A client whose position is out of range is logged and left out of the widths.
                if ((tempPosition > 0) && (tempPosition <= multivisionNumber)) {
                    widthInchInfo[tempPosition - 1] = wInch;
                } else {
                    Log.w(TAG, "measureCropRatio something is wrong position : " + tempPosition
                            + ", multivisionJoinedNumber : " + multivisionNumber);
                    continue;
                }
                Log.i(TAG, "measureCropRatio position : " + tempPosition
                        + ", wInch : " + widthInchInfo[tempPosition - 1]);
            }
        }
        int mvServerPosition = mMVUtil.getMVServerPosition();
        wInch = mMVUtil.getDisplayWidth() * 1000 / mMVUtil.getXdpi();
        if ((mvServerPosition > 0) && (mvServerPosition <= multivisionNumber)) {
            widthInchInfo[mvServerPosition - 1] = wInch;
            Log.i(TAG, "measureCropRatio position : " + mvServerPosition
                    + ", wInch : " + widthInchInfo[mvServerPosition - 1]);
        } else {
            Log.w(TAG, "measureCropRatio something is wrong position : " + mvServerPosition
                    + ", multivisionJoinedNumber : " + multivisionNumber);
        }
        for (int index = 0; index < multivisionNumber; index++) {
            totalWInch += widthInchInfo[index];
        }
        int arrayIndex;
        // Turns the widths into running totals, so slot i holds the sum of slots 0..i. Widths
        // 2500, 3000, 2500 become 2500, 5500, 8000, with a total of 8000.
        for (arrayIndex = 1; arrayIndex < multivisionNumber; arrayIndex++) {
            widthInchInfo[arrayIndex] += widthInchInfo[arrayIndex - 1];
        }
        int leftRatioIndex = 0;
        int rightRatioIndex = 0;
        for (MVPlayerServer mvPlayServer : playServerList) {
            if (!mvPlayServer.isGroupMember()) {
                continue;
            }
            tempPosition = mvPlayServer.getMVClientPosition();
            // For rotated video the lookup position is mirrored (p becomes N-p+1; with N=3, 1
            // becomes 3). The running totals stay in their original order.
            if (changedRotation) {
                tempPosition = multivisionNumber - tempPosition + 1;
            }
            // The left edge is the running total of all earlier slots divided by the total. In the
            // example, position 2 gets 2500/8000 = 0.3125 on the left and 5500/8000 = 0.6875 on
            // the right.
            if (tempPosition <= 1) {
                mvPlayServer.setAdjustLeftCropRatio(0.0f);
            } else {
                leftRatioIndex = tempPosition - 2;
                mvPlayServer.setAdjustLeftCropRatio((float) widthInchInfo[leftRatioIndex]
                        / (float) totalWInch);
            }
            // The last position is pinned to 1.0 on the right, so rounding never leaves a sliver
            // of the video uncovered.
            if (tempPosition >= multivisionNumber) {
                mvPlayServer.setAdjustRightCropRatio(1.0f);
            } else {
                rightRatioIndex = tempPosition - 1;
                mvPlayServer.setAdjustRightCropRatio((float) widthInchInfo[rightRatioIndex]
                        / (float) totalWInch);
            }
            Log.i(TAG, "measureCropRatio position : " + tempPosition
                    + ", leftCropRatio : " + mvPlayServer.getAdjustLeftCropRatio()
                    + ", rightCropRatio : " + mvPlayServer.getAdjustRightCropRatio()
                    + ", totalWInch : " + totalWInch);
        }
        // The local device's position gets the same mirroring as the clients.
        if (changedRotation) {
            mvServerPosition = multivisionNumber - mvServerPosition + 1;
        }
        if (mvServerPosition <= 1) {
            mMVUtil.setAdjustLeftCropRatio(0.0f);
        } else {
            leftRatioIndex = mvServerPosition - 2;
            mMVUtil.setAdjustLeftCropRatio((float) widthInchInfo[leftRatioIndex]
                    / (float) totalWInch);
        }
        if (mvServerPosition >= multivisionNumber) {
            mMVUtil.setAdjustRightCropRatio(1.0f);
        } else if (mvServerPosition > 0) {
            rightRatioIndex = mvServerPosition - 1;
            mMVUtil.setAdjustRightCropRatio((float) widthInchInfo[rightRatioIndex]
                    / (float) totalWInch);
        } else {
            mMVUtil.setAdjustRightCropRatio(0.0f);
        }
        Log.i(TAG, "measureCropRatio position : " + mvServerPosition
                + ", leftCropRatio : " + mMVUtil.getAdjustLeftCropRatio()
                + ", rightCropRatio : " + mMVUtil.getAdjustRightCropRatio()
                + ", totalWInch : " + totalWInch);
    }

    /**
     * Iterates list.size()+1 times: one pass per list entry, then a final pass for the local
     * device. Entries outside the group are skipped, and their crop is not updated.
     */
    private void measureCropSize(List<MVPlayerServer> list, int videoWidth, int videoHeight) {
        MVPlayerServer mvPlayServer;
        List<MVPlayerServer> playServerList = list;
        int loopSize = playServerList.size();
        int multivisionNumber = 0;
        int shareMemberNumber = loopSize + 1;
        float leftRatio = 0.0f;
        float rightRatio = 0.0f;
        int mvPosition = 0;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        multivisionNumber = mMVUtil.getMVMembersNumber();
        Log.i(TAG, "measureCropSize multivisionJoinedNumber number : " + multivisionNumber
                + ", videoWidth : " + videoWidth
                + ", videoHeight : " + videoHeight);
        // Only sets the flag. For landscape video the flag keeps whatever value MVUtil already
        // held.
        if (videoHeight > videoWidth) {
            /*
             * Because the video is changed by rotation, calculation should be reversed.
             */
            Log.i(TAG, "measureCropSize videoHeight > videoWidth, call setChangedRotation(true)");
            mMVUtil.setChangedRotation(true);
        }
        // Must run before the loop, because the loop reads the ratios this call stores.
        measureCropRatio(list, multivisionNumber);
        for (int loopIndex = 0; loopIndex < shareMemberNumber; loopIndex++) {
            // The final pass takes its ratios and position from MVUtil rather than from a list
            // entry.
            if (shareMemberNumber == loopIndex + 1) {
                leftRatio = mMVUtil.getAdjustLeftCropRatio();
                rightRatio = mMVUtil.getAdjustRightCropRatio();
                mvPosition = mMVUtil.getMVServerPosition();
            } else if (!playServerList.get(loopIndex).isGroupMember()) {
                continue;
            } else {
                mvPlayServer = playServerList.get(loopIndex);
                leftRatio = mvPlayServer.getAdjustLeftCropRatio();
                rightRatio = mvPlayServer.getAdjustRightCropRatio();
                mvPosition = mvPlayServer.getMVClientPosition();
            }

            boolean changedRotation = mMVUtil.getChangedRotation();
            // With rotation the ratios cut the height and the full width is kept; otherwise they
            // cut the width. For 1920 px width with ratios 0.3125 to 0.6875, this gives left 600,
            // right 1320, top 0, bottom = videoHeight.
            if (changedRotation) {
                left = 0;
                top = (int) (videoHeight * leftRatio);
                right = videoWidth;
                bottom = (int) (videoHeight * rightRatio);

            } else {
                left = (int) (videoWidth * leftRatio);
                top = 0;
                right = (int) (videoWidth * rightRatio);
                bottom = videoHeight;
            }

            if (shareMemberNumber == loopIndex + 1) {
                mMVUtil.setMeasuredServerCropSize(left, top, right, bottom);
            } else {
                mvPlayServer = playServerList.get(loopIndex);
                mvPlayServer.setMeasuredClientCropSize(left, top, right, bottom);
                // Each client also learns how many members are playing.
                mvPlayServer.setMVPlayNumber(multivisionNumber);
            }
            Log.i(TAG, "measureCropSize position : " + mvPosition
                    + ", left : " + left + ", top : " + top + ", right : " + right + ", bottom : "
                    + bottom);
        }
    }

    /**
     * For each device, estimates the video height in pixels if the video spans N screens as wide
     * as that display, caps it at the display height, and converts it to thousandths of an inch.
     * It then expresses every device's height as a per-mille ratio against the smallest one.
     */
    private void measureSurfaceSizeRatio(List<MVPlayerServer> list, int videoWidth, int videoHeight) {
        int smallestHeightInch = 0;
        int smallestMemberId = 0;
        int serverAdjustHeight = 0;
        int multivisionNumber = mMVUtil.getMVMembersNumber();
        Log.i(TAG, "measureSurfaceSizeRatio" + " videoWidth : " + videoWidth
                + ", videoHeight : " + videoHeight
                + ",  multivisionJoinedNumber : " + multivisionNumber);

        for (MVPlayerServer mvPlayServer : list) {
            if (!mvPlayServer.isGroupMember()) {
                /* if the player is not in group, no need to measure the display height. */
                continue;
            }
            int adjustHeightInch;
            if (videoWidth > videoHeight) {
                // Division happens before multiplying by the member count, so the truncation is
                // multiplied too. Video 1920x1080 on a 1080 px wide display with N=3 gives
                // 1080*1080/1920 = 607, then 607*3 = 1821 px. At ydpi 420 that is 1821*1000/420 =
                // 4335.
                adjustHeightInch = videoHeight * mvPlayServer.getDisplayWidth()
                        / videoWidth * multivisionNumber;
            } else {
                // For portrait video the width-to-height ratio is used in place of
                // height-to-width.
                adjustHeightInch = videoWidth * mvPlayServer.getDisplayWidth()
                        / videoHeight * multivisionNumber;
            }
            if (adjustHeightInch > mvPlayServer.getDisplayHeight()) {
                adjustHeightInch = mvPlayServer.getDisplayHeight();
            }
            int tempAdjustHeightInch = adjustHeightInch * 1000
                    / mvPlayServer.getYdpi();
            Log.i(TAG, "measureSurfaceSizeRatio [" + mvPlayServer.getId() + "]"
                    + " adjustHeight : " + adjustHeightInch
                    + ", adjustInch : " + tempAdjustHeightInch
                    + ", ydpi : " + mvPlayServer.getYdpi());
            mvPlayServer.setAdjustHeightInch(tempAdjustHeightInch);
        }
        int tmpHeight = 0;
        if (videoWidth > videoHeight) {
            tmpHeight = videoHeight * mMVUtil.getDisplayWidth() / videoWidth
                    * multivisionNumber;
        } else {
            tmpHeight = videoWidth * mMVUtil.getDisplayWidth() / videoHeight
                    * multivisionNumber;
        }
        if (tmpHeight > mMVUtil.getDisplayHeight()) {
            tmpHeight = mMVUtil.getDisplayHeight();
        }
        serverAdjustHeight = tmpHeight * 1000 / mMVUtil.getYdpi();
        Log.i(TAG, "measureSurfaceSizeRatio" + " [Server]"
                + " adjustHeight : " + tmpHeight
                + ", serverAdjustInch : " + serverAdjustHeight
                + ", ydpi : " + mMVUtil.getYdpi());
        // The search starts from the local device, and id 0 stands for it. Only a strictly smaller
        // client height replaces the current minimum, so on a tie the earlier candidate wins.
        smallestHeightInch = serverAdjustHeight;
        for (MVPlayerServer mvPlayServer : list) {
            if (mvPlayServer.isGroupMember()
                    && ((mvPlayServer.getAdjustHeightInch() < smallestHeightInch))) {
                smallestHeightInch = mvPlayServer.getAdjustHeightInch();
                smallestMemberId = mvPlayServer.getId();
            }
        }
        Log.i(TAG, "measureSurfaceSizeRatio smallestId : " + smallestMemberId
                + ", smallestInch : " + smallestHeightInch);
        if (smallestMemberId == 0) { /* server display is smallest */
            mMVUtil.setMeasuredHeightRatio(1000);
        } else {
            // Shrinks the local device toward the smallest height. For example, smallest 4000 and
            // local 5000 give 4000*1000/5000 = 800.
            int serverHeightRatio = ((smallestHeightInch * 1000) / serverAdjustHeight);
            mMVUtil.setMeasuredHeightRatio(serverHeightRatio);
        }
        for (MVPlayerServer mvPlayServer : list) {
            if (!mvPlayServer.isGroupMember()) {
                continue;
            }
            // The smallest device gets 1000, and every other group member gets smallest*1000
            // divided by its own height, which is at most 1000.
            if (mvPlayServer.getId() == smallestMemberId) {
                mvPlayServer.setMeasuredHeightRatio(1000);
            } else {
                mvPlayServer.setMeasuredHeightRatio((smallestHeightInch * 1000) / mvPlayServer.getAdjustHeightInch());
            }
        }
        Log.i(TAG, "measureSurfaceSizeRatio - out");
    }

    public void measureMultiVisionSize(List<MVPlayerServer> list) {
        int videoWidth = mMVUtil.getVideoWidth();
        int videoHeight = mMVUtil.getVideoHeight();

        if ((videoWidth == 0) || (videoHeight == 0)) {
            Log.i(TAG, "measureMultiVisionSize failed : videoWidth = " + videoWidth
                    + ", videoHeight = " + videoHeight);
            return;
        }
        // Crop sizes are measured before surface ratios, and the crop step may set the rotation
        // flag.
        measureCropSize(list, videoWidth, videoHeight);
        measureSurfaceSizeRatio(list, videoWidth, videoHeight);
    }
}
