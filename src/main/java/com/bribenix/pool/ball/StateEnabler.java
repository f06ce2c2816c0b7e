/*
 * Render node queued with null state that prepares fixed-function GL for BallModel.drawFixed. It
 * turns on front-face culling, texturing, GL_LIGHT0 with fixed ambient and diffuse levels, and
 * points the vertex, normal and texcoord arrays at the shared static ball buffers. It must be
 * drawn before any ball's drawFixed, because that call indexes these arrays. On the GLES2 path it
 * does nothing.
 */
package com.bribenix.pool.ball;

import com.privalor.basket.CommandQueue;
import com.privalor.basket.RenderNode;
import com.privalor.basket.core.Game;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;

import javax.microedition.khronos.opengles.GL10;

public final class StateEnabler extends RenderNode {
    private RenderNode owner;

    public StateEnabler(RenderNode table) {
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
        // Clockwise winding counts as front and front faces are culled, so the sphere's winding
        // decides which side is drawn.
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_FRONT);
        gl.glFrontFace(GL10.GL_CW);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_LIGHT0);

        // Ambient 0.5 and diffuse 1 are applied to light 0 on every draw.
        gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_AMBIENT, 0.5f, 0.5f, 0.5f, 1);
        gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, 1, 1, 1, 1);

        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        // With no colour array, the glColor4f call in drawFixed tints the whole ball.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, BallModel.texCoordBuffer);
        // The vertex buffer doubles as the normal array, because each sphere position is also its
        // unit normal.
        gl.glNormalPointer(GL10.GL_FLOAT, 0, BallModel.vertexBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, BallModel.vertexBuffer);
    }

    @Override
    public final void draw(GL2Context gl, Object state) {}

    @Override
    public final void releaseState(Object state) {}
}
