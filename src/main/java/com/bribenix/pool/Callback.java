package com.bribenix.pool;

/**
 * Receives the id of a pressed button (SpriteButton.level).
 */
public interface Callback {
  void onClick(int id);
}
