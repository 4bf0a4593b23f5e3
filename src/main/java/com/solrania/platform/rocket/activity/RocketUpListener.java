/*
 * Callbacks through which the rocket game reports its events to the hosting screen.
 */
package com.solrania.platform.rocket.activity;

public interface RocketUpListener
{
	void rocketUpFinish();
	
	void rocketUpAgainFinish();
	
	void gameInitFinish();
	
	void gameExit();
	
	void gameOver();
	
	void gameClear();
	
	void tipsFling();
	
	void updateDistance(int distance);

}
