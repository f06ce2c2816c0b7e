package com.privalor.basket.resource;

import com.privalor.basket.core.LoadCallback;
import com.privalor.basket.graphics.ShaderProgram;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.opengl.GLBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps every texture made, one per drawable id, and uploads them a few per frame while the game
 * loop loads; a texture made later is uploaded on its first bind.
 */
public final class ResourceManager {

	/**
	 * Uploads allowed per continueLoading call, so a large set spreads over frames.
	 */
	private static final int PER_FRAME = 4;

	/**
	 * The context of the current surface, used for the uploads.
	 */
	public static GLBase gl;

	/**
	 * Both collections hold the same textures. byId finds one by drawable id; the list keeps
	 * creation order for loading and reset.
	 */
	private static final HashMap<Integer, Texture> byId = new HashMap<Integer, Texture>();

	private static final ArrayList<Texture> textures = new ArrayList<Texture>();

	public static synchronized Texture getTexture(int resourceId) {
		Texture texture = byId.get(resourceId);
		if (texture == null) {
			texture = new Texture(resourceId);
			byId.put(resourceId, texture);
			textures.add(texture);
		}
		return texture;
	}

	/**
	 * The texture whose GL name is id, or null.
	 */
	public static synchronized Texture findTexture(int id) {
		for (Texture texture : textures) {
			if (texture.getId() == id)
				return texture;
		}
		return null;
	}

	public static synchronized void startLoading(GLBase gl, LoadCallback callback) {
		ResourceManager.gl = gl;
	}

	/**
	 * Uploads the next few textures; false once all are loaded.
	 */
	public static synchronized boolean continueLoading(GLBase gl, LoadCallback callback) {
		ResourceManager.gl = gl;
		int loaded = 0;
		int uploads = 0;
		// At most PER_FRAME uploads per call, however many are pending. The count includes the
		// textures just uploaded.
		for (Texture texture : textures) {
			if (!texture.isLoaded() && uploads < PER_FRAME) {
				texture.load(gl);
				uploads++;
			}
			if (texture.isLoaded())
				loaded++;
		}
		if (callback != null)
			callback.onProgress(loaded, textures.size());
		// With no textures, 0 < 0 is false, so loading ends at once.
		return loaded < textures.size();
	}

	/**
	 * The GL objects are lost: every texture and shader program is made again when next used.
	 */
	public static synchronized void reset() {
		// Only unloads. The objects stay in both collections for the next load.
		for (Texture texture : textures)
			texture.unload();
		ShaderProgram.resetAll();
	}

	/**
	 * Forgets the textures without unloading them, so a later getTexture makes a new one.
	 */
	public static synchronized void release() {
		byId.clear();
		textures.clear();
	}
}
