/*
 * Builds the pool game's menu screens as sprite layers on one scene and runs them as a small state
 * machine: main menu, mode select, level select, settings and records. handleTouch hit-tests only
 * the layer of the current state and hands the pointer to a SpriteButton through TouchManager, and
 * that button calls onClick with its level id. onClick either switches screens through
 * changeState, whose hide-then-show step is played out over two update calls, or sets up a pool
 * scene and shows it through the Main activity. Six records are loaded from and saved to
 * SharedPreferences, and recordScore picks one from the last mode and the selected slot.
 */
package com.bribenix.pool;

import android.content.SharedPreferences;

import com.bribenix.pool.ai.EightBallRules;
import com.bribenix.pool.ai.PoolRules;
import com.bribenix.pool.ai.PoolTable;
import com.bribenix.pool.ai.ShotPlanner2;
import com.privalor.basket.Pointer;
import com.privalor.basket.Scene;
import com.privalor.basket.SpriteLayer;
import com.privalor.basket.TouchManager;
import com.privalor.basket.audio.SoundSettings;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.touch.TouchListener;
import com.kyview.demo.R;

/*
 * Menu states: 0 main menu, 1 mode select, 2 level select, 3 settings, 4 high scores.
 * Button ids: 1-5 main menu entries, 10 back, 11 reset records, 101-108 game start.
 */
public final class GameMenuScene extends Scene implements Callback {
  
  // icon positions: first setting on/off, second setting on/off, then one per slot
  private static float[] soundIconPositions = {
    35, -49, 163, -49,
    35, 4, 163, 4,
    -72, 57, 35, 57, 163, 57
  };

  // touch areas of the settings screen as left, top, right, bottom
  private static float[] hotspotRects = {
    15, -64, 135, -27,
    143, -64, 238, -27,
    15, -11, 135, 26,
    143, -11, 238, 26,
    -91, 42, 6, 79,
    15, 42, 135, 79,
    143, 42, 238, 79
  };
  
  // per hotspot: action (0 and 1 switch a sound setting, 2 selects a slot) and its value
  private static int[] hotspotActions = {
    0, 1, 0, 0,
    1, 1, 1, 0,
    2, 0, 2, 1,
    2, 2
  };
  
  /**
   * Screen whose layer the next update call hides; -1 once it is hidden or when nothing needs
   * hiding.
   */
  private int fromState = -1;
  
  /**
   * Screen whose layer is shown on the update call after the hide step; -1 when no change is
   * pending.
   */
  private int toState = -1;
  
  private Main activity;
  
  /**
   * Current screen, or -1 while a change is in flight; with -1 the switch in handleTouch matches
   * no case, so touches are ignored.
   */
  public int state = -1;
  
  private int lastState = -1;
  
  boolean selfPlay = false;
  
  /**
   * 0 after starting on poolBoardA, 1 after poolBoardB, -1 after a rules game; recordScore uses it
   * as the record row and ignores scores while it is negative.
   */
  private int mode = 0;
  
  private SpriteLayer menuLayer;
  
  private SpriteButton[] menuButtons;
  
  private SpriteLayer modeLayer;
  
  private SpriteButton[] modeButtons;
  
  private SpriteButton backButton;
  
  /**
   * Takes the pointer when a main-menu touch lands in the small square checked in handleTouch, in
   * place of any button.
   */
  private TouchListener touchListener = new StartButtonListener(this);
  
  /**
   * Ranges 0 to 2 through the settings hotspots; it is passed as level to every game started here
   * and is the column of the record.
   */
  public int selectedSlot = 0;
  
  private SpriteLayer levelLayer;
  
  private SpriteButton[] levelButtons;

  private Sprite[] soundIcons;

  private SpriteLayer soundLayer;
  
  private SpriteLayer highScoreLayer;
  
  private SpriteButton resetButton;
  
  /**
   * Six records indexed mode * 3 + slot, mirrored in scoreDigits and in the Highscore preferences.
   */
  private int[] highScores = new int[6];
  
