/*
 * Draws a yellow, partly see-through circle or rectangle over the view and tags any motion event
 * that lands inside it by OR-ing PUNCH_EVENT_FLAG into the event's edge flags, so later handlers
 * of the same event can read that bit. onLayout must run first: it records the view's size,
 * derives the radius, captures the on-screen bounds and sets mInitialized, and until then hit
 * tests and drawing do nothing. onTouchEvent and onGenericMotionEvent test view-local coordinates
 * offset by the view's translation, while processGlobalCoordinatesTouch tests screen coordinates.
 * Any shape other than "circle", null included, is handled as a rectangle.
 */
package com.sec.android.app.mv.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sec.android.app.mv.player.R;

public class TwTouchPunchView extends View {
    public static final String CIRCLE_SHAPE = "circle";
    public static final String RECTANGLE_SHAPE = "rectangle";
    public static final String TAG = TwTouchPunchView.class.getSimpleName();
    public static final int PUNCH_EVENT_FLAG = 0x80;
    private String mShape = "";
    private boolean mShapeShow = false;
    private Paint mBrush = null;
    /**
     * Parent-relative bounds from the last layout; only its width and height are read, and the
     * position comes from the translation instead.
     */
    private final Rect mHitRect = new Rect();
    private float mRadius = 0;
    private boolean mInitialized = false;
    /**
     * Reused for each event and draw so no Rect is allocated per call.
     */
    private final Rect positionRect = new Rect();
    /**
     * On-screen bounds, used only by processGlobalCoordinatesTouch.
     */
    private final Rect mGlobalRect = new Rect();

    public TwTouchPunchView(Context context) {
        this(context, null);
    }

    public TwTouchPunchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwTouchPunchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray localTypedArray;

