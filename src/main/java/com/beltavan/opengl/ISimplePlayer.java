/*
 * Callbacks for playback start and integer player state codes.
 */
package com.beltavan.opengl;

public interface ISimplePlayer {

	public void onPlayStart();
	
	public void onReceiveState(int state);
}