  private NumberText[] scoreDigits;
  
  public GameMenuScene(Main game){
    // Layers are added as background, menu, mode, level, settings, records, then the back button;
    // at most one screen layer is visible at a time.
    super(100);
    activity = game;
    Sprite background = new Sprite(Resources.load(R.drawable.menu_background));
    background.setScale(1);
    add(background);
    
    menuLayer = new SpriteLayer(6);
    add(menuLayer);

    Sprite titleGraphics = new Sprite(Resources.load(R.drawable.menu_title));
    
    titleGraphics.setPosition(0, -150);
    menuLayer.add(titleGraphics);
    
    menuButtons = new SpriteButton[5];
    
    int menuButtonGraphics[] = {
      R.drawable.btn_play,
      R.drawable.btn_versus,
      R.drawable.btn_settings,
      R.drawable.btn_records,
      R.drawable.btn_submit,
    };
    
    // x, y pairs in scene coordinates centred on the screen; button i reads entries 2i and 2i+1,
    // so the third button sits at (0, 55).
    float menuButtonPositions[] = {
      -326, 57, -142, 80, 0, 55, 142, 30, 286, 78
    };
    
    // Ids handed to onClick: 1 to 4 open states 1 to 4, and 5 submits the best record.
    int menuButtonLevels[] = {
      1,
      2,
      3,
      4,
      5
    };
    
    for (int i = 0; i < 5; i++){
      menuButtons[i] = new SpriteButton(Resources.load(menuButtonGraphics[i]));
      menuLayer.add(menuButtons[i]);
      menuButtons[i].level = menuButtonLevels[i];
      menuButtons[i].setPosition(menuButtonPositions[i * 2],
          menuButtonPositions[i * 2 + 1]);
      // Pressed menu buttons grow to 1.2 times their size, and because hitTest reads the current
      // size, their hit area grows too while they are held.
      menuButtons[i].selectedSizeScale = 1.2f;
      menuButtons[i].owner = this;
    }
    
    menuLayer.setVisible(false);
    
    modeLayer = new SpriteLayer(10);
    add(modeLayer);
    
    Sprite gameCountLabel = new Sprite(
        Resources.load(R.drawable.panel_modes));
    gameCountLabel.setScale(1);
    modeLayer.add(gameCountLabel);

    modeButtons = new SpriteButton[4];
    modeButtons[0] = new SpriteButton(Resources.load(R.drawable.btn_eight));
    modeButtons[1] = new SpriteButton(Resources.load(R.drawable.btn_nine));
    modeButtons[2] = new SpriteButton(Resources.load(R.drawable.btn_eight));
    modeButtons[3] = new SpriteButton(Resources.load(R.drawable.btn_nine));

    // The top row starts untimed games (103 on poolBoardA, 104 on poolBoardB), and the bottom row
    // at y 110 starts the timed 101 and 102.
    modeButtons[0].level = 103;
    modeButtons[1].level = 104;
    modeButtons[2].level = 101;
    modeButtons[3].level = 102;
    
    for (int i = 0; i < 4; i++) {
      modeButtons[i].selectedScale = 0.66f;
      modeButtons[i].owner = this;
      modeLayer.add(modeButtons[i]);
    }
    modeButtons[0].setPosition(-126, -30);
    modeButtons[1].setPosition(113, -30);
    modeButtons[2].setPosition(-126, 110);
    modeButtons[3].setPosition(113, 110);
    
    modeLayer.setVisible(false);
    
    levelLayer = new SpriteLayer(10);
    add(levelLayer);
    
    Sprite soloPlayerLabel = new Sprite(
        Resources.load(R.drawable.panel_versus));
    soloPlayerLabel.setScale(1);
    levelLayer.add(soloPlayerLabel);

    levelButtons = new SpriteButton[4];
    levelButtons[0] = new SpriteButton(Resources.load(R.drawable.btn_eight));
    levelButtons[1] = new SpriteButton(Resources.load(R.drawable.btn_nine));
    levelButtons[2] = new SpriteButton(Resources.load(R.drawable.btn_eight));
    levelButtons[3] = new SpriteButton(Resources.load(R.drawable.btn_nine));

    // 105 and 107 use EightBallRules, 106 and 108 PoolRules; the first pair takes its human count
    // from selfPlay, the second always has two.
    levelButtons[0].level = 105;
    levelButtons[1].level = 106;
    levelButtons[2].level = 107;
    levelButtons[3].level = 108;
    
    for (int i = 0; i < 4; i++) {
      levelButtons[i].selectedScale = 0.66f;
      levelButtons[i].owner = this;
      levelLayer.add(levelButtons[i]);
    }
    levelButtons[0].setPosition(-126, -25);
    levelButtons[1].setPosition(113, -25);
    levelButtons[2].setPosition(-126, 115);
    levelButtons[3].setPosition(113, 115);
    
    levelLayer.setVisible(false);
    
    soundLayer = new SpriteLayer(5);
    add(soundLayer);
    
    Sprite soundSettingLabel = new Sprite(Resources.load(R.drawable.panel_settings));
    soundLayer.add(soundSettingLabel);
    soundLayer.setVisible(false);

    
    // Three markers: index 0 shows the music setting, 1 the sound setting and 2 the selected slot;
    // updateSoundIcons places them.
    soundIcons = new Sprite[3];
    Texture markerTexture = Resources.load(R.drawable.settings_marker);
    for (int i = 0; i < 3; i++){
      soundIcons[i] = new Sprite(markerTexture);
      soundLayer.add(soundIcons[i]);
    }

    Sprite bgSoundIcon = new Sprite(Resources.load(R.drawable.panel_small));
    bgSoundIcon.setPosition(190, 180);
    soundLayer.add(bgSoundIcon);
    
    // Places the markers before the layer is first shown, from the current SoundSettings and slot
    // 0.
    updateSoundIcons();

    highScoreLayer = new SpriteLayer(10);
    add(highScoreLayer);
    highScoreLayer.setVisible(false);

    Sprite highscoreLabel = new Sprite(Resources.load(R.drawable.panel_records));
    highScoreLayer.add(highscoreLabel);
    
    resetButton = new SpriteButton(Resources.load(R.drawable.btn_reset));
    resetButton.setPosition(222, -110);
    resetButton.owner = this;
    resetButton.level = 11;
    
    highScoreLayer.add(resetButton);

    Sprite highScorePanel = new Sprite(Resources.load(R.drawable.panel_small));
    highScorePanel.setPosition(190, 180);
    highScoreLayer.add(highScorePanel);
    
    scoreDigits = new NumberText[6];
    
    NumberFont highScoreFont = new NumberFont(Resources.load(R.drawable.record_digits), "0123456789", (byte)0);
    // Lays the six counters out in two rows of three, so index k = row * 3 + column matches
    // recordScore's mode * 3 + slot; k 4, for example, is row 1, column 1 at (88, 72).
    for (int i = 0, k = 0; i < 2; i++){
      float y = 15 + 57 * i;
      for (int j = 0; j < 3; j++, k++){
        NumberText text = new NumberText("", highScoreFont, 10);
        scoreDigits[k] = text;
        text.x =  -35 + 123 * j;
        text.y = y;
        text.anchor = 5;
        text.letterSpacing = -8;
        // Without zero padding, a record of 0 shows as one digit rather than ten zeros.
        text.disableZeroPadding();
        highScoreLayer.add(text);
      }
    }
    
    backButton = new SpriteButton(Resources.load(R.drawable.ic_lancher));
    add(backButton);
    backButton.level = 10;
    backButton.owner = this;
    backButton.setPosition(-325, 206);
    backButton.setVisible(false);
    // Doubles the half-extents that hitTest compares against, so the back button accepts touches
    // over twice its drawn width and height.
    backButton.hitScale = 2;
    
    // Called while state is still -1, so the first update skips the hide step and only shows the
    // main menu.
    changeState(0);
    // A record defaults to 0 when its key, HS0 to HS5, is absent.
    SharedPreferences pref = activity.getSharedPreferences("Highscore", 0);
    
    for (int i = 0; i < 6; i++) {
      highScores[i] = pref.getInt("HS" + i, 0);
      scoreDigits[i].setValue(highScores[i]);
    }
  }
  
