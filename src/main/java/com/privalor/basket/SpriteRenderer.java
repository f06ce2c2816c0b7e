/*
 * A RenderNode that draws a RenderItem's two-float vertices, either through the fixed-function GL1
 * path or through one of two shared GLSL programs on GL2. The textured program is used when both a
 * texture and texture coordinates are set, the flat-color one otherwise. Colors are multiplied by
 * alpha before drawing. A version counter lets subclasses tell when an item needs refreshing:
 * syncVersion marks the renderer dirty and reports whether the item is behind, and commit bumps
 * the version afterwards.
 */
package com.privalor.basket;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;
import com.privalor.basket.graphics.Shader;
import com.privalor.basket.graphics.ShaderProgram;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class SpriteRenderer extends RenderNode {

	/**
	 * When set, syncVersion reports true even for items already at the current version.
	 */
	public static boolean forceUpdate = false;
	
	/**
	 * draw passes vertices at attribute index 0 and texture coordinates at 1, the order of the
	 * names listed here.
	 */
	protected static ShaderProgram texturedProgram = new ShaderProgram(new Shader(
			"precision mediump float;" +

			"uniform mat4 u_vmatrix;" +
			
			"attribute vec4 a_Position;" + 
			"attribute vec2 a_texcoord;" + 
			"varying vec2 v_texcoord;" + 

			"void main(){" +
			"\tgl_Position = u_vmatrix * a_Position;" +
			"\tv_texcoord = a_texcoord;" +
			"}"), new Shader(
			"precision mediump float;" +

			"uniform sampler2D u_texture;" + 
			"uniform vec4 u_Color;" + 

			"varying vec2 v_texcoord;" + 

			"void main(){" + 
			"\tgl_FragColor = u_Color * texture2D(u_texture, v_texcoord);" + 
			"}"),
			
			            new String[] { "a_Position", "a_texcoord" }, true);
	
	private static ShaderProgram colorProgram = new ShaderProgram(new Shader(
			"precision mediump float;" +
	
			"uniform mat4 u_vmatrix;" +
			
			"attribute vec4 a_Position;" + 

			"void main(){" +
			"\tgl_Position = u_vmatrix * a_Position;" +
			"}"), new Shader(
			"precision mediump float;" + 

			"uniform vec4 u_Color;" + 

			"void main(){" + 
			"\tgl_FragColor = u_Color;" + 
			"}"),
			
			            new String[] { "a_Position" }, false);
	
	private boolean enabled = true;
	
	private int version = 0;
	
	private boolean dirty = false;
	
	/**
	 * Each queued command's state is a RenderItem, which drawFixed and draw cast their argument
	 * to.
	 */
	@Override
	protected Object createState() {
		return new RenderItem();
	}
		
	/**
	 * Compiles and links each program only when it is not already compiled or linked.
	 */
	protected void ensureShaders(GL2Context gl)
	{
		if(!texturedProgram.isCompiled())
			texturedProgram.compile();
		
		if(!texturedProgram.isLinked())
			texturedProgram.linkLocations(gl);
		
		if(!colorProgram.isCompiled())
			colorProgram.compile();
		
		if(!colorProgram.isLinked())
			colorProgram.linkLocations(gl);
	}
	
	@Override
	public void drawFixed(GL1Context gl, Object arg) {
		
		RenderItem item = (RenderItem)arg;
		
		if(item.matrix != null) {
			gl.glLoadMatrixf(item.matrix.getValues());
		} else {
			gl.glLoadMatrixf(Matrix.IDENTITY.getValues());
		}
		
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		
		// Texturing is turned on only when both texture and coordinates are set; otherwise it is
		// turned off so a previous textured draw does not carry over.
		if (item.texture != null && item.texCoords != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			
			item.texture.bind();
			gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, item.texCoords);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		}
		
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);

		// Example: red 1 with alpha 0.5 gives the color (0.5, g, b, 0.5) with green and blue
		// scaled the same way.
		gl.glColor4f(item.red * item.alpha, item.green * item.alpha, item.blue * item.alpha, item.alpha);
		 
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0, item.vertices);
		gl.glDrawArrays(item.mode, item.first, item.count);
	}
	
	@Override
	public void draw(GL2Context gl, Object arg) {
		
		RenderItem item = (RenderItem)arg;
		
		ensureShaders(gl);
		
		ShaderProgram shader;
		
		if (item.texture != null && item.texCoords != null) {
			shader = texturedProgram;
			
			shader.use(gl);
			gl.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, 0, item.texCoords);
			gl.glEnableVertexAttribArray(1);
			
			shader.setTexture(item.texture);
			
		} else {
			shader = colorProgram;	
			
			shader.use(gl);
			// Turns off attribute 1, which a previous textured draw may have left enabled.
			gl.glDisableVertexAttribArray(1);
		}
		
		if(item.matrix != null) {
			shader.setMatrix(item.matrix);
		} else {
			shader.setMatrix(Matrix.IDENTITY);
		}
		
		shader.setColor(item.red * item.alpha, item.green * item.alpha, item.blue * item.alpha, item.alpha);
		
		gl.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 0, item.vertices);
		gl.glEnableVertexAttribArray(0);
		
		gl.glDrawArrays(item.mode, item.first, item.count);
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public final boolean isEnabled()
	{
		return enabled;
	}
	
	public final boolean isActive()
	{
		return isEnabled();
	}
	
	/**
	 * Example: version 3 and item.syncedVersion 2 set the item to 3 and return true; a second call
	 * returns forceUpdate. Each call marks dirty, so the next commit raises version to 4 and the
	 * item is behind again.
	 */
	public final boolean syncVersion(RenderItem item)
	{
		dirty = true;
		
		if(version != item.syncedVersion) {
			item.syncedVersion = version;
			return true;
		} else {
			return forceUpdate;
		}
	}
	
	/**
	 * Increments version only if syncVersion was called since the last commit.
	 */
	public final void commit() {
		if (dirty) {
			version++;
			dirty = false;
		}
	}
}
