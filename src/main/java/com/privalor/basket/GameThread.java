/*
 * Runs the game logic loop on its own thread until the loop's finished flag is set. An iteration
 * ticks only once more than 12 ms have passed, sleeps to stretch a tick to about 16 ms, then
 * blocks on pauseLock while paused.
 */
package com.privalor.basket;

import android.os.SystemClock;

final class GameThread implements Runnable {
	
	private GameLoop game;
	

	GameThread(final GameLoop game) {
		this.game = game;
	}
	
	@Override
	public final void run() {
		while (!game.finished) {

			long timeNow = SystemClock.uptimeMillis();
			
			long elapsedTime = timeNow - game.lastFrameTime;
			
			if(elapsedTime > 12)
			{
				game.lastFrameTime = timeNow;
				
				game.tick(elapsedTime);
				
				Thread.yield();
				
				long deltaTime = SystemClock.uptimeMillis() - timeNow;
				
				// A tick taking 5 ms sleeps 11 ms; one taking 16 ms or more does not sleep.
				if(deltaTime < 16) {
					try
					{
						Thread.sleep(16 - deltaTime);
					}
					catch(Exception e)
					{
						
					}
				}
			}
			
			synchronized (GameLoop.pauseLock) {
				while (GameLoop.paused) {
					try {
						GameLoop.pauseLock.wait();
					} catch (InterruptedException e) {}
					// The time spent paused is not passed on to the next tick.
					game.lastFrameTime = SystemClock.uptimeMillis();
				}
			}
		}
	}
	
}
