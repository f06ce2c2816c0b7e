package com.bribenix.pool;

import com.privalor.basket.RenderItem;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.core.Game;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a CharSequence with a NumberFont, one quad per character of the font; other characters
 * (spaces) take no room. anchor 1 to 9 places the text box on x, y as the keys of a phone pad
 * (5: centred); with anchor 0, y is its top and align places it on x (0 left, 1 centre, 2 right).
 */
public class TextSprite extends SpriteRenderer {
  public float x;

  public float y;

  public int anchor;

  public float letterSpacing;

  public int align;

  private final NumberFont font;

  private CharSequence text = "";

  public TextSprite(NumberFont font) {
    this.font = font;
  }

  public final void alignRight() {
    align = 2;
  }

  public final void setString(CharSequence string) {
    text = string;
  }

  @Override
  protected boolean prepare(Game game, Object state) {
    CharSequence s = text;
    String chars = font.chars;
    // This first pass counts the drawable characters so the buffers can be sized and an empty text
    // can skip drawing.
    int n = 0;
    for (int i = 0; i < s.length(); i++)
      if (chars.indexOf(s.charAt(i)) >= 0)
        n++;
    if (!isEnabled() || n == 0)
      return false;

    Texture t = font.texture;
    // Every cell has the same width; a 256-pixel strip holding 16 characters gives cells 16 wide.
    float cw = (float) t.getWidth() / chars.length();
    float ch = t.getHeight();
    // On the phone pad, anchors 1 to 3 are the top row and 1, 4 and 7 are the left column; with no
    // anchor, align picks the column.
    int col = anchor > 0 ? (anchor - 1) % 3 : align;
    int row = anchor > 0 ? (anchor - 1) / 3 : 0;
    // Column 0 puts the left edge on x, 1 the centre and 2 the right edge. Three characters 16
    // wide with spacing 2 make a box 52 wide, so centring gives x - 26.
    float left = x - (n * cw + (n - 1) * letterSpacing) * col / 2;
    // Row 0 puts the top on y, row 1 the middle and row 2 the bottom.
    float top = y - ch * row / 2;

    RenderItem item = (RenderItem) state;
    // Each character takes 48 bytes: six vertices of two 4-byte floats. The buffers only ever
    // grow, and count limits what is drawn.
    if (item.vertices == null || item.vertices.capacity() < n * 48) {
      item.vertices = ByteBuffer.allocateDirect(n * 48).order(ByteOrder.nativeOrder());
      item.texCoords = ByteBuffer.allocateDirect(n * 48).order(ByteOrder.nativeOrder());
    }
    // The float views start at position 0, so every frame writes over the buffers from the start.
    FloatBuffer v = item.vertices.asFloatBuffer();
    FloatBuffer uv = item.texCoords.asFloatBuffer();
    for (int i = 0; i < s.length(); i++) {
      int c = chars.indexOf(s.charAt(i));
      if (c < 0)
        continue;
      float u0 = (float) c / chars.length(), u1 = (float) (c + 1) / chars.length();
      // Two triangles per character, each cell ch high.
      v.put(new float[] { left, top, left + cw, top, left, top + ch, left + cw, top, left + cw, top + ch, left, top + ch });
      // Texture coordinates pick the character's cell across the full height of the strip.
      uv.put(new float[] { u0, 0, u1, 0, u0, 1, u1, 0, u1, 1, u0, 1 });
      left += cw + letterSpacing;
    }
    item.mode = GL10.GL_TRIANGLES;
    item.first = 0;
    item.count = n * 6;
    item.texture = t;
    if (item.matrix == null)
      item.matrix = new Matrix();
    // The current transform is copied at prepare time, so later changes to the stack do not move
    // this text.
    game.getMatrixStack().top().copyTo(item.matrix);
    return true;
  }
}
