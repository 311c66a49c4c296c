/*
 * Callback that receives list item drags and swipes as adapter positions from TouchHelperCallback.
 */
package com.garrilor.cheerapplife.view.cheer.touch;

public interface MoveSwipeListener {

	boolean onMove(int srcPosition, int targetPosition);
	
	void onSwiped(int position);
}
