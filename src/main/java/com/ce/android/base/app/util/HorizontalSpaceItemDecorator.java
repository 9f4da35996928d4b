/*
 * Adds a fixed pixel gap to the left of every item except the first, so a horizontal list of three
 * items with 8px gets two 8px gaps and no space at its start.
 */
package com.ce.android.base.app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of a fixed number of pixels between the items of a horizontal list.
 */
public class HorizontalSpaceItemDecorator extends RecyclerView.ItemDecoration {
    private final int spaceInPx;

    public HorizontalSpaceItemDecorator(int spaceInPx) {
        this.spaceInPx = spaceInPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A view being removed can report NO_POSITION (-1), which also gets no offset.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = spaceInPx;
        }
    }
}
