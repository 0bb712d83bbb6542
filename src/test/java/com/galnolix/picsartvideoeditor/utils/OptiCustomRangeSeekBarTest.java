/*
 * Robolectric tests of OptiCustomRangeSeekBar measured at exactly 500 px wide. A listener writes
 * every callback into heard as "kind index value", so each test can check both the order of events
 * and their values. drag sends one down, move and up sequence, and thumbs are hit by pressing 5 px
 * inside their left edge. The tests cover where the first measure puts the thumbs, dragging, the
 * rule that thumbs never cross, and the maximum span that initMaxWidth records.
 */
package com.galnolix.picsartvideoeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galnolix.picsartvideoeditor.interfaces.OptiOnRangeSeekBarChangeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptiCustomRangeSeekBarTest {
    private final List<String> heard = new ArrayList<>();
    private OptiCustomRangeSeekBar bar;
    private float thumbWidth;

    @Before
    public void measureAtKnownWidth() {
        bar = new OptiCustomRangeSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.addOnRangeSeekBarListener(new OptiOnRangeSeekBarChangeListener() {
            public void onCreate(OptiCustomRangeSeekBar b, int index, float value) {
                heard.add("create " + index + " " + value);
            }

            public void onSeek(OptiCustomRangeSeekBar b, int index, float value) {
                heard.add("seek " + index + " " + value);
            }

            public void onSeekStart(OptiCustomRangeSeekBar b, int index, float value) {
                heard.add("start " + index + " " + value);
            }

            public void onSeekStop(OptiCustomRangeSeekBar b, int index, float value) {
                heard.add("stop " + index + " " + value);
            }
        });
        // The exact width pins the layout at 500 px, and the height is left unspecified.
        bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Both thumbs share one bitmap, so thumb 0's width serves for both; the end thumb's
        // rightmost position is 500 minus this width.
        thumbWidth = bar.getThumbs().get(0).getWidthBitmap();
    }

    private void drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The single move jumps the grabbed thumb by toX - fromX. For example, drag(5, 105) moves
        // thumb 0 from 0 to 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private float pos(int index) {
        return bar.getThumbs().get(index).getPos();
    }

    private float val(int index) {
        return bar.getThumbs().get(index).getVal();
    }

    @Test
    public void firstMeasurePlacesThumbsAtTheEndsAndIsHeard() {
        assertEquals(500, bar.getMeasuredWidth());
        assertEquals(0f, pos(0), 0f);
        assertEquals(500 - thumbWidth, pos(1), 0f);
        assertEquals(100f, val(1), 0f);
        assertEquals("[create 0 0.0]", heard.toString());
    }

    @Test
    public void draggingEachThumbMovesItAndIsHeard() {
        bar.initMaxWidth();
        // initMaxWidth reports a stop for each thumb at its current value, here 0 and 100, after
        // the create event heard at measure.
        assertEquals("[create 0 0.0, stop 0 0.0, stop 1 100.0]", heard.toString());
        heard.clear();
        drag(5, 105);
        assertEquals(100f, pos(0), 0.01f);
        float start = val(0);
        // 100 px out of the usable track gives a start value that the test bounds only to between
        // 20 and 25.
        assertTrue(start > 20 && start < 25);
        assertEquals("[start 0 0.0, seek 0 " + start + ", stop 0 " + start + "]", heard.toString());

        heard.clear();
        drag(pos(1) + 5, pos(1) - 95);
        assertEquals(400 - thumbWidth, pos(1), 0.01f);
        float end = val(1);
        assertTrue(end > 75 && end < 80);
        assertEquals("[start 1 100.0, seek 1 " + end + ", stop 1 " + end + "]", heard.toString());
    }

    @Test
    public void thumbsDoNotCross() {
        bar.initMaxWidth();
        drag(5, 495);
        // Thumb 0 dragged to the far end halts one thumb width short of thumb 1, and thumb 1
        // likewise halts one width after thumb 0.
        assertEquals(pos(1) - thumbWidth, pos(0), 0.01f);
        drag(pos(1) + 5, 0);
        assertEquals(pos(0) + thumbWidth, pos(1), 0.01f);
        assertTrue(val(0) < val(1));
    }

    @Test
    public void afterInitMaxWidthWideningPullsTheOtherThumb() {
        // Setting the end value to 60 before initMaxWidth makes the span recorded as the maximum
        // fall between 250 and 350 px.
        bar.setThumbValue(1, 60);
        bar.initMaxWidth();
        float maxWidth = pos(1) - pos(0);
        assertTrue(maxWidth > 250 && maxWidth < 350);

        // Moving thumb 1 right by 50 would widen the span past the maximum, so thumb 0 is pulled
        // along by 50 to 50. Then drag(55, 10) moves thumb 0 from 50 to 5 and pulls thumb 1 to 5 +
        // maxWidth.
        drag(pos(1) + 5, pos(1) + 55);
        assertEquals(50f, pos(0), 0.01f);
        assertEquals(50f + maxWidth, pos(1), 0.01f);

        drag(55, 10);
        assertEquals(5f, pos(0), 0.01f);
        assertEquals(5f + maxWidth, pos(1), 0.01f);
    }

    @Test
    public void draggingPastAnEdgeKeepsTheMaxWidth() {
        bar.setThumbValue(1, 60);
        bar.initMaxWidth();
        float maxWidth = pos(1) - pos(0);
        drag(pos(1) + 5, pos(1) + 25);
        // Thumb 0, sitting at 20, is dragged 55 px left and clamps at 0, leaving thumb 1 at
        // maxWidth. Thumb 1 dragged past 500 clamps at 500 - thumbWidth, and thumb 0 follows so
        // the span stays at maxWidth.
        drag(25, -30);
        assertEquals(0f, pos(0), 0.01f);
        assertEquals(maxWidth, pos(1), 0.01f);

        drag(pos(1) + 5, 560);
        assertEquals(500 - thumbWidth, pos(1), 0.01f);
        assertEquals(500 - thumbWidth - maxWidth, pos(0), 0.01f);
    }
}
