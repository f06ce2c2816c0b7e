/*
 * Draws one textured quad whose vertex buffer is rebuilt only when its size, scale or texture
 * change. The setters for those fields call commit, and prepare rewrites the four corners only
 * when syncVersion reports a change. Position, rotation and alpha are copied into the item on
 * every prepare, so their setters need no commit. prepare returns false, drawing nothing, while
 * the sprite is disabled or has no texture.
 */
package com.privalor.basket.sprite;

import com.privalor.basket.RenderItem;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.core.Game;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad centred on x, y: its size (the texture's unless set) times its scale, turned by
 * its rotation. A sprite without a texture draws nothing.
 */
public class Sprite extends SpriteRenderer {

	/**
	 * The whole texture, corner by corner in the order of the quad's vertices.
	 */
	private static final ByteBuffer TEX_COORDS = Util.floatBuffer(new float[] { 0, 0, 0, 1, 1, 0, 1, 1 });

	public float x = 0;
	public float y = 0;

	protected Texture texture;

	protected float width = 0;
	protected float height = 0;
	protected float scale = 1;
	protected float rotation = 0;
	protected float alpha = 1;

	/**
	 * The size starts at the texture's width and height; a null texture leaves it 0 by 0, and
	 * setTexture never resizes.
	 */
	public Sprite(Texture texture) {
		this.texture = texture;
		if (texture != null) {
			width = texture.getWidth();
			height = texture.getHeight();
		}
	}

	@Override
	protected boolean prepare(Game game, Object state) {
		if (!isEnabled() || texture == null)
			return false;
		RenderItem item = (RenderItem) state;
		// A null matrix marks a fresh item, so buffers and mode are set up once; 32 bytes hold
		// four x, y float pairs.
		if (item.matrix == null) {
			item.matrix = new Matrix();
			item.vertices = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
			item.texCoords = TEX_COORDS;
			item.mode = GL10.GL_TRIANGLE_STRIP;
			item.count = 4;
		}
		// The vertices change only with the size, scale or texture, which commit.
		if (syncVersion(item)) {
			// Half-extents: a 64 by 32 texture at scale 2 gives w 64 and h 32, so the corners sit
			// at ±64, ±32.
			float w = width * scale / 2;
			float h = height * scale / 2;
			// asFloatBuffer gives a new view at position 0 each time, so every put overwrites the
			// same eight floats.
			item.vertices.asFloatBuffer().put(new float[] { -w, -h, -w, h, w, -h, w, h });
		}
		// Translating before rotating turns the quad about x, y instead of about the parent's
		// origin.
		game.getMatrixStack().top().copyTo(item.matrix);
		item.matrix.translate(x, y);
		item.matrix.rotate(rotation);
		item.texture = texture;
		item.alpha = alpha;
		return true;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getCenterX() {
		return x;
	}

	public float getCenterY() {
		return y;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		commit();
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setWidth(float width) {
		this.width = width;
		commit();
	}

	public void setHeight(float height) {
		this.height = height;
		commit();
	}

	/**
	 * Half the width.
	 */
	public float getRadius() {
		// Ignores scale and height: a 40 by 20 sprite at scale 2 reports 20.
		return width / 2;
	}

	public void setScale(float scale) {
		this.scale = scale;
		commit();
	}

	/**
	 * No commit is needed, since the rotation goes into the matrix on every prepare and is not
	 * baked into the vertices.
	 */
	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * Visibility is the renderer's enabled flag, which prepare checks before drawing.
	 */
	public void setVisible(boolean visible) {
		setEnabled(visible);
	}

	public boolean isVisible() {
		return isEnabled();
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
		commit();
	}
}
