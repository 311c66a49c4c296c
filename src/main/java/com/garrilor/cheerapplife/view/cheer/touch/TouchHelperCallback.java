/*
 * Adapts ItemTouchHelper gestures to a MoveSwipeListener and to view holders that implement
 * SelectableViewHolder. Long-press drags and swipes are both enabled, and the allowed directions
 * depend on the layout manager. Each drag step is reported as a move between two adapter
 * positions, and a swipe reports the swiped position. A holder hears onSelected when a gesture
 * starts and onCleared when ItemTouchHelper resets its view.
 */
package com.garrilor.cheerapplife.view.cheer.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class TouchHelperCallback extends ItemTouchHelper.Callback {

	private final MoveSwipeListener listener;

	public TouchHelperCallback(MoveSwipeListener listener) {
		this.listener = listener;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Grids allow dragging in all four directions and no swipe. Other layouts allow horizontal
		// drag and vertical swipe.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
		} else {
			return makeMovementFlags(ItemTouchHelper.START | ItemTouchHelper.END, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
		}
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// A drop onto a holder of a different view type is refused, so the listener is not told
		// and both items stay in place.
		if (viewHolder.getItemViewType() != target.getItemViewType()) {
			return false;
		}
		// The listener's boolean result is ignored. Returning true tells ItemTouchHelper the move
		// took place, so the listener has to move the item in its data during this call.
		listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
		listener.onSwiped(viewHolder.getAdapterPosition());
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// Fade the item out while it is swiped away
			final float alpha = 1f - Math.abs(dY) / viewHolder.itemView.getHeight();
			viewHolder.itemView.setAlpha(alpha);
			// Only the vertical offset is applied, which matches the UP and DOWN swipe flags of
			// non-grid layouts.
			viewHolder.itemView.setTranslationY(dY);
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Only the start of a drag or swipe notifies the holder; the end of the gesture is
		// reported through clearView.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if (viewHolder instanceof SelectableViewHolder) {
				((SelectableViewHolder) viewHolder).onSelected();
			}
		}

		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

		// super resets the translation, and the alpha lowered by onChildDraw during a swipe is
		// restored here so that a reused view does not stay faded.
		viewHolder.itemView.setAlpha(1.0f);

		if (viewHolder instanceof SelectableViewHolder) {
			((SelectableViewHolder) viewHolder).onCleared();
		}
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return true;
	}
}
