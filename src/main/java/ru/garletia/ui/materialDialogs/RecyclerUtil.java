/*
 * Tells whether a RecyclerView's content reaches past its visible area and so can be scrolled;
 * only linear and grid layout managers are handled, and any other layout manager throws.
 */
package ru.garletia.ui.materialDialogs;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerUtil {
	/**
	 * An adapter must already be set. With 10 items and the last visible at position 6, the result
	 * is true. With position 9 visible, it is true only if that last child's bottom lies below the
	 * height minus the bottom padding. With no visible item (-1), it is false.
	 */
	public static boolean canRecyclerViewScroll(View view) {
		RecyclerView rv = (RecyclerView) view;

		int scroll_offset;
		final RecyclerView.LayoutManager lm = rv.getLayoutManager();
		final int count = rv.getAdapter().getItemCount();
		if (lm instanceof LinearLayoutManager) {
			final LinearLayoutManager llm = (LinearLayoutManager) lm;
			scroll_offset = llm.findLastVisibleItemPosition();
		} else if (lm instanceof GridLayoutManager) {
			final GridLayoutManager glm = (GridLayoutManager) lm;
			scroll_offset = glm.findLastVisibleItemPosition();
		} else {
			throw new MaterialDialog.NotImplementedException("Material Dialogs currently only supports LinearLayoutManager and GridLayoutManager. Please report any new layout managers.");
		}

		return scroll_offset != -1 &&
				(scroll_offset != count - 1 ||
						rv.getChildAt(rv.getChildCount() - 1).getBottom() >
								rv.getHeight() - rv.getPaddingBottom());
	}

	public static boolean isRecyclerView(View view) {
		return view instanceof RecyclerView;
	}

}
