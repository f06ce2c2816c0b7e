package com.privalor.basket.particle;

/**
 * One image of a StaticImageParticle: centred on x, y with half-extents width x height.
 */
public final class Emitter {

	public float x;
	public float y;
	public float width;
	public float height;
	public float alpha = 1;

	/**
	 * Its slot in the owner, for free(index).
	 */
	public int index;

	/**
	 * Set by obtain and cleared by free or reset; only live emitters draw.
	 */
	boolean live = false;
}
