/*
 * Render node queued with null state that, on the fixed-function path, turns off the normal array,
 * lighting and face culling enabled by StateEnabler for the ball mesh. On the GLES2 path it does
 * nothing.
 */
package com.bribenix.pool.ball;

import com.privalor.basket.CommandQueue;
import com.privalor.basket.RenderNode;
import com.privalor.basket.core.Game;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;

import javax.microedition.khronos.opengles.GL10;

public final class StateDisabler extends RenderNode {
    private RenderNode owner;

    public StateDisabler(RenderNode table) {
        owner = table;
    }

    @Override
    public final void tick(long elapsed) {}

    @Override
    public final void visit(Game context, CommandQueue queue) {
        queue.add(this, null);
    }

    @Override
    public final void drawFixed(GL1Context gl, Object state) {
        // Only these three are undone; the vertex and texcoord arrays and 2D texturing stay
        // enabled.
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_CULL_FACE);
    }

    @Override
    public final void draw(GL2Context gl, Object state) {}

    @Override
    public final void releaseState(Object state) {}
}
