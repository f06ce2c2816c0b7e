/*
 * Per-command drawing state read by SpriteRenderer: vertex and texture-coordinate buffers, draw
 * range, matrix, color and the version last synced.
 */
package com.privalor.basket;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.graphics.Texture;

import java.nio.ByteBuffer;

public final class RenderItem {

	public Matrix matrix;
	
	public int mode;
	
	public int first;
	
	public int count;

	public Texture texture;
	
	public float red = 1f;
	
	public float green = 1f;
	
	public float blue = 1f;
	
	public float alpha = 1f;
	
	public ByteBuffer vertices;
	
	public ByteBuffer texCoords;
	
	public int syncedVersion = -1;
}
