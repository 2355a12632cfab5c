/*
 * Recognizes single-finger swipes and pairs swipes from different touch ids that arrive close
 * together in time, so that a join can be requested for them. onTouchEvent follows a gesture from
 * down to up, drops it if it drifts too far on the cross axis, and stamps a long enough swipe with
 * a time from getTouchTime. A client passes direction and time to MVUtil; otherwise sendTouchInfo
 * posts the swipe to mHandler. The handler matches it against pending entries in mTouchInfoList
 * and calls requestMVJoinFromTouchMotion for a match, or else stores it and schedules its expiry.
 */
package com.sec.android.app.mv.player.multivision;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.sec.android.app.mv.player.common.SUtils;

import java.util.ArrayList;
import java.util.List;

public class MVTouchMotion {
    private final static String TAG = "MVTouchMotion";
    private final static int MSG_REQUEST_MV_JOIN = 1;
    private final static int MSG_CANCEL_TOUCHINFO = 2;
    private final static int MSG_TOUCH_EXPIRED_TIME = 3;
    /**
     * All times are milliseconds measured from the system time base. A touch older than this is
     * not matched, and it is also the delay used for expiry messages.
     */
    private final static int MV_JOIN_EXPIRED_TIME = 1000;
    /**
     * The newer touch must come 50 to 500 ms after the stored one, both ends included: gaps of 50
     * and 500 pass, while 49 and 501 fail.
     */
    private final static int MV_JOINABLE_MIN_THRESHOLD = 50;
    private final static int MV_JOINABLE_MAX_THRESHOLD = 500;
    private MVUtil mMVUtil;
    /**
     * Armed by ACTION_DOWN; cleared when the gesture ends or strays too far, so only a clean swipe
     * reaches the ACTION_UP handling.
     */
    private boolean mMVTouchRecognizer = false;
    private int mMVFirstTouchInputX = 0;
    private int mMVFirstTouchInputY = 0;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    /**
     * Touches still waiting for a partner. Only mHandler reads or changes this list.
     */
    private List<TouchInfo> mTouchInfoList = new ArrayList<TouchInfo>();
    /**
     * The display size sets both thresholds: a swipe must travel more than one fifth of the main
     * axis, and may drift at most one fifth of the cross axis.
     */
    public MVTouchMotion(MVUtil mvutil, int displayWidth, int displayHeight) {
        mMVUtil = mvutil;
        mDisplayWidth = displayWidth;
        mDisplayHeight = displayHeight;
    }
    /**
     * Result handed to requestMVJoinFromTouchMotion: id_1 is the earlier, stored touch, id_2 the
     * newer one, and direction is their shared direction.
     */
    public class RequestJoinInfo {
        private int mId_1;
        private int mId_2;
        private int mDirection;
        public RequestJoinInfo(int id_1, int id_2, int direction) {
            mId_1 = id_1;
            mId_2 = id_2;
            mDirection = direction;
        }
        public int getId_1() {
            return mId_1;
        }
        public int getId_2() {
            return mId_2;
        }
        public int getDirection() {
            return mDirection;
        }
    }
    /**
     * One recognized swipe, timed relative to the system time base and tagged with its source id
     * and direction.
     */
    private class TouchInfo {
        private int mId;
        private int mDirection;
        private long mTouchTime;
        public TouchInfo(int id, int direction, long touchtime) {
            mId = id;
            mDirection = direction;
            mTouchTime = touchtime;
        }
        public int getId() {
            return mId;
        }
        public int getDirection() {
            return mDirection;
        }
        public long getTouchTime() {
            return mTouchTime;
        }
    }
    /**
     * The gap is signed (request minus previous), so the order of the arguments matters. Example:
     * previous at 1200 and request at 1450 gives a gap of 250, which is joinable if the ids differ
     * and the directions match. Swapping the arguments gives -250, which fails the minimum check.
     */
    public boolean isMVJoinableTouchInfo(TouchInfo reqTouchInfo, TouchInfo prevTouchInfo) {
        if (reqTouchInfo.getId() == prevTouchInfo.getId()) return false;
        if (reqTouchInfo.getDirection() != prevTouchInfo.getDirection()) return false;
        if ((reqTouchInfo.getTouchTime() - prevTouchInfo.getTouchTime()) < MV_JOINABLE_MIN_THRESHOLD) {
            Log.i(TAG, "isMVJoinableTouchInfo reqTouchInfo(" + reqTouchInfo.getTouchTime() + ") - prevTouchInfo(" + prevTouchInfo.getTouchTime() + ") < MV_JOINABLE_MIN_THRESHOLD(" + MV_JOINABLE_MIN_THRESHOLD + ")");
            return false;
        }
        if ((reqTouchInfo.getTouchTime() - prevTouchInfo.getTouchTime()) > MV_JOINABLE_MAX_THRESHOLD) {
            Log.i(TAG, "isMVJoinableTouchInfo reqTouchInfo(" + reqTouchInfo.getTouchTime() + ") - prevTouchInfo(" + prevTouchInfo.getTouchTime() + ") > MV_JOINABLE_MAX_THRESHOLD(" + MV_JOINABLE_MAX_THRESHOLD + ")");
            return false;
        }
        Log.i(TAG, "isMVJoinableTouchInfo found MVJoinable TouchInfo (reqId : " + reqTouchInfo.getId() + ", prevId : " + prevTouchInfo.getId() + "), (reqDirection : " + reqTouchInfo.getDirection() + ", prevDirection : " + prevTouchInfo.getDirection() + "), (reqTouchTime : " + reqTouchInfo.getTouchTime() + ", prevTouchTime : " + prevTouchInfo.getTouchTime() + ")");
        return true;
    }
    /**
     * A Handler built without a Looper binds to the thread that creates this object. Its messages
     * run one at a time, so list changes never overlap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_MV_JOIN: {
                    TouchInfo touchInfo = (TouchInfo)(msg.obj);
                    Log.i(TAG, "MSG_REQUEST_MV_JOIN TouchInfo id : " + touchInfo.getId() + ", direction : " + touchInfo.getDirection() + ", touchtime : " + touchInfo.getTouchTime());
                    long systemtime = (SystemClock.elapsedRealtime() - mMVUtil.getSystemTimeBase());
                    // Example: a touch stamped 3000 and handled at 4200 is 1200 ms old, which is
                    // more than 1000, so it is dropped without being stored.
                    if ((systemtime - touchInfo.getTouchTime()) > MV_JOIN_EXPIRED_TIME) {
                        Log.i(TAG, "MSG_REQUEST_MV_JOIN TouchInfo was expired time, (systemTime : " + systemtime + " - touchTime : " + touchInfo.getTouchTime() + ") > EXPIRED_TIME : " + MV_JOIN_EXPIRED_TIME);
                        return;
                    }
                    // The first matching entry in list order wins. The loop returns straight after
                    // the removal, so the list is not iterated again after it changes. The new
                    // touch is not stored, because its pair has been used.
                    for (TouchInfo prevTouchInfo : mTouchInfoList) {
                        if (isMVJoinableTouchInfo(touchInfo, prevTouchInfo)) {
                            mMVUtil.requestMVJoinFromTouchMotion(new RequestJoinInfo(prevTouchInfo.getId(), touchInfo.getId(), touchInfo.getDirection()));
                            mTouchInfoList.remove(prevTouchInfo);
                            return;
                        }
                    }
                    // Only one expiry message is kept pending. If one already exists, it
                    // reschedules itself for the remaining entries when it fires.
                    mTouchInfoList.add(touchInfo);
                    if (hasMessages(MSG_TOUCH_EXPIRED_TIME)) {
                        Log.i(TAG, "MSG_REQUEST_MV_JOIN hasMessages(MSG_TOUCH_EXPIRED_TIME)");
                        return;
                    }
                    // Times the expiry 1000 ms after handling, which is at or after this touch's
                    // real expiry.
                    Message newMessage = this.obtainMessage(MSG_TOUCH_EXPIRED_TIME, touchInfo);
                    this.sendMessageDelayed(newMessage, MV_JOIN_EXPIRED_TIME);
                } break;
                case MSG_CANCEL_TOUCHINFO: {
                    Log.i(TAG, "MSG_CANCEL_TOUCHINFO");
                } break;
                case MSG_TOUCH_EXPIRED_TIME: {
                    Log.i(TAG, "MSG_TOUCH_EXPIRED_TIME");
                    // Entries are matched by id and touch time together. The break stops iteration
                    // right after the removal.
                    TouchInfo touchInfo = (TouchInfo)(msg.obj);
                    for (TouchInfo prevTouchInfo : mTouchInfoList) {
                        if ((prevTouchInfo.getId() == touchInfo.getId()) && (prevTouchInfo.getTouchTime() == touchInfo.getTouchTime())) {
                            Log.i(TAG, "MSG_TOUCH_EXPIRED_TIME remove TouchInfo id : " + prevTouchInfo.getId() + ", direction : " + prevTouchInfo.getDirection() + ", touchTime : " + prevTouchInfo.getTouchTime());
                            mTouchInfoList.remove(prevTouchInfo);
                            break;
                        }
                    }
                    // After the removal, the next expiry is scheduled for whichever remaining
                    // entry runs out soonest.
                    long systemtime = (SystemClock.elapsedRealtime() - mMVUtil.getSystemTimeBase());
                    if (mTouchInfoList.size() == 0) {
                        Log.i(TAG, "MSG_TOUCH_EXPIRED_TIME TouchInfoList is empty");
                        return;
                    } else if (mTouchInfoList.size() == 1) {
                        // Remaining life equals 1000 minus age. Example: now 5000 and entry at
                        // 4400 gives age 600 and delay 400. An already overdue entry gets a
                        // negative delay, clamped to 0 so it fires at once.
                        int msgDelayTime = MV_JOIN_EXPIRED_TIME - (int)(systemtime - mTouchInfoList.get(0).getTouchTime());
                        Log.i(TAG, "MSG_TOUCH_EXPIRED_TIME TouchInfoList has one instance, msgDelayTime : " + msgDelayTime);
                        if (msgDelayTime < 0) msgDelayTime = 0;
                        Message newMessage = this.obtainMessage(MSG_TOUCH_EXPIRED_TIME, mTouchInfoList.get(0));
                        this.sendMessageDelayed(newMessage, msgDelayTime);
                    } else {
                        // Finds the smallest remaining life, which belongs to the oldest entry.
                        // Example: entries at 4400 and 4700 with now at 5000 give delays of 400
                        // and 700, so the message carries the 4400 entry with a delay of 400.
                        int msgDelayTime = MV_JOIN_EXPIRED_TIME - (int)(systemtime - mTouchInfoList.get(0).getTouchTime());
                        TouchInfo msgTouchInfo = mTouchInfoList.get(0);
                        for (int i = 1; i < mTouchInfoList.size(); i++) {
                            if ((MV_JOIN_EXPIRED_TIME - (int)(systemtime - mTouchInfoList.get(i).getTouchTime())) < msgDelayTime) {
                                msgDelayTime = MV_JOIN_EXPIRED_TIME - (int)(systemtime - mTouchInfoList.get(i).getTouchTime());
                                msgTouchInfo = mTouchInfoList.get(i);
                            }
                        }
                        if (msgDelayTime < 0) msgDelayTime = 0;
                        Log.i(TAG, "MSG_TOUCH_EXPIRED_TIME TouchInfoList found nearest TouchInfo instance, msgDelayTime : " + msgDelayTime);
                        Message newMessage = this.obtainMessage(MSG_TOUCH_EXPIRED_TIME, msgTouchInfo);
                        this.sendMessageDelayed(newMessage, msgDelayTime);
                    }
                } break;
                default: {
                    Log.w(TAG, "handleMessage: unexpected code: " + msg.what);
                } break;
            }
        }
    };

    /**
     * Returns at once. Matching happens later on the handler's thread.
     */
    public void sendTouchInfo(int id, int direction, long touchtime) {
        TouchInfo touchInfo = new TouchInfo(id, direction, touchtime);
        Message msg = mHandler.obtainMessage(MSG_REQUEST_MV_JOIN, touchInfo);
        mHandler.sendMessage(msg);
    }
    /**
     * Gives the time since the system time base. A client also subtracts its clock delta to bring
     * its time onto the shared timeline. Example: elapsed 10000, base 4000 and delta 150 give 5850
     * on a client, or 6000 otherwise. It returns -1 when the base is 0, or when a client's delta
     * is 0, so a delta that really is zero also counts as not ready. It returns 0 when mMVUtil is
     * null.
     */
    public long getTouchTime() {
        long touchTime = 0;
        long systemTimeBase = 0;
        long systemClockDelta = 0;
        if (mMVUtil != null) {
            systemTimeBase = mMVUtil.getSystemTimeBase();
            if (SUtils.getInstance().isClient()) {
                systemClockDelta = mMVUtil.getSystemClockDelta();
            }
            if ((systemTimeBase == 0) ||
                (SUtils.getInstance().isClient() && (systemClockDelta == 0))) {
                Log.w(TAG, "getTouchEventTime, systemTimeBase or clientSystemClockDelta were not initialize");
                touchTime = -1;
            } else {
                if (SUtils.getInstance().isClient()) {
                    touchTime = (SystemClock.elapsedRealtime() - systemTimeBase) - systemClockDelta;
                } else {
                    touchTime = SystemClock.elapsedRealtime() - systemTimeBase;
                }
            }
        }
        return touchTime;
    }

