/*
 * Draws a fixed pool of emitters with one shared texture. The constructor makes one Emitter per
 * slot. obtain hands out the first emitter that is not live, and free or reset return emitters to
 * the pool. createState builds one RenderItem per slot, all sharing a unit quad, and prepare fills
 * each item from its emitter every frame. A dead emitter gets a vertex count of zero, and both
 * draw paths skip such items, so only live emitters reach the parent's draw.
 */
package com.privalor.basket.particle;

import com.privalor.basket.RenderItem;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.core.Game;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A pool of emitters drawn with one texture, each live one as a quad of its own size and alpha.
 */
public final class StaticImageParticle extends SpriteRenderer {

	/**
	 * Unit quad from -1 to 1 in triangle-strip order; scaling by an emitter's width and height
	 * makes those half-extents, so a width of 10 spans 20 units.
	 */
	private static final ByteBuffer QUAD = Util.floatBuffer(new float[] { -1, -1, -1, 1, 1, -1, 1, 1 });

	private static final ByteBuffer TEX_COORDS = Util.floatBuffer(new float[] { 0, 0, 0, 1, 1, 0, 1, 1 });

	private final Emitter[] emitters;

	private final Texture texture;

	public StaticImageParticle(int capacity, Texture texture) {
		this.texture = texture;
		emitters = new Emitter[capacity];
		for (int i = 0; i < capacity; i++) {
			emitters[i] = new Emitter();
			// The stored slot lets a caller give the emitter back through free(index).
			emitters[i].index = i;
		}
	}

	/**
	 * A free emitter, now live with full alpha, or null when all are taken.
	 */
	public Emitter obtain() {
		// First-fit scan costing up to capacity steps; it returns null rather than growing the
		// pool, and keeps the previous user's position and size.
		for (Emitter e : emitters) {
			if (!e.live) {
				e.live = true;
				e.alpha = 1;
				return e;
			}
		}
		return null;
	}

	public void free(int index) {
		// An index outside 0..capacity-1 throws ArrayIndexOutOfBoundsException; freeing twice does
		// no harm.
		emitters[index].live = false;
	}

	public void reset() {
		for (Emitter e : emitters)
			e.live = false;
	}

	@Override
	protected Object createState() {
		RenderItem[] items = new RenderItem[emitters.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new RenderItem();
			items[i].matrix = new Matrix();
			items[i].vertices = QUAD;
			items[i].texCoords = TEX_COORDS;
			items[i].texture = texture;
			items[i].mode = GL10.GL_TRIANGLE_STRIP;
		}
		return items;
	}

	@Override
	protected boolean prepare(Game game, Object state) {
		if (!isEnabled())
			return false;
		RenderItem[] items = (RenderItem[]) state;
		for (int i = 0; i < emitters.length; i++) {
			Emitter e = emitters[i];
			// A count of 0 marks a dead slot for drawFixed and draw to skip; its matrix and alpha
			// stay stale but unused.
			items[i].count = e.live ? 4 : 0;
			if (e.live) {
				// Starting from a copy of the stack top places emitters in the parent's space;
				// translate then scale maps the quad to x±width, y±height.
				game.getMatrixStack().top().copyTo(items[i].matrix);
				items[i].matrix.translate(e.x, e.y);
				items[i].matrix.scale(e.width, e.height);
				items[i].alpha = e.alpha;
			}
		}
		return true;
	}

	@Override
	public void drawFixed(GL1Context gl, Object state) {
		// state is the whole array from createState, so each item goes to the parent's single-item
		// draw in turn.
		for (RenderItem item : (RenderItem[]) state) {
			if (item.count > 0)
				super.drawFixed(gl, item);
		}
	}

	@Override
	public void draw(GL2Context gl, Object state) {
		for (RenderItem item : (RenderItem[]) state) {
			if (item.count > 0)
				super.draw(gl, item);
		}
	}
}
