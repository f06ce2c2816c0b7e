package com.bribenix.pool;

import com.privalor.basket.graphics.Texture;

/**
 * A strip texture holding the characters of chars in equal cells, left to right.
 */
public final class NumberFont {
  final Texture texture;

  /**
   * A character's index in chars is its cell in the strip, and chars.length() is the number of
   * cells.
   */
  final String chars;

  public NumberFont(Texture strip, String chars) {
    this.texture = strip;
    this.chars = chars;
  }

  public NumberFont(Texture strip, String chars, byte style) {
    this(strip, chars);
  }
}
