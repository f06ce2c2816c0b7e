package com.bribenix.pool;

import com.privalor.basket.graphics.Texture;
import com.privalor.basket.resource.ResourceManager;

/**
 * Textures by drawable id.
 */
public final class Resources {
  /**
   * The Texture for a drawable; the ResourceManager keeps one per id.
   */
  public static Texture load(int id) {
    // The manager is asked on every call; a caller may keep the Texture it returns.
    return ResourceManager.getTexture(id);
  }
}