  /**
   * Writes all six records under the keys the constructor reads; commit writes synchronously
   * before returning.
   */
  private void saveHighScores(){
    SharedPreferences.Editor editor = activity.getSharedPreferences(
        "Highscore", 0).edit();

    
    for (int i = 0; i < 6; i++) {
      editor.putInt("HS" + i, highScores[i]);
    }

    editor.commit();
  }
 
  @Override
  public void onSizeChanged(float width, float height) {
    // Stored for handleTouch, which uses them to move touch coordinates to the centred scene
    // space.
    this.width = width;
    this.height = height;
  }
  
  @Override
  public void onClick(int menuItem){
    // Ids come from SpriteButton.level on release; the screen changes requested here only become
    // visible through update.
    switch (menuItem) {
    case 1:
      changeState(1);
      break;
    case 2:
      // Going through this button clears selfPlay; StartButtonListener sets it instead. The level
      // buttons 105 and 106 use it to pick 1 or 0 human players.
      selfPlay = false;
      changeState(2);
      break;
    case 3:
      changeState(3);
      break;
    case 4:
      // Skips re-entering the records screen when it is already shown.
      if (state != 4)
        changeState(4);
      break;
    case 5: {
      // submit the best of all records and open the leaderboard afterwards
      int hs = highScores[0];
      // Takes the maximum, so records {0, 120, 80, 0, 300, 0} submit 300.
      for (int i = 1; i < 6; i++){
        if (hs < highScores[i])
          hs = highScores[i];
      }
      
      // The leaderboard flag is set after queuing, so the success callback reads it as true.
      ScoreSubmitter.instance.sendMessage(ScoreSubmitter.instance.obtainMessage(ScoreSubmitter.MSG_SUBMIT, hs, 0));
      ScoreSubmitter.instance.showLeaderboard = true;
    }
      break;
    case 10:
      if (state != 0) {
        changeState(0);
      }
      break;
    case 11:
      // Clears every record both on screen and in preferences.
      for (int i = 0; i < 6; i++) {
        highScores[i] = 0;
        scoreDigits[i].setValue(0);
      }
      saveHighScores();
      break;
    case 101:
      // Going back to the main menu before leaving means this scene shows its main screen once it
      // updates again.
      mode = 0;
      changeState(0);
      // 101 and 102 are the timed variants, while 103 and 104 set untimed.
      PoolTable.untimed = false;
      activity.poolBoardA.level = selectedSlot;
      activity.showScene(activity.poolBoardA);
      break;
    case 102:
      mode = 1;
      changeState(0);
      PoolTable.untimed = false;
      activity.poolBoardB.level = selectedSlot;
      activity.showScene(activity.poolBoardB);
      break;
    case 103:
      mode = 0;
      changeState(0);
      PoolTable.untimed = true;
      activity.poolBoardA.level = selectedSlot;
      activity.showScene(activity.poolBoardA);
      break;
    case 104:
      mode = 1;
      changeState(0);
      PoolTable.untimed = true;
      activity.poolBoardB.level = selectedSlot;
      activity.showScene(activity.poolBoardB);
      break;
    case 105:
    case 106:
      // A negative mode keeps these games out of the records, since recordScore returns false for
      // it.
      mode = -1;
      PoolTable.untimed = true;
      changeState(0);
      if (menuItem == 105) {
        EightBallRules rules = new EightBallRules();
        rules.level = selectedSlot;
        ShotPlanner2.humanPlayers = (selfPlay ? 0 : 1);
        activity.showScene(rules);
      } else {
        PoolRules rules = new PoolRules();
        rules.level = selectedSlot;
        ShotPlanner2.humanPlayers = (selfPlay ? 0 : 1);
        activity.showScene(rules);
      }
      break;
    case 107:
    case 108:
      mode = -1;
      PoolTable.untimed = true;
      changeState(0);
      if (menuItem == 107) {
        EightBallRules rules = new EightBallRules();
        rules.level = selectedSlot;
        ShotPlanner2.humanPlayers = 2;
        activity.showScene(rules);
      } else {
        PoolRules rules = new PoolRules();
        rules.level = selectedSlot;
        ShotPlanner2.humanPlayers = 2;
        activity.showScene(rules);
      }
      break;
    }
  }
  
