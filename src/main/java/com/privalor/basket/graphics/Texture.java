package com.privalor.basket.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privalor.basket.opengl.GLBase;
import com.privalor.basket.resource.ResourceManager;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture from a drawable, made through ResourceManager.getTexture. Its size is known at once;
 * the pixels are uploaded on the GL thread.
 */
public final class Texture {

	public final int resourceId;

	private final int width;

	private final int height;

	/**
	 * The GL name, 0 while not uploaded.
	 */
	private int id = 0;

	public Texture(int resourceId) {
		this.resourceId = resourceId;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(Util.activity.getResources(), resourceId, options);
		width = options.outWidth;
		height = options.outHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public boolean isLoaded() {
		return id != 0;
	}

	/**
	 * Uploads the drawable's pixels (premultiplied RGBA) with glTexImage2D.
	 */
	public void load(GLBase gl) {
		Resources res = Util.activity.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId, options);
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4)
				.order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);

		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		id = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		bitmap.recycle();
	}

	/**
	 * Forgets the GL name, after the context was lost.
	 */
	public void unload() {
		id = 0;
	}

	/**
	 * Binds this texture on the GL thread, uploading it first if needed.
	 */
	public void bind() {
		if (id == 0)
			load(ResourceManager.gl);
		ResourceManager.gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
	}
}
