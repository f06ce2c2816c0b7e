/*
 * Clips the sprites drawn between its two queue entries to a world-space rectangle using the GL
 * scissor test. prepare turns clipLeft, clipTop, width and height into window pixels through the
 * target scene's visible area, and both draw paths then enable scissoring on that rectangle. After
 * the base visit, visit queues this layer again with null state, which both draw methods read as
 * switching scissoring off.
 */
package com.bribenix.pool.ball;

import com.bribenix.pool.Main;
import com.privalor.basket.CommandQueue;
import com.privalor.basket.Scene;
import com.privalor.basket.SpriteLayer;
import com.privalor.basket.core.Game;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;

import javax.microedition.khronos.opengles.GL10;

public class ClipLayer extends SpriteLayer {
    public Scene target;
    public float clipLeft;
    public float clipTop;
    public float width;
    public float height;

    public ClipLayer(Scene target) {
        super(100);
        this.target = target;
    }

    @Override
    public final void drawFixed(GL1Context gl, Object state) {
        if (state == null) {
            gl.glDisable(GL10.GL_SCISSOR_TEST);
        } else {
            ScissorRect rect = (ScissorRect) state;
            gl.glScissor(rect.left, rect.top, rect.width, rect.height);
            gl.glEnable(GL10.GL_SCISSOR_TEST);
        }
    }

    @Override
    public final void draw(GL2Context gl, Object state) {
        if (state == null) {
            gl.glDisable(GL10.GL_SCISSOR_TEST);
        } else {
            ScissorRect rect = (ScissorRect) state;
            gl.glScissor(rect.left, rect.top, rect.width, rect.height);
            gl.glEnable(GL10.GL_SCISSOR_TEST);
        }
    }

    @Override
    public final boolean prepare(Game context, Object state) {
        if (target == null) {
            return false;
        }
        ScissorRect rect = (ScissorRect) state;
        // World-to-pixel scale; y is negative because world y points down and the scissor's rows
        // count up from the bottom of the camera view (clty).
        float sx = Main.screenWidth / target.width;
        float sy = -Main.screenHeight / target.height;
        float cltx = target.x - target.width / 2.0f;
        float clty = target.y + target.height / 2.0f;
        rect.left = (int)((clipLeft - cltx) * sx);
        rect.top = (int)((clipTop - clty) * sy);
        rect.width = (int)(sx * width);
        rect.height = (int)(sy * height);

        // Example with an 800×600 screen and a 20×15 target centred at 0,0: sx=40, sy=-40,
        // cltx=-10 and clty=7.5. Then clipLeft=-5 gives left=200, and clipTop=2.5 with height 5
        // gives top=200 and height=-200. The flip below turns that into top=0 and height=200.
        if (rect.width < 0) {
            rect.left = rect.left + rect.width;
            rect.width = -rect.width;
        }

        if (rect.height < 0) {
            rect.top = rect.top + rect.height;
            rect.height = -rect.height;
        }

        // Widens the rectangle by one pixel past the truncated edge, so width and height are
        // always at least 1.
        rect.width++;
        rect.height++;
        return true;
    }

    @Override
    public final void visit(Game context, CommandQueue queue) {
        super.visit(context, queue);
        queue.add(this, null);
    }

    @Override
    protected final Object createState() {
        return new ScissorRect();
    }
}
