/*
 * A two-thumb horizontal range selector drawn on a canvas. Each thumb keeps a pixel position and a
 * value on a 0–100 scale. onMeasure fixes the pixel range, and on its first pass puts thumb 0 at
 * the left end with value 0 and thumb 1 at the right end with value 100. Touch handling moves the
 * grabbed thumb by the finger's horizontal delta and clamps it against the ends and the other
 * thumb. Each new position goes through setThumbPos, which converts it to a value and notifies
 * listeners. initMaxWidth caps the span between the thumbs.
 */
package com.galnolix.picsartvideoeditor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galnolix.picsartvideoeditor.R;
import com.galnolix.picsartvideoeditor.interfaces.OptiOnRangeSeekBarChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OptiCustomRangeSeekBar extends View {
    private final Paint mShadow = new Paint();
    private final Paint mLine = new Paint();
    private List<OptiBarThumb> mBarThumbs;
    private float mThumbWidth;
    /**
     * Widest allowed gap between the two thumb positions; stays 0 until initMaxWidth runs.
     */
    private float mMaxWidth;
    private float mThumbHeight;
    private float mPixelRangeMin;
    /**
     * Rightmost position a thumb may take, which is the view width minus one thumb width, so a
     * thumb here still fits inside the view.
     */
    private float mPixelRangeMax;
    private float mScaleRangeMax;
    private List<OptiOnRangeSeekBarChangeListener> mListeners;
    private int mViewWidth;
    private boolean mFirstRun;
    /**
     * Index of the thumb being dragged, set on ACTION_DOWN; -1 when the touch missed both thumbs.
     */
    private int currentThumb = 0;
    /**
     * Height of the shaded band, centred vertically on the thumb height.
     */
    private int mHeightTimeLine;
    public OptiCustomRangeSeekBar(@NonNull final Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        init();
    }

    public OptiCustomRangeSeekBar(@NonNull final Context mContext, AttributeSet attrs) {
        this(mContext, attrs, 0);
    }

    /**
     * Records the present gap as the maximum span and reports both current values through
     * onSeekStop without any touch, so it needs the thumbs already placed by the first measure.
     */
    public void initMaxWidth() {
        mMaxWidth = mBarThumbs.get(1).getPos() - mBarThumbs.get(0).getPos();
        onSeekStop(this, 0, mBarThumbs.get(0).getVal());
        onSeekStop(this, 1, mBarThumbs.get(1).getVal());
    }

    private void init() {
        mBarThumbs = OptiBarThumb.Companion.initThumbs(getResources());
        mThumbWidth = OptiBarThumb.Companion.getWidthBitmap(mBarThumbs);
        mThumbHeight = OptiBarThumb.Companion.getHeightBitmap(mBarThumbs);
        mScaleRangeMax = 100f;
        mHeightTimeLine = getContext().getResources().getDimensionPixelOffset(R.dimen._60sdp);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mFirstRun = true;

        final int shadowColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        mShadow.setAntiAlias(true);
        mShadow.setColor(shadowColor);
        mShadow.setAlpha(177); // 177/255 alpha

        final int lineColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        mLine.setAntiAlias(true);
        mLine.setColor(lineColor);
        mLine.setAlpha(200); // 200/255 alpha
    }

    /**
     * On measure view.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mViewWidth = resolveSizeAndState(getPaddingLeft() + getPaddingRight() +
                getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        final int mHeight =
                resolveSizeAndState(getPaddingBottom() + getPaddingTop() + (int) mThumbHeight,
                        heightMeasureSpec, 1);
        setMeasuredDimension(mViewWidth, mHeight);

        mPixelRangeMin = 0;
        // Example: a 450 px wide view with 50 px thumbs gives positions from 0 to 400.
        mPixelRangeMax = mViewWidth - mThumbWidth;

        // Thumbs are placed only once, so later re-measures keep the user's positions while the
        // pixel range above still updates; onCreate goes out for thumb 0 with value 0, and
        // listeners added after this never receive it.
        if (mFirstRun) {
            for (int i = 0; i < mBarThumbs.size(); i++) {
                OptiBarThumb th = mBarThumbs.get(i);

                th.setVal(mScaleRangeMax * i);
                th.setPos(mPixelRangeMax * i);
            }
            onCreate(this, currentThumb, getThumbValue(currentThumb));
            mFirstRun = false;
        }
    }

    @Override
    protected void onDraw(@NonNull final Canvas canvas) {
        super.onDraw(canvas);

        drawShadow(canvas);
        drawThumbs(canvas);
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        final float touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch inside a thumb's width starts a drag; returning false here declines
                // the rest of the gesture.
                currentThumb = getClosestThumb(touchX);

                if (currentThumb == -1) {
                    return false;
                }

                OptiBarThumb thDown = mBarThumbs.get(currentThumb);
                thDown.setLastTouchX(touchX);
                onSeekStart(this, currentThumb, thDown.getVal());
                return true;

            case MotionEvent.ACTION_UP:
                if (currentThumb == -1) {
                    return false;
                }
                OptiBarThumb thUp = mBarThumbs.get(currentThumb);
                onSeekStop(this, currentThumb, thUp.getVal());
                return true;
            case MotionEvent.ACTION_MOVE:
                final OptiBarThumb th = mBarThumbs.get(currentThumb);
                final OptiBarThumb otherTh = mBarThumbs.get(currentThumb == 0 ? 1 : 0);

                // The offset is measured from the stored last touch X, which advances only in the
                // unclamped branches, so while a thumb is held at a limit the offset keeps growing
                // from where it stopped.
                final float posInc = touchX - th.getLastTouchX();
                float newThumbPos = th.getPos() + posInc;
                if (currentThumb == 0) {
                    // Left thumb: its right edge may not pass the right thumb's position, so the
                    // bitmaps touch but never overlap; at the left end it stops at mPixelRangeMin
                    // and pulls the right thumb in if the span now exceeds mMaxWidth.
                    if ((newThumbPos + th.getWidthBitmap()) >= otherTh.getPos()) {
                        th.setPos(otherTh.getPos() - th.getWidthBitmap());
                    } else if (newThumbPos <= mPixelRangeMin) {
                        th.setPos(mPixelRangeMin);
                        // keep the right thumb within the max range
                        if (otherTh.getPos() - th.getPos() > mMaxWidth) {
                            otherTh.setPos(th.getPos() + mMaxWidth);
                            setThumbPos(1, otherTh.getPos());
                        }
                    } else {
                        // The right thumb moves first so the span stays at most mMaxWidth.
                        // Example: mMaxWidth 200, left at 100, right at 300, posInc -30 gives a
                        // span of 230, so the right thumb moves to 270.
                        if (otherTh.getPos() - (th.getPos() + posInc) > mMaxWidth) {
                            otherTh.setPos(th.getPos() + posInc + mMaxWidth);
                            setThumbPos(1, otherTh.getPos());
                        }
                        th.setPos(th.getPos() + posInc);
                        th.setLastTouchX(touchX);
                    }
                } else {
                    // Mirror of the left-thumb rules: stop one thumb width right of the left thumb
                    // or at mPixelRangeMax, and drag the left thumb along when the span would
                    // exceed mMaxWidth.
                    if (newThumbPos <= (otherTh.getPos() + otherTh.getWidthBitmap())) {
                        th.setPos(otherTh.getPos() + th.getWidthBitmap());
                    } else if (newThumbPos >= mPixelRangeMax) {
                        th.setPos(mPixelRangeMax);
                        // keep the left thumb within the max range
                        if (th.getPos() - otherTh.getPos() > mMaxWidth) {
                            otherTh.setPos(th.getPos() - mMaxWidth);
                            setThumbPos(0, otherTh.getPos());
                        }
                    } else {
                        if (th.getPos() + posInc - otherTh.getPos() > mMaxWidth) {
                            otherTh.setPos(th.getPos() + posInc - mMaxWidth);
                            setThumbPos(0, otherTh.getPos());
                        }
                        th.setPos(th.getPos() + posInc);
                        th.setLastTouchX(touchX);
                    }
                }

                // Recomputes the dragged thumb's value and fires onSeek for it; a dragged-along
                // thumb already got its own onSeek above.
                setThumbPos(currentThumb, th.getPos());
                invalidate();
                return true;
        }
        // Other actions, including ACTION_CANCEL, fall through here, so a cancelled drag sends no
        // onSeekStop.
        return false;
    }

    private void checkPositionThumb(@NonNull OptiBarThumb th, @NonNull OptiBarThumb otherTh, float posInc, boolean left_pin, float minTime) {
        if(left_pin && posInc < 0) {
            if (otherTh.getPos() - (th.getPos() + posInc) > mMaxWidth) {
                otherTh.setPos(th.getPos() + posInc + mMaxWidth);
                setThumbPos(1, otherTh.getPos());
            }
        } else if(!left_pin && posInc > 0) {

            if (otherTh.getPos() + posInc - th.getPos() > mMaxWidth) {
                th.setPos(otherTh.getPos() + posInc - mMaxWidth);
                setThumbPos(0, th.getPos());
            }
        }
    }

    /**
     * Maps pixels to the 0–100 scale, then shifts by a share of the thumb width. Example with
     * mPixelRangeMax 400 and mThumbWidth 50: position 200 gives scale 50 and a shift of 6.25. That
     * is 56.25 for the left thumb and 43.75 for the right. The right thumb at 400 gives exactly
     * 100.
     */
    private float pixelToScale(final int index, final float pixelValue) {
        final float scale = pixelValue * 100 / mPixelRangeMax;
        if (index == 0) {
            // left thumb
            final float scaleCompensation =
                    (mThumbWidth * scale / 100) * 100 / mPixelRangeMax;
            return scale + scaleCompensation;
        } else {
            // right thumb
            final float scaleCompensation =
                    ((100 - scale) * mThumbWidth / 100) * 100 / mPixelRangeMax;
            return scale - scaleCompensation;
        }
    }

    /**
     * With the same numbers, value 50 gives 200 minus 25, which is 175, for the left thumb, and
     * 200 plus 25, which is 225, for the right. This does not exactly undo pixelToScale: 56.25
     * maps back to 196.875, not 200.
     */
    private float scaleToPixel(final int index, final float scaleValue) {
        final float pixel = scaleValue * mPixelRangeMax / 100;
        if (index == 0) {
            // left thumb
            final float pixelCompensation = scaleValue * mThumbWidth / 100;
            return pixel - pixelCompensation;
        } else {
            // right thumb
            final float pixelCompensation = (100 - scaleValue) * mThumbWidth / 100;
            return pixel + pixelCompensation;
        }
    }

    private void calculateThumbValue(final int index) {
        // Every value recalculation is announced through onSeek, including one caused by dragging
        // the other thumb along.
        if ((index < mBarThumbs.size()) && (!mBarThumbs.isEmpty())) {
            final OptiBarThumb th = mBarThumbs.get(index);
            th.setVal(pixelToScale(index, th.getPos()));
            onSeek(this, index, th.getVal());
        }
    }

    private void calculateThumbPos(final int index) {
        if ((index < mBarThumbs.size()) && (!mBarThumbs.isEmpty())) {
            final OptiBarThumb th = mBarThumbs.get(index);
            th.setPos(scaleToPixel(index, th.getVal()));
        }
    }

    /**
     * Return Thumb value
     *
     * @param index the index {0 = min, 1 = max}
     * @return the thumb value
     */
    private float getThumbValue(int index) {
        return mBarThumbs.get(index).getVal();
    }

    /**
     * Set Thumb value
     *
     * @param index the index
     * @param value the new value
     */
    public void setThumbValue(int index, float value) {
        // Value first, then the position derived from it; unlike setThumbPos, no listener is told.
        mBarThumbs.get(index).setVal(value);
        calculateThumbPos(index);
        invalidate();
    }

    /**
     * set pos thumb in canvas
     *
     * @param index Thumb's index (0 or 1)
     * @param pos   new pos
     */
    private void setThumbPos(int index, float pos) {
        // Position first so calculateThumbValue reads the new one; this is the only path that
        // reaches onSeek.
        mBarThumbs.get(index).setPos(pos);
        calculateThumbValue(index);
        invalidate();
    }

    /**
     * get array index closes thumb
     *
     * @param coordinate x touch position
     * @return the closes thumb index or -1 if no near Thumb
     */
    private int getClosestThumb(float coordinate) {
        int closest = -1;
        if (!mBarThumbs.isEmpty()) {
            for (int i = 0; i < mBarThumbs.size(); i++) {
                final float tcoordinate = mBarThumbs.get(i).getPos() + mThumbWidth;
                // A hit needs the touch between a thumb's position and that plus the thumb width;
                // if both thumbs cover the point, the later one in the list wins because the loop
                // keeps overwriting.
                if ((coordinate) >= mBarThumbs.get(i).getPos() && (coordinate) <= tcoordinate) {
                    closest = mBarThumbs.get(i).getIndex();
                }
            }
        }

        return closest;
    }

    /**
     * Draw Shadow
     *
     * @param canvas canvas
     */
    private void drawShadow(@NonNull Canvas canvas) {
        if(!mBarThumbs.isEmpty()) {
            for (final OptiBarThumb th : mBarThumbs) {
                if (th.getIndex() == 0) {
                    if (th.getPos() > mPixelRangeMin) {
                        // Band from the left edge to the left thumb's centre, drawn only once that
                        // thumb has left the start. Example: thumb height 80 and band height 60
                        // put it from y 10 to y 70.
                        Rect mScreenRect = new Rect(
                                0, (int) (mThumbHeight - mHeightTimeLine) / 2,
                                (int) (th.getPos() + mThumbWidth / 2), (int) (mThumbHeight - mHeightTimeLine) / 2 + mHeightTimeLine);
                        canvas.drawRect(mScreenRect, mShadow);
                    }
                } else {
                    if (th.getPos() < mPixelRangeMax) {
                        // Band from the right thumb's centre to the full view width.
                        Rect mScreenRect = new Rect((int) (th.getPos() + mThumbWidth / 2), (int) (mThumbHeight - mHeightTimeLine) / 2,
                                mViewWidth, (int) (mThumbHeight - mHeightTimeLine) / 2 + mHeightTimeLine);
                        canvas.drawRect(mScreenRect, mShadow);
                    }
                }
            }
        }
    }

    /**
     * Draw thumb to canvas at correct pos.
     *
     * @param canvas canvas
     */
    private void drawThumbs(@NonNull final Canvas canvas) {
        if(!mBarThumbs.isEmpty()) {
            for (final OptiBarThumb th : mBarThumbs) {
                if (th.getIndex() == 0) {
                    // Padding shifts only the drawing, not the stored positions that hit-testing
                    // uses; a missing bitmap throws NullPointerException here.
                    canvas.drawBitmap(Objects.requireNonNull(th.getBitmap()), th.getPos() + getPaddingLeft(), getPaddingTop(), null);
                } else {
                    canvas.drawBitmap(Objects.requireNonNull(th.getBitmap()), th.getPos() - getPaddingRight(), getPaddingTop(), null);
                }
            }
        }
    }

    /**
     * Add the RangeSeekBar listener to listen seek bar's changing value
     *
     * @param listener listener
     */
    public void addOnRangeSeekBarListener(final OptiOnRangeSeekBarChangeListener listener) {
        // Created on first add; until then every dispatch method below returns at once.
        if(mListeners == null) {
            mListeners = new ArrayList<>();
        }
        this.mListeners.add(listener);
    }

    private void onCreate(final OptiCustomRangeSeekBar rangeSeekBar, final int index, final float value) {
        if (mListeners == null) {
            return;
        }
        for (final OptiOnRangeSeekBarChangeListener item : mListeners) {
            item.onCreate(rangeSeekBar, index, value);
        }
    }

    private void onSeek(final OptiCustomRangeSeekBar rangeSeekBar, final int index, final float value) {
        if (mListeners == null) {
            return;
        }
        for (final OptiOnRangeSeekBarChangeListener item : mListeners) {
            item.onSeek(rangeSeekBar, index, value);
        }
    }

    private void onSeekStart(final OptiCustomRangeSeekBar rangeSeekBar, final int index, final float value) {
        if (mListeners == null) {
            return;
        }
        for (final OptiOnRangeSeekBarChangeListener item : mListeners) {
            item.onSeekStart(rangeSeekBar, index, value);
        }
    }

    private void onSeekStop(final OptiCustomRangeSeekBar rangeSeekBar, final int index, final float value) {
        if(mListeners == null) {
            return;
        }
        for (final OptiOnRangeSeekBarChangeListener item : mListeners) {
            item.onSeekStop(rangeSeekBar, index, value);
        }
    }

    public List<OptiBarThumb> getThumbs() {
        // Returns the field itself, so changes a caller makes to the list change this view's
        // thumbs.
        return mBarThumbs;
    }

}
