/*
 * Stretches a sprite into a line segment between two points.
 */
package com.bribenix.pool.scene;

import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.sprite.Sprite;

/**
 * A line sprite stretched between two points.
 */
final class AimLine extends Sprite {
	AimLine(Texture texture) {
		super(texture);
	}

	void setLine(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		// The centre is the midpoint and the width is the segment's length; for example, (0,0) to
		// (3,4) gives centre (1.5, 2) and width 5.
		setPosition((x1 + x2) / 2, (y1 + y2) / 2);
		setRotation(MathUtil.atan2(dy, dx));
		setWidth(MathUtil.sqrt(dx * dx + dy * dy));
	}
}
