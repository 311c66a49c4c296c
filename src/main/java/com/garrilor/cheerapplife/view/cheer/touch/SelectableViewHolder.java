/*
 * Lets a view holder react when a drag or swipe starts on it and when that gesture ends.
 */
package com.garrilor.cheerapplife.view.cheer.touch;

public interface SelectableViewHolder {
	
	void onSelected();
	
	void onCleared();
}
