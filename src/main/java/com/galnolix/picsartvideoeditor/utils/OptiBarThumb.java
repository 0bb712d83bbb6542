/*
 * Holds one thumb's state for OptiCustomRangeSeekBar: its index, value and pixel position, the
 * last touch x, and the bitmap it is drawn with. Callers build thumbs only through
 * Companion.initThumbs, because the index, bitmap and bitmap size have no setters. initThumbs
 * decodes the image once and gives that same bitmap to both thumbs. That is why the Companion size
 * getters read thumb 0 and stand for the pair.
 */
package com.galnolix.picsartvideoeditor.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnolix.picsartvideoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One thumb of OptiCustomRangeSeekBar: its index (0 start, 1 end), value (0..100), pixel position
 * and bitmap.
 */
public class OptiBarThumb {
    private int index;
    private float val;
    private float pos;
    private Bitmap bitmap;
    private int widthBitmap;
    private int heightBitmap;
    /**
     * Written and read only by callers through the accessors below; nothing in this class uses it.
     */
    private float lastTouchX;

    public int getIndex() {
        return index;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public float getPos() {
        return pos;
    }

    public void setPos(float pos) {
        this.pos = pos;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidthBitmap() {
        return widthBitmap;
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public void setLastTouchX(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public static class Companion {

        /** Makes thumbs 0 and 1, each with the thumb image. */
        public static List<OptiBarThumb> initThumbs(Resources resources) {
            // The resource is decoded once, not once per thumb, so both thumbs hold the same
            // bitmap and always report the same width and height.
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.range_thumb);
            List<OptiBarThumb> thumbs = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                OptiBarThumb th = new OptiBarThumb();
                th.index = i;
                th.bitmap = bitmap;
                th.widthBitmap = bitmap.getWidth();
                th.heightBitmap = bitmap.getHeight();
                thumbs.add(th);
            }
            return thumbs;
        }

        /**
         * Reads thumb 0 alone, which is correct only because initThumbs gave both thumbs one
         * bitmap; an empty list throws IndexOutOfBoundsException.
         */
        public static int getWidthBitmap(List<OptiBarThumb> thumbs) {
            return thumbs.get(0).widthBitmap;
        }

        public static int getHeightBitmap(List<OptiBarThumb> thumbs) {
            return thumbs.get(0).heightBitmap;
        }
    }
}
