package com.shinelw.colorarcprogressbar;

/**
 * Part of the stand-in for the forked ColorArcProgressBar (not served): told when the tier text of
 * the arc is tapped.
 */
public interface OnArcItemClickListener {
    void onClickTireText();
}
