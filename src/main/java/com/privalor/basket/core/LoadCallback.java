package com.privalor.basket.core;

/**
 * Told by ResourceManager, on the GL thread, how far the texture upload has come.
 */
public interface LoadCallback {
	void onProgress(int loaded, int total);
}
