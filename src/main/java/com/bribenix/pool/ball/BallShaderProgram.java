/*
 * Wraps the GLES2 program used by BallModel.draw. linkLocations runs the base linking and then
 * caches the four uniform locations, and the setters write those uniforms through GlContext.gl20.
 * Because of this, the setters only have an effect after linking and while the program is in use.
 * useTexture starts as true.
 */
package com.bribenix.pool.ball;

import android.opengl.GLES20;

import com.privalor.basket.graphics.Shader;
import com.privalor.basket.graphics.ShaderProgram;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLBase;
import com.privalor.basket.opengl.GL2Context;
import com.privalor.basket.util.GlContext;

public final class BallShaderProgram extends ShaderProgram {
    private boolean useTexture = true;
    private int uTextureLocation;
    private int uVMatrixLocation;
    private int uBallMatrixLocation;
    private int uColorLocation;

    public BallShaderProgram(Shader vertexShader, Shader fragmentShader, String[] attributeNames) {
        super(vertexShader, fragmentShader, attributeNames);
    }

    public final void setColor(float red, float green, float blue, float alpha) {
        GlContext.gl20.glUniform4f(uColorLocation, red, green, blue, alpha);
    }

    /**
     * Binds the texture to unit 0 and points the u_texture sampler at that unit.
     */
    public final void bindTexture(Texture texture) {
        if (useTexture) {
            GlContext.gl20.glActiveTexture(GLES20.GL_TEXTURE0);
            texture.bind();
            GlContext.gl20.glUniform1i(uTextureLocation, 0);
        }
    }

    public final void setViewMatrix(Matrix matrix) {
        GlContext.gl20.glUniformMatrix4fv(uVMatrixLocation, 1, false, matrix.getValues());
    }

    @Override
    public final void linkLocations(GLBase gl) {
        // Acts only while handle is 0 and the context version is at least 131072.
        // glGetUniformLocation returns -1 for a name the program lacks, and GL ignores uniform
        // writes to -1.
        if (handle == 0 && gl.getVersion() >= 131072) {
            GL2Context glEs = (GL2Context) gl;
            super.linkLocations(gl);

            if (useTexture) {
                uTextureLocation = glEs.glGetUniformLocation(handle, "u_texture");
            }

            uVMatrixLocation = glEs.glGetUniformLocation(handle, "u_vmatrix");
            uBallMatrixLocation = glEs.glGetUniformLocation(handle, "u_ballMatrix");
            uColorLocation = glEs.glGetUniformLocation(handle, "u_Color");
        }
    }

    public final void setBallMatrix(Matrix matrix) {
        GlContext.gl20.glUniformMatrix4fv(uBallMatrixLocation, 1, false, matrix.getValues());
    }
}