        // Get XML attributes: index 0 is the shape, index 1 whether the shape is drawn
        localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TwTouchPunchView, defStyle, 0);

        // getString returns null when the attribute is unset, which later takes the rectangle
        // path.
        mShape = localTypedArray.getString(0);
        mShapeShow = localTypedArray.getBoolean(1, false);

        localTypedArray.recycle();

        mBrush = new Paint();
        mBrush.setColor(Color.YELLOW);
        mBrush.setStyle(Paint.Style.FILL);
        // 140 of 255 keeps the fill partly see-through so the content under it stays visible.
        mBrush.setAlpha(140);
        mInitialized = false;
    }

    // Mark the touch event with the punch flag if the user touches inside the shape.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starting from the existing flags means the OR below keeps any bits already set.
        int touchedOutsideFlags = ev.getEdgeFlags();

        if (mInitialized) {
            if (mShape != null && mShape.equals(CIRCLE_SHAPE) == true) {
                // Centre is the translation plus half the size, with integer halving; e.g. a
                // 200x100 view at zero translation has centre (100,50) and radius 50, so a touch
                // at (130,50) is 30 away and gets flagged.
                double dist = Math.sqrt( Math.pow(ev.getX() - (this.getTranslationX()+(mHitRect.right-mHitRect.left)/2), 2) +
                                         Math.pow(ev.getY() - (this.getTranslationY()+(mHitRect.bottom-mHitRect.top)/2), 2) );
                if (dist < mRadius) {
                    // Punch event!
                    touchedOutsideFlags |= PUNCH_EVENT_FLAG;
                    ev.setEdgeFlags(touchedOutsideFlags);
                }
            } else {
                int left = (int) this.getTranslationX();
                int top = (int) this.getTranslationY();
                positionRect.set(left, top, (mHitRect.right-mHitRect.left)+left, (mHitRect.bottom-mHitRect.top)+top);
                if (positionRect.contains((int)ev.getX(), (int)ev.getY())) {
                    // Punch event!
                    touchedOutsideFlags |= PUNCH_EVENT_FLAG;
                    ev.setEdgeFlags(touchedOutsideFlags);
                }
            }
        }
        // Returning false leaves the event unconsumed; the flag written above stays on the same
        // event object for whoever handles it next.
        return false;
    }

    // Mark the generic motion event with the punch flag if the user touches inside the shape.
    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        int touchedOutsideFlags = ev.getEdgeFlags();

        if (mInitialized) {
            if (mShape != null && mShape.equals(CIRCLE_SHAPE) == true) {
                double dist = Math.sqrt( Math.pow(ev.getX() - (this.getTranslationX()+(mHitRect.right-mHitRect.left)/2), 2) +
                        Math.pow(ev.getY() - (this.getTranslationY()+(mHitRect.bottom-mHitRect.top)/2), 2) );
                if (dist < mRadius) {
                    // Punch event!
                    touchedOutsideFlags |= PUNCH_EVENT_FLAG;
                    ev.setEdgeFlags(touchedOutsideFlags);
                }
            } else {
                int left = (int) this.getTranslationX();
                int top = (int) this.getTranslationY();
                positionRect.set(left, top, (mHitRect.right-mHitRect.left)+left, (mHitRect.bottom-mHitRect.top)+top);
                if (positionRect.contains((int)ev.getX(), (int)ev.getY())) {
                    // Punch event!
                    touchedOutsideFlags |= PUNCH_EVENT_FLAG;
                    ev.setEdgeFlags(touchedOutsideFlags);
                }
            }
        }
        // Same result as onTouchEvent: the event is never consumed here, only tagged.
        return false;
    }

    // Same check as onTouchEvent, for an event given in screen coordinates.
    public void processGlobalCoordinatesTouch(MotionEvent ev) {
        int touchedOutsideFlags = ev.getEdgeFlags();
        if (mInitialized) {
            if (mShape != null && mShape.equals(CIRCLE_SHAPE) == true) {
                // Centre comes from the screen rectangle, so ev must hold screen coordinates, not
                // view-local ones.
                double dist = Math.sqrt( Math.pow(ev.getX() - (mGlobalRect.left+(mGlobalRect.right-mGlobalRect.left)/2), 2) +
                        Math.pow(ev.getY() - (mGlobalRect.top+(mGlobalRect.bottom-mGlobalRect.top)/2), 2) );
                if (dist < mRadius) {
                    // Punch event!
                    touchedOutsideFlags |= PUNCH_EVENT_FLAG;
                    ev.setEdgeFlags(touchedOutsideFlags);
                }
            } else {
                // Rectangle test uses the screen bounds directly, with coordinates truncated to
                // int.
                if (mGlobalRect.contains((int)ev.getX(), (int)ev.getY())) {
                    // Punch event!
                    touchedOutsideFlags |= PUNCH_EVENT_FLAG;
                    ev.setEdgeFlags(touchedOutsideFlags);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only when the show attribute was true, after the first layout has set the size and
        // radius.
        if (mInitialized && mBrush != null && mShapeShow) {
            if (mShape != null && mShape.equals(CIRCLE_SHAPE) == true) {
                canvas.drawCircle(((int) this.getTranslationX()+(mHitRect.right-mHitRect.left)/2), ((int) this.getTranslationY()+(mHitRect.bottom-mHitRect.top)/2), mRadius, mBrush);
            } else {
                int left = (int) this.getTranslationX();
                int top = (int) this.getTranslationY();
                positionRect.set(left, top, (mHitRect.right-mHitRect.left)+left, (mHitRect.bottom-mHitRect.top)+top);
                canvas.drawRect(positionRect, mBrush);
            }
        }
    }

    // Get hit rect when TwTouchPunchView's layout is changed.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputes on the first layout or whenever the bounds changed, so hit tests track
        // resizes.
        if(!mInitialized || changed == true) {
            mHitRect.set(left, top, right, bottom);

            // Radius is half the shorter side, so the circle fits inside the view; e.g. 200x100
            // gives 50.
            mRadius = ((mHitRect.right-mHitRect.left) > (mHitRect.bottom-mHitRect.top)) ? (mHitRect.bottom-mHitRect.top)/2f : (mHitRect.right-mHitRect.left)/2f;
            int [] location = new int[2];
            // Screen position can differ from the parent-relative left/top, so it is fetched
            // separately for the global test.
            getLocationOnScreen(location);
            mGlobalRect.set(location[0], location[1], location[0]+getWidth(), location[1]+getHeight());
            mInitialized = true;

            // Redraws so the shape reflects the new size and radius.
            invalidate();
        }
    }
}
