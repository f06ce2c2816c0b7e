/*
 * Draws a ball as a textured, lit sphere on either a fixed-function or a GLES2 path. prepare fills
 * a BallSnapshot with the current matrix-stack top, translated to the ball's position and scaled
 * by its radius, plus the orientation and tint. drawFixed then draws a precomputed sphere mesh
 * with GL lighting, while draw renders a single square whose fragment shader reconstructs the
 * sphere per pixel. The mesh buffers and the shader program are static and built once in the
 * static initializer, so every instance shares them. The tint and alpha travel in the snapshot's
 * width, height, offsetX and offsetY fields.
 */
package com.bribenix.pool.ball;

import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.graphics.Shader;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.core.Game;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BallModel extends SpriteRenderer {
    private Texture texture;
    /**
     * Set first from a formula, then recomputed from the vertices actually written. With six
     * segments both give 37.
     */
    private static int ballVertexCount;
    public static ByteBuffer texCoordBuffer;
    public static ByteBuffer vertexBuffer;
    private static ByteBuffer indexBuffer;
    private static int ballIndexCount;
    /**
     * Four corners of the [-1,1] square in triangle-strip order, drawn by draw. The view matrix
     * scales this square to the ball's radius, and the vertex shader passes the corner coordinates
     * on as v_ballPosition.
     */
    private static ByteBuffer quadBuffer = Util.floatBuffer(new float[]{
        -1, -1, -1, 1, 1, -1, 1, 1,
    });
    private static BallShaderProgram shader;

    public float radius = 1;
    public float x = 0;
    public float y = 0;
    Quaternion orientation = new Quaternion();
    /**
     * Scratch objects reused on every draw so no allocation happens per frame.
     */
    private Quaternion tmpTransform = new Quaternion();
    private Matrix tmpMatrix = new Matrix();
    public float red = 1;
    public float green = 1;
    public float blue = 1;
    private float alpha = 1;

    public BallModel() {}

    public BallModel(Texture texture) {
        if (this.texture != texture) {
            this.texture = texture;
        }
    }

    public final Texture getTexture() {
        return texture;
    }

    @Override
    public final void drawFixed(GL1Context gl, Object state) {
        BallSnapshot snapshot = (BallSnapshot) state;

        // tmpTransform becomes a permuted copy of the orientation quaternion multiplied by the
        // orientation itself. Its b, c and d components then serve as the light direction.
        tmpTransform.a = snapshot.transform.d;
        tmpTransform.b = -snapshot.transform.c;
        tmpTransform.c = snapshot.transform.b;
        tmpTransform.d = snapshot.transform.a;
        tmpTransform.multiply(snapshot.transform);
        // Negates b, c and d of the snapshot quaternion in place, so running drawFixed twice on
        // one snapshot without a new prepare would flip them back.
        snapshot.transform.b = -snapshot.transform.b;
        snapshot.transform.c = -snapshot.transform.c;
        snapshot.transform.d = -snapshot.transform.d;

        snapshot.transform.toMatrix(tmpMatrix);
        snapshot.matrix.multiply(tmpMatrix);

        gl.glLoadMatrixf(snapshot.matrix.getValues());
        texture.bind();
        // A fourth component of 0 makes GL_LIGHT0 a directional light.
        gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_POSITION, tmpTransform.b, tmpTransform.c, tmpTransform.d, 0);
        gl.glColor4f(snapshot.width, snapshot.offsetX, snapshot.height, snapshot.offsetY);
        // Draws all 84 indices as one strip. This relies on StateEnabler having already pointed
        // the vertex, normal and texcoord arrays at the static buffers.
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, ballIndexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }

    static {
        // Builds a UV sphere: a bottom pole at y=-1, five rings, and a top pole at y=1. Each ring
        // holds seven vertices because the seam column is repeated so that u can run from 0 to 1.
        // The ring step is written as 30° rather than derived from segments, so it matches
        // 180/segments only while segments is 6. The MathUtil trig calls receive angles in
        // degrees.
        int segments = 6;
        float angle = 360.0f / segments;
        float com = 0.5f;
        ballVertexCount = 2 + (segments - 1) * (1 + segments);
        float[] vertexData = new float[ballVertexCount * 3];
        float[] texCoords = new float[ballVertexCount * 2];
        short[] indices = new short[(segments + 1) * 2 * segments];
        int vIndex = 0;
        int tIndex = 0;
        float[] sinn = new float[segments + 1];
        float[] coss = new float[segments + 1];
        int i;
        for (i = 0; i < segments; i++) {
            float degrees = i * angle;
            sinn[i] = MathUtil.sin(degrees);
            coss[i] = MathUtil.cos(degrees);
        }
        // The extra column copies column 0, closing the ring at the seam.
        sinn[segments] = sinn[0];
        coss[segments] = coss[0];
        for (i = 0; i <= segments; i++) {
            float cos;
            float sinr;
            int j;
            if (i == 0) {
                vertexData[vIndex++] = 0;
                vertexData[vIndex++] = -1;
                vertexData[vIndex++] = 0;

                texCoords[tIndex++] = com;
                texCoords[tIndex++] = 0;
            } else if (i == segments) {
                vertexData[vIndex++] = 0;
                vertexData[vIndex++] = 1;
                vertexData[vIndex++] = 0;

                texCoords[tIndex++] = com;
                texCoords[tIndex++] = 1;
            } else {
                // Ring i sits at height cos(180-30i) with ring radius sqrt(1-y²); for example, i=1
                // gives y≈-0.866 and radius 0.5. Positions lie on the unit sphere, so they also
                // work as normals.
                cos = -30.0f * i;
                cos = MathUtil.cos(180.0f + cos);
                sinr = MathUtil.sqrt(1.0f - cos * cos);
                for (j = 0; j <= segments; j++) {
                    vertexData[vIndex++] = sinr * -sinn[j];
                    vertexData[vIndex++] = cos;
                    vertexData[vIndex++] = sinr * -coss[j];

                    texCoords[tIndex++] = j * (1.0f / segments);
                    texCoords[tIndex++] = i * (1.0f / segments);
                }
            }
        }
        ballVertexCount = vIndex / 3;
        vIndex = 0;
        // Each of the six bands emits seven pairs of indices, one from its lower ring and one from
        // its upper ring. Band 0 repeats pole index 0 as the lower half of every pair, and band 5
        // uses the top pole, ballVertexCount-1=36. For band 2, for example, pt1=8 and pt2=15.
        for (i = 0; i < segments; i++) {
            short pt1 = (short) (i > 0 ? 1 + (segments + 1) * (i - 1) : 0);
            short pt2 = (short) (i + 1 < segments ? 1 + i * (segments + 1) : ballVertexCount - 1);
            for (int j = 0; j <= segments; j++) {
                indices[vIndex++] = (short) (i > 0 ? pt1 + j : 0);
                indices[vIndex++] = (short) (i + 1 < segments ? pt2 + j : ballVertexCount - 1);
            }
        }
        ballIndexCount = vIndex;
        texCoordBuffer = Util.floatBuffer(texCoords);
        vertexBuffer = Util.floatBuffer(vertexData);
        indexBuffer = Util.shortBuffer(indices);
        // Passes the square's xy straight through as the position on the ball's disc.
        Shader vs1 = new Shader("precision mediump float;"
        + "uniform mat4 u_vmatrix;"
        + "attribute vec4 a_Position;"
        + "varying vec2 v_ballPosition;"
        + "void main(){"
        + "\tgl_Position = u_vmatrix * a_Position;"
        + "\tv_ballPosition = a_Position.xy;"
        + "}");
        // Discards pixels with x²+y² above 0.9 and lifts the rest onto the unit sphere with
        // z=sqrt(1-r), lit as 0.3+0.7z. It then rotates that point by u_ballMatrix and maps it to
        // longitude/latitude texcoords: u comes from acos over 2π, mirrored by the sign of x and
        // shifted by 0.5, and v is acos(-y)/π.
        Shader fs1 = new Shader("precision mediump float;"
        + "uniform sampler2D u_texture;"
        + "uniform mat4 u_ballMatrix;"
        + "uniform vec4 u_Color;"
        + "varying vec2 v_ballPosition;"
        + "void main(){"
        + "\tfloat r = dot(v_ballPosition.xy, v_ballPosition.xy);"
        + "\tif (r > 0.9){"
        + "\t\tdiscard;"
        + "\t} else {"
        + "\t\tvec4 realP = vec4(v_ballPosition.x, v_ballPosition.y, sqrt(1.0 - r), 1.0);"
        + "\t\tfloat lightv = dot(realP.xyz, vec3(0.0, 0.0, 1.0)) * 0.7 + 0.3;"
        + "\t\trealP = u_ballMatrix * realP;"
        + "\t\tvec2 texcoord = vec2(acos(clamp(realP.z/ sqrt(max(1.0 - realP.y * realP.y, 0.0)), -1.0, 1.0)) / 6.283185307179586476925286766559"
        + "\t\t\t\t\t,acos(-realP.y) / 3.1415926535897932384626433832795);"
        + "\t\ttexcoord.x = texcoord.x * (1.0 - step(realP.x, 0.0)*2.0) + 0.5;"
        + "\t\tvec4 retColor = texture2D(u_texture, texcoord);"
        + "\t\tgl_FragColor = u_Color * vec4(lightv * retColor.xyz, retColor.w); "
        + "\t}"
        + "}");
        // a_Position is attribute index 0, which draw reads through getAttributeLocation(0).
        shader = new BallShaderProgram(vs1, fs1, new String[] { "a_Position" });
    }

    @Override
    protected final void ensureShaders(GL2Context gl) {
        if (!shader.isCompiled()) {
            shader.compile();
        }

        if (!shader.isLinked()) {
            shader.linkLocations(gl);
        }
    }

    @Override
    public final void draw(GL2Context gl, Object state) {
        ensureShaders(gl);
        // BallShaderProgram.linkLocations does work only while its handle is 0, so calling it
        // again after ensureShaders is harmless.
        shader.linkLocations(gl);
        shader.use(gl);
        shader.bindTexture(texture);
        BallSnapshot snapshot = (BallSnapshot) state;
        shader.setViewMatrix(snapshot.matrix);
        snapshot.transform.toMatrix(tmpMatrix);
        shader.setBallMatrix(tmpMatrix);
        shader.setColor(snapshot.width, snapshot.offsetX, snapshot.height, snapshot.offsetY);
        gl.glVertexAttribPointer(shader.getAttributeLocation(0), 2, GL10.GL_FLOAT, false, 0, quadBuffer);
        gl.glEnableVertexAttribArray(shader.getAttributeLocation(0));
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    protected final boolean prepare(Game context, Object state) {
        if (!isEnabled()) {
            return false;
        }
        BallSnapshot snapshot = (BallSnapshot) state;
        context.getMatrixStack().top().copyTo(snapshot.matrix);
        snapshot.matrix.translate(x, y);
        snapshot.matrix.scale(radius, radius);
        snapshot.transform.set(orientation);
        snapshot.width = red;
        snapshot.height = green;
        snapshot.offsetX = blue;
        snapshot.offsetY = alpha;
        return true;
    }

    @Override
    protected final Object createState() {
        return new BallSnapshot();
    }
}
