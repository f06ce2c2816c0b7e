/*
 * A Sprite built from a texture; Ball.pocket, Ball.reset and Board.setPockets use this type.
 */
package com.bribenix.pool.ball;

import com.privalor.basket.graphics.Texture;
import com.privalor.basket.sprite.Sprite;

public final class TexturedQuad extends Sprite {

    public TexturedQuad(Texture texture) {
        super(texture);
    }
}