  @Override
  public void update(long time){
    
    // Applies a change over two calls: the first hides the layer of fromState and returns, the
    // next copies toState into state and shows its layer. For example, changeState(3) from the
    // main menu hides menuLayer on one call and shows soundLayer with the back button on the next.
    // A call with nothing pending does nothing.
    if (fromState != -1) {
      switch (fromState) {
      case 0:
        menuLayer.setVisible(false);
        break;
      case 1:
        modeLayer.setVisible(false);
        backButton.setVisible(false);
        break;
      case 2:
        levelLayer.setVisible(false);
        backButton.setVisible(false);
        break;
      case 3:
        soundLayer.setVisible(false);
        backButton.setVisible(false);
        break;
      case 4:
        backButton.setVisible(false);
        highScoreLayer.setVisible(false);
        break;
      }

      fromState = -1;
      return;
    }
    
    if (toState != -1) {
      state = toState;
      toState = -1;
    } else
      return;
    
    switch (state) {
    case 0:
      menuLayer.setVisible(true);

      break;
    case 1:

      modeLayer.setVisible(true);
      backButton.setVisible(true);
      break;
    case 2:

      levelLayer.setVisible(true);
      backButton.setVisible(true);
      break;
    case 3:
      soundLayer.setVisible(true);
      backButton.setVisible(true);
      break;
    case 4:
      backButton.setVisible(true);
      highScoreLayer.setVisible(true);
      break;
    }
  }
  
