/*
 * Double-buffers render commands between a logic thread that fills them and a render thread that
 * draws them. The logic thread, holding this object's lock, calls execute and then add. The render
 * thread calls swap, which waits until an execute has happened, exchanges the two buffers, and
 * then reads the set to draw through the getters.
 */
package com.privalor.basket;

import com.privalor.basket.core.RenderCommand;

public final class CommandQueue {

	/**
	 * Indicates that the queue is currently waiting for an execute
	 */
	private boolean busy = true;
	
	private RenderCommand[] commands = new RenderCommand[2048];
	
	private RenderCommand[] backCommands = new RenderCommand[2048];
	
	private Object[] args = new Object[2048];
	
	private Object[] backArgs = new Object[2048];
	
	private int count = 0;
	
	private int backCount = 0;
	
	public boolean paused = false;

	/**
	 * The front buffer holds the commands drawn after the last swap, so their state is released
	 * before the buffer is refilled.
	 */
	public final void execute() {
		busy = false;
		
		for (int i = 0; i < count; i++) {
			commands[i].releaseState(args[i]);
			commands[i] = null;
			args[i] = null;
		}
		
		count = 0;
	}
	
	/**
	 * Takes at most 2048 commands between two executes, the size of each buffer.
	 */
	public final void add(RenderCommand command, Object arg) {
		commands[count] = command;
		args[count] = arg;
		count++;
	}
	
	public final boolean swap() {
		synchronized (this) {
			while (busy) {
				try {
					wait();
				} catch (InterruptedException e) {}
				
				if (paused)
					return false;
			}
			
			busy = true;
			
			RenderCommand[] swapCommands = commands;
			commands = backCommands;
			backCommands = swapCommands;
			
			Object[] swapArgs = args;
			args = backArgs;
			backArgs = swapArgs;
			
			int swapCount = count;
			count = backCount;
			backCount = swapCount;
		}
		
		return true;
	}
	
	public final RenderCommand[] getCommands() {
		return backCommands;
	}

	public final int getCount() {
		return backCount;
	}

	public final Object[] getArgs() {
		return backArgs;
	}
}
