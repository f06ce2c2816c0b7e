/*
 * A sprite that works as a press-and-release button for one pointer at a time. Pressing selects it
 * and swaps in the selected scale and size, moving keeps it selected only while the pointer is
 * over it, and releasing over it calls owner.onClick with level. Cancelling or releasing the
 * tracked pointer restores the idle look.
 */
package com.bribenix.pool;

import com.privalor.basket.Pointer;
import com.privalor.basket.TouchManager;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.touch.TouchListener;

public final class SpriteButton extends Sprite implements TouchListener {
  
  public int level;
  
  public Callback owner;
  
  /**
   * The pointer that pressed this button, or -1 when none; other pointers are ignored.
   */
  private int pressedPointer = -1;
  
  private boolean selected = false;
  
  public float selectedSizeScale = 1;
  
  public float selectedScale = 1;
  
  private float idleSizeScale = 1;
  
  private float idleScale = 1;
  
  public float hitScale = 1;
  
  public SpriteButton(Texture texture) {
    super(texture);
  }
  
  /**
   * Size is recomputed from the texture each time, so selectedSizeScale 1.2 on a 100-pixel-wide
   * texture gives 120 while pressed and 100 again when idle.
   */
  private void setSelected(boolean select){
    if (select == selected)
      return;
    selected = select;
    if (selected) {
      setScale(selectedScale);
      setSize(texture.getWidth() * selectedSizeScale, texture.getHeight() * selectedSizeScale);
    } else {
      setScale(idleScale);
      setSize(texture.getWidth() * idleSizeScale,  texture.getHeight() * idleSizeScale);
    }
  }

  @Override
  public void onRelease(int pointer) {
    if(pressedPointer == pointer){
      Pointer p = TouchManager.getPointer(pointer);
      
      pressedPointer = -1;
      
      if (hitTest(p.x - p.grabX, p.y - p.grabY))
        owner.onClick(level);
      setSelected(false);
    }
  }

  @Override
  public void onPress(int pointer, float x, float y) {
    if (pressedPointer != -1) {
      // A second pointer pressing while one is held is released back to TouchManager.
      TouchManager.release(pointer);
    } else {
      pressedPointer = pointer;
      setSelected(true);
    }
  }
  
  /**
   * Checks whether the point lies inside the visible button, with its size scaled by hitScale.
   */
  public boolean hitTest(float x, float y){
    if(!isVisible())
      return false;
    x -= getX();
    y -= getY();
    
    return  (Math.abs(x) < getWidth() / 2 * hitScale && Math.abs(y) < getHeight() / 2 * hitScale);
  }

  @Override
  public void onCancel(int pointer) {
    if(pressedPointer == pointer){
      pressedPointer = -1;
      setSelected(false);
    }
  }

  @Override
  public void onMove(int pointer, float x, float y) {
    if(pressedPointer == pointer){
      if (hitTest(x, y)) {
        setSelected(true);
      } else {
        setSelected(false);
      }
    }
  }

  @Override
  public Texture getTexture() {
    return texture;
  }
}