  public void handleTouch(int pointer) {
    Pointer touch = TouchManager.getPointer(pointer);
    
    // Moves the origin to the screen centre to match the values given to setPosition; the first
    // hit in array order becomes the target.
    float x = touch.x - width / 2;
    float y = touch.y - height / 2;

    SpriteButton targetButton = null;
    
    switch (state) {
    
    case 0:
      for (int i = 0; i < menuButtons.length; i++){
        if (menuButtons[i].hitTest(x, y)) {
          targetButton = menuButtons[i];
          break;
        }
      }
      
      // Touches within 24 of (-229, -147) win over any button found above and hand the pointer to
      // touchListener instead.
      if (Math.abs(x + 229) < 24 && Math.abs(y + 147) < 24) {
        TouchManager.captureAt(pointer, touchListener, width / 2, height / 2);
        return;
      }
      break;
    case 1:

      // The back button is tested first, so it wins where it overlaps a mode button.
      if (backButton.hitTest(x, y)) {
        targetButton = backButton;
      } else {
      
        for (int i = 0; i < modeButtons.length; i++){
          if (modeButtons[i].hitTest(x, y)) {
            targetButton = modeButtons[i];
            break;
          }
        }
      }
      break;
    case 2:

      if (backButton.hitTest(x, y)) {
        targetButton = backButton;
      } else {
      
        for (int i = 0; i < levelButtons.length; i++){
          if (levelButtons[i].hitTest(x, y)) {
            targetButton = levelButtons[i];
            break;
          }
        }
      }
      break;
    case 3:
      if (backButton.hitTest(x, y)) {
        targetButton = backButton;
      } else {
        int hotspot;
        // Scans the seven rectangles with strict bounds; a point on an edge or outside all of them
        // leaves hotspot equal to the count, and nothing changes.
        for (hotspot = 0; hotspot < hotspotRects.length / 4; hotspot++){
          if (x > hotspotRects[hotspot * 4] &&
              x < hotspotRects[hotspot * 4 + 2] &&
              y > hotspotRects[hotspot * 4 + 1] &&
              y < hotspotRects[hotspot * 4 + 3])
            break;
        }
        
        if (hotspot != hotspotRects.length / 4) {
          // Hotspots act on touch-down, without capturing the pointer: 0 and 1 turn music on and
          // off, 2 and 3 turn sound on and off, and 4 to 6 select slots 0 to 2. A touch at (50,
          // 60) falls in hotspot 5 and selects slot 1.
          switch (hotspotActions[hotspot * 2]) {
          case 0:
            SoundSettings.setMusicOn(hotspotActions[hotspot * 2 + 1] != 0);
            break;
          case 1:
            SoundSettings.setSoundOn(hotspotActions[hotspot * 2 + 1] != 0);
            break;
          case 2:
            selectedSlot = hotspotActions[hotspot * 2 + 1];
            break;
          }
          // Moves the markers right away so they show the new setting.
          updateSoundIcons();
        }
      }
      break;
    case 4:
      if (backButton.hitTest(x, y)) {
        targetButton = backButton;
      } else if (resetButton.hitTest(x, y)) {
        targetButton = resetButton;
      }
      break;
    }
  
    if (targetButton != null) {
      TouchManager.captureAt(pointer, targetButton, width / 2, height / 2);
    }
  }

