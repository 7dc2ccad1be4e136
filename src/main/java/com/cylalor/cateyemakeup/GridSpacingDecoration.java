/*
 * Adds the same offset on all four sides of every RecyclerView item, so two neighbouring cells end
 * up twice that offset apart.
 */
package com.cylalor.cateyemakeup;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A small even gap, about 1 dp, around each grid cell. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int space;

	public GridSpacingDecoration(Context context) {
		// One dp in pixels, rounded, so a density of 1.5 gives 2.
		space = Math.round(context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(space, space, space, space);
	}
}
