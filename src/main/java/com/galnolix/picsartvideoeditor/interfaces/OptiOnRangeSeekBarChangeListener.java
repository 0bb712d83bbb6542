package com.galnolix.picsartvideoeditor.interfaces;

import com.galnolix.picsartvideoeditor.utils.OptiCustomRangeSeekBar;

/**
 * Hears a range bar's thumbs: index 0 is the start thumb, 1 the end; value runs from 0 to 100.
 */
public interface OptiOnRangeSeekBarChangeListener {

    void onCreate(OptiCustomRangeSeekBar rangeSeekBar, int index, float value);

    void onSeek(OptiCustomRangeSeekBar rangeSeekBar, int index, float value);

    void onSeekStart(OptiCustomRangeSeekBar rangeSeekBar, int index, float value);

    void onSeekStop(OptiCustomRangeSeekBar rangeSeekBar, int index, float value);
}