  /**
   * Puts each sound marker on its on or off spot from SoundSettings, then puts the slot marker at
   * entries 8 + 2 * slot. Slot 2 reads entries 12 and 13, which gives (163, 57). It expects
   * selectedSlot to be 0 to 2, the range the hotspots set.
   */
  public void updateSoundIcons(){
    if (SoundSettings.isMusicOn()) {
      soundIcons[0].setPosition(soundIconPositions[0],
          soundIconPositions[1]);
    } else {
      soundIcons[0].setPosition(soundIconPositions[2],
          soundIconPositions[3]);
    }

    if (SoundSettings.isSoundOn()) {
      soundIcons[1].setPosition(soundIconPositions[4],
          soundIconPositions[5]);
    } else {
      soundIcons[1].setPosition(soundIconPositions[6],
          soundIconPositions[7]);
    }
    
    soundIcons[2].setPosition(soundIconPositions[8 + selectedSlot * 2], soundIconPositions[8 + selectedSlot * 2 + 1]);
    
  }

  /**
   * Only records the change, which update then applies. state becomes -1 at once, so touches are
   * ignored until the new screen is shown, and fromState keeps the old screen so its layer gets
   * hidden.
   */
  public void changeState(int newState){
    fromState = state;
    lastState = fromState;
    toState = newState;
    state = -1;
  }

  /**
   * Records the new highscore.
   * @param score the player's score
   * @return <code>true</code> if the player makes a new highscore.
   */
  public boolean recordScore(int score) {
    
    // Games started from 105 to 108 set mode to -1 and never count.
    if (mode < 0)
      return false;
    
    // With mode 1 and slot 2, for example, the index is 5, the last counter in the second row.
    int hsIndex = mode * 3 + selectedSlot;
    
    
    // Indices outside the six slots fall back to record 0.
    if (hsIndex < 0 || hsIndex >= 6)
      hsIndex = 0;
    
    // A tie does not replace a record.
    if (score <= highScores[hsIndex])
      return false;
    
    highScores[hsIndex] = score;
    scoreDigits[hsIndex].setValue(score);
    // Each new record is saved at once.
    saveHighScores();
    return true;
  }

}
