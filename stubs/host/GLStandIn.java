// Stand-in for the device's GL (GL10/GL11): records what a frame draws instead of drawing it.
package host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A GL10/GL11 that hands out texture names and records each glDrawArrays/glDrawElements: the bound
 * texture (0 when texturing is off), the bounding rectangle of the drawn vertices after the loaded
 * matrix, in pixels of the viewport (origin top left, y down), and the alpha of glColor4f. Every
 * other call does nothing and returns 0.
 */
public final class GLStandIn implements InvocationHandler {

	public static final class Draw {
		public int texture;
		public float left, top, right, bottom;
		public float alpha;
		/** The left texture coordinate of each quad drawn as triangles (a strip's cell). */
		public float[] cells;

		@Override
		public String toString() {
			return "texture " + texture + " [" + left + ", " + top + ", " + right + ", " + bottom + "] alpha " + alpha;
		}
	}

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, this);

	public final List<Draw> draws = new ArrayList<Draw>();

	/**
	 * How many textures were uploaded with glTexImage2D.
	 */
	public int uploads;

	private int nextTexture = 1;
	private int bound;
	private boolean textured;
	/**
	 * Only one matrix is kept: glMatrixMode, glPushMatrix and glPopMatrix fall to the default case
	 * and change nothing, whereas GL keeps separate modelview and projection stacks.
	 */
	private final float[] matrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	private Buffer vertices;
	private int vertexSize;
	private Buffer texCoords;
	private int texCoordSize;
	private float alpha = 1;
	private int width = 800, height = 480;

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] a) {
		switch (method.getName()) {
		case "glGenTextures":
			for (int i = 0; i < (Integer) a[0]; i++)
				((int[]) a[1])[(Integer) a[2] + i] = nextTexture++;
			break;
		case "glBindTexture":
			bound = (Integer) a[1];
			break;
		case "glTexImage2D":
			uploads++;
			break;
		case "glEnable":
		case "glDisable":
			if ((Integer) a[0] == GL10.GL_TEXTURE_2D)
				textured = method.getName().equals("glEnable");
			break;
		case "glLoadIdentity":
			System.arraycopy(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, 0, matrix, 0, 16);
			break;
		case "glLoadMatrixf":
			// In this stub the FloatBuffer form of glLoadMatrixf leaves the matrix unchanged; GL
			// loads the matrix from the buffer.
			if (a[0] instanceof float[])
				System.arraycopy((float[]) a[0], (Integer) a[1], matrix, 0, 16);
			break;
		case "glVertexPointer":
			vertexSize = (Integer) a[0];
			vertices = (Buffer) a[3];
			break;
		case "glTexCoordPointer":
			texCoordSize = (Integer) a[0];
			texCoords = (Buffer) a[3];
			break;
		case "glColor4f":
			alpha = (Float) a[3];
			break;
		case "glViewport":
			width = (Integer) a[2];
			height = (Integer) a[3];
			break;
		case "glDrawArrays": {
			int first = (Integer) a[1];
			int[] indices = new int[(Integer) a[2]];
			for (int i = 0; i < indices.length; i++)
				indices[i] = first + i;
			record(indices);
			if ((Integer) a[0] == GL10.GL_TRIANGLES && texCoords != null) {
				float[] cells = new float[indices.length / 6];
				for (int q = 0; q < cells.length; q++)
					cells[q] = coordinate(texCoords, (first + q * 6) * texCoordSize);
				draws.get(draws.size() - 1).cells = cells;
			}
			break;
		}
		case "glDrawElements":
			if (a[3] instanceof Buffer) {
				int[] indices = new int[(Integer) a[1]];
				for (int i = 0; i < indices.length; i++)
					indices[i] = index((Buffer) a[3], i);
				record(indices);
			}
			break;
		}
		Class<?> type = method.getReturnType();
		if (type == int.class)
			return 0;
		if (type == boolean.class)
			return false;
		if (type == float.class)
			return 0f;
		return null;
	}

	private static int index(Buffer b, int i) {
		// Indices are always read as unsigned 16-bit values and the type argument is ignored,
		// whereas GL reads GL_UNSIGNED_BYTE indices one byte each.
		if (b instanceof ShortBuffer)
			return ((ShortBuffer) b).get(i) & 0xffff;
		return ((ByteBuffer) b).getShort(i * 2) & 0xffff;
	}

	private float coordinate(int i) {
		return coordinate(vertices, i);
	}

	private static float coordinate(Buffer b, int i) {
		if (b instanceof FloatBuffer)
			return ((FloatBuffer) b).get(i);
		return ((ByteBuffer) b).getFloat(i * 4);
	}

	private void record(int[] indices) {
		Draw d = new Draw();
		d.texture = textured ? bound : 0;
		d.alpha = alpha;
		d.left = d.top = Float.MAX_VALUE;
		d.right = d.bottom = -Float.MAX_VALUE;
		for (int i : indices) {
			float x = coordinate(i * vertexSize);
			float y = coordinate(i * vertexSize + 1);
			float z = vertexSize > 2 ? coordinate(i * vertexSize + 2) : 0;
			float px = ((matrix[0] * x + matrix[4] * y + matrix[8] * z + matrix[12]) + 1) / 2 * width;
			float py = (1 - (matrix[1] * x + matrix[5] * y + matrix[9] * z + matrix[13])) / 2 * height;
			d.left = Math.min(d.left, px);
			d.right = Math.max(d.right, px);
			d.top = Math.min(d.top, py);
			d.bottom = Math.max(d.bottom, py);
		}
		draws.add(d);
	}
}
