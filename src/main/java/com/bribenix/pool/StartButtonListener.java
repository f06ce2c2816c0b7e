package com.bribenix.pool;

import com.privalor.basket.Pointer;
import com.privalor.basket.TouchManager;
import com.privalor.basket.touch.TouchListener;

final class StartButtonListener implements TouchListener {

  private GameMenuScene scene;

  StartButtonListener(GameMenuScene scene){
    this.scene = scene;
  }
  
  @Override
  public void onRelease(int pointer) {
    Pointer touch = TouchManager.getPointer(pointer);
    
    float x = touch.x - touch.grabX;
    // Adding 143 moves y so the 46 high area accepted on release is centred on 0.
    float y = touch.y - touch.grabY + 143;
    
    // The game mode only starts when the pointer is released inside this area; it sets selfPlay for
    // the level buttons.
    if (Math.abs(x - 159) < 30 && Math.abs(y) < 23) {
      scene.selfPlay = true;
      scene.changeState(2);
    }
  }

  @Override
  public void onPress(int pointer, float x, float y) {
  }

  @Override
  public void onCancel(int pointer) {
  }

  @Override
  public void onMove(int pointer, float x, float y) {
  }

}
