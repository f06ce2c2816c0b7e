package com.bribenix.pool.ball;

import com.privalor.basket.CommandQueue;
import com.privalor.basket.RenderNode;
import com.privalor.basket.core.Game;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;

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
        // Culls front faces with clockwise winding, which fits the vertex order built in
        // BallModel.
        gl.glEnable(2884); // GL_CULL_FACE
        gl.glCullFace(1028); // GL_FRONT
        gl.glFrontFace(2304); // GL_CW

        gl.glEnableClientState(32884); // GL_VERTEX_ARRAY
        gl.glEnable(3553); // GL_TEXTURE_2D
        gl.glEnableClientState(32888); // GL_TEXTURE_COORD_ARRAY
        gl.glEnable(2896); // GL_LIGHTING
        gl.glEnable(16384); // GL_LIGHT0

        // Half ambient plus full diffuse, so the unlit side keeps half brightness.
        gl.glLightf4(16384, 4608, 0.5f, 0.5f, 0.5f, 1); // GL_LIGHT0, GL_AMBIENT
        gl.glLightf4(16384, 4609, 1, 1, 1, 1); // GL_LIGHT0, GL_DIFFUSE

        gl.glEnableClientState(32885); // GL_NORMAL_ARRAY
        gl.glDisableClientState(32886); // GL_COLOR_ARRAY
        // Normals read the vertex buffer, because on a unit sphere each position is its own
        // normal.
        gl.glTexCoordPointer(2, 5126, 0, BallModel.texCoordBuffer); // GL_FLOAT
        gl.glNormalPointer(5126, 0, BallModel.vertexBuffer);
        gl.glVertexPointer(3, 5126, 0, BallModel.vertexBuffer);
    }

    @Override
    public final void draw(GL2Context gl, Object state) {}

    @Override
    public final void releaseState(Object state) {}
}