    /**
     * Always returns true, so every event is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Starting point that the up and move checks measure against.
                mMVFirstTouchInputX = (int) event.getX();
                mMVFirstTouchInputY = (int) event.getY();
                if (mMVUtil != null) {
                    if (mMVUtil.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    }
                }
                mMVTouchRecognizer = true;
                break;
            case MotionEvent.ACTION_UP: {
                if (mMVTouchRecognizer) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    boolean result = false;
                    int direction = -1;
                    int touchLimitValue = 0;
                    // Landscape swipes are vertical, portrait swipes horizontal; direction is 0 or 1
                    if (mMVUtil != null && mMVUtil.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        // Example: with a height of 1080 the threshold is 216. A 300 px move
                        // downward (y grows) gives direction 0, and the same move upward gives 1.
                        // Exactly 216 fails, because the test is strict.
                        touchLimitValue = (y > mMVFirstTouchInputY)? y - mMVFirstTouchInputY : mMVFirstTouchInputY - y;
                        if (touchLimitValue > mDisplayHeight / 5) {
                            if (y > mMVFirstTouchInputY) {
                                result = true;
                                direction = 0;
                            } else {
                                result = true;
                                direction = 1;
                            }
                        } else {
                            Log.i(TAG, "ACTION_UP (LANDSCAPE_VIEW) limitation value : " + touchLimitValue + " < mDisplayHeight / 5 : " + mDisplayHeight / 5);
                        }
                    } else {
                        // A move to the right (x grows) gives direction 1 and a move to the left
                        // gives 0, so the numbering is reversed compared with the landscape case.
                        touchLimitValue = (x > mMVFirstTouchInputX)? x - mMVFirstTouchInputX : mMVFirstTouchInputX - x;
                        if (touchLimitValue > mDisplayWidth / 5) {
                            if (x > mMVFirstTouchInputX) {
                                result = true;
                                direction = 1;
                            } else {
                                result = true;
                                direction = 0;
                            }
                        } else {
                            Log.w(TAG, "ACTION_UP (PORTRAIT_VIEW) limitation value : " + touchLimitValue + " < mDisplayWidth / 5 : " + mDisplayWidth / 5);
                        }
                    }
                    if (result) {
                        long touchGestureTime = getTouchTime();
                        Log.i(TAG, "ACTION_UP touchGestureTime : " + touchGestureTime + ", touch limit value : " + touchLimitValue);
                        // -1 means the timing base is not ready yet, and the swipe is dropped.
                        if (touchGestureTime != -1) {
                            // A client sends direction and time through MVUtil without an id. Any
                            // other side feeds its own handler with id 0.
                            if (SUtils.getInstance().isClient() && (mMVUtil != null)) {
                                mMVUtil.sendTouchInfo(direction, touchGestureTime);
                            } else {
                                sendTouchInfo(0, direction, touchGestureTime);
                            }
                        }
                    }
                    // Disarmed after every up that was still armed, so each swipe needs a fresh
                    // down.
                    mMVTouchRecognizer = false;
                }
            } break;
            case MotionEvent.ACTION_MOVE: {
                if (mMVTouchRecognizer) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int touchLimitValue = 0;
                    // Cross-axis drift check: landscape limits horizontal drift to width/5 and
                    // portrait limits vertical drift to height/5. Going past the limit disarms the
                    // gesture, so the later up reports nothing.
                    if (mMVUtil != null && mMVUtil.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        touchLimitValue = (mMVFirstTouchInputX > x)? mMVFirstTouchInputX - x : x - mMVFirstTouchInputX;
                        if (touchLimitValue > mDisplayWidth / 5) {
                            mMVTouchRecognizer = false;
                            Log.i(TAG, "ACTION_MOVE (LANDSCAPE_VIEW) touch over limitation, limit : " + touchLimitValue);
                        }
                    } else {
                        touchLimitValue = (mMVFirstTouchInputY > y)? mMVFirstTouchInputY - y : y - mMVFirstTouchInputY;
                        if (touchLimitValue > mDisplayHeight / 5) {
                            mMVTouchRecognizer = false;
                            Log.i(TAG, "ACTION_MOVE (PORTRAIT_VIEW) touch over limitation, limit : " + touchLimitValue);
                        }
                    }
                }
            } break;
            // A cancel, or a second finger touching down, ends recognition, so multi-finger
            // gestures never count as swipes.
            case MotionEvent.ACTION_CANCEL:
                mMVTouchRecognizer = false;
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                mMVTouchRecognizer = false;
                break;
        }

        return true;
    }
}
