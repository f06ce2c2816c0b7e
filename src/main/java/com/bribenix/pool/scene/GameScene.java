/*
 * Builds and drives the in-game screen of a pool game. The constructor creates every overlay once:
 * the timer/score bar, the two-side mode bar, the table simulation with its aiming sprites, and
 * the pause, result, ready and go overlays. setLevel binds a Board to the TableSimulation and
 * picks which top bar shows. update runs each frame and steps the table only when no banner, pause
 * or bonus animation is up; it moves the aim sprites, score readout and result display from the
 * simulation's matchState. handleTouch hands each new touch to a button or to one of three touch
 * handlers, depending on which overlay is visible and on the match phase. The aim fields
 * (aimAngle, aimPower, aimOffsetX/Y) are shared by updateAim, fire and those handlers.
 */
package com.bribenix.pool.scene;

import android.os.Handler;

import com.bribenix.pool.Callback;
import com.bribenix.pool.Main;
import com.bribenix.pool.NumberFont;
import com.bribenix.pool.NumberText;
import com.bribenix.pool.R;
import com.bribenix.pool.Resources;
import com.bribenix.pool.ScoreSubmitter;
import com.bribenix.pool.SpriteButton;
import com.bribenix.pool.ai.BasketRules;
import com.bribenix.pool.ai.PoolTable;
import com.bribenix.pool.ai.ShotPlanner2;
import com.bribenix.pool.ball.Ball;
import com.bribenix.pool.ball.BallModel;
import com.bribenix.pool.ball.Board;
import com.bribenix.pool.ball.StateDisabler;
import com.bribenix.pool.ball.StateEnabler;
import com.bribenix.pool.ball.TableSimulation;
import com.privalor.basket.Pointer;
import com.privalor.basket.RenderNode;
import com.privalor.basket.Scene;
import com.privalor.basket.SpriteLayer;
import com.privalor.basket.SpriteRenderer;
import com.privalor.basket.TouchManager;
import com.privalor.basket.audio.SoundPlayer;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.touch.TouchListener;

/**
 * The scene is the owner of every button it creates, and the level numbers given to those buttons
 * (1 to 6) match the onClick cases. Cases 7 and 11 have no button here and reach onClick through
 * pendingAction or other callers.
 */
public final class GameScene extends Scene implements Callback {
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the scene. Result and
	 * turn-change tasks are posted through it, so they run after the current onClick or update
	 * call returns rather than inside it.
	 */
	private Handler handler = new Handler();

	/**
	 * Set only by pause and cleared only by resume. While it is true, update does not step the
	 * table, and touches can only hit the two pause-panel buttons.
	 */
	private boolean paused = false;
	/**
	 * The enabler and disabler are added to modePanel just before and just after the two ball
	 * panels, so they wrap those panels in the panel's node order.
	 */
	private RenderNode stateEnabler = new StateEnabler(this);
	private RenderNode stateDisabler = new StateDisabler(this);
	Main main;

	private SpriteLayer timerPanel;
	private NumberText minutesLabel;
	private NumberText secondsLabel;
	private NumberText scoreLabel;
	private SpriteLayer modePanel;
	private Sprite modeIconLeft;
	private Sprite modeIconRight;
	private Sprite leftToggle;
	private Sprite rightToggle;
	private Texture[] modeIcons;
	private SpriteLayer leftBallPanel;
	private SpriteLayer rightBallPanel;
	private SpriteButton pauseButton;

	private SpriteLayer gamePanel;
	public TableSimulation table;
	private CloseButton closeButton;
	private AimPointer aimMarker;
	private AimPointer aimPointer;
	private AimLine aimLine;
	private Sprite ballSprite;
	private Sprite validMark;
	private Sprite invalidMark;
	private Sprite aimCursor;
	public Sprite grabHandle;
	public Sprite grabIndicator;
	private Texture[] ballImages;
	private Sprite flyingBall;

	private SpriteLayer pausePanel;
	private SpriteButton[] pauseButtons;

	private SpriteLayer resultPanel;
	private Sprite resultTitle;
	private Sprite medalGold;
	private Sprite medalSilver;
	private Sprite medalBronze;
	private Sprite medalSpecial;
	private Sprite starBurst;
	private SpriteButton[] resultButtons;
	private Sprite readyBanner;
	private Sprite goBanner;
	private SpriteButton startButton;

	public GameScene(Main m) {
		super(20);

		this.main = m;

		Sprite bg = new Sprite(Resources.load(R.drawable.background));
		add(bg);

		// timer
		this.timerPanel = new SpriteLayer(5);
		add(this.timerPanel);

		// The '-' glyph lets the timer labels show "--" when the game is untimed.
		NumberFont timerFont = new NumberFont(
				Resources.load(R.drawable.timer_digits), "0123456789-");

		Sprite border = new Sprite(
				Resources.load(R.drawable.time_end));
		border.setPosition(184.0F, -208.0F);
		this.timerPanel.add(border);

		border = new Sprite(
				Resources.load(R.drawable.time_start));
		border.setPosition(-222.0F, -204.0F);
		this.timerPanel.add(border);

		// Both two-digit labels are filled in update from matchState.timeLeft, which is split into
		// whole minutes and the remaining seconds.
		this.minutesLabel = new NumberText("", timerFont, 2);
		this.minutesLabel.x = -190.0F;
		this.minutesLabel.y = -226.0F;
		this.timerPanel.add(this.minutesLabel);

		this.secondsLabel = new NumberText("", timerFont, 2);
		this.secondsLabel.x = -138.0F;
		this.secondsLabel.y = -226.0F;
		this.timerPanel.add(this.secondsLabel);

		// The six-digit score is right aligned at x 174, so it grows leftward. update rolls its
		// value toward scores[0] instead of jumping, and the flying bonus ball ends its flight at
		// this label's position.
		this.scoreLabel = new NumberText("", timerFont, 6);
		this.scoreLabel.alignRight();
		this.scoreLabel.align = 2;
		this.scoreLabel.x = 174.0F;
		this.scoreLabel.y = -226.0F;
		this.timerPanel.add(this.scoreLabel);

		// mode toggles
		this.modePanel = new SpriteLayer(12);
		add(this.modePanel);
		border = new Sprite(
				Resources.load(R.drawable.right_back_n));
		border.setPosition(169.0F, -208.0F);
		this.modePanel.add(border);

		border = new Sprite(
				Resources.load(R.drawable.left_back_b));
		border.setPosition(-222.0F, -208.0F);
		this.modePanel.add(border);

		// Index 0 is the left side icon, 1 the right side icon and 2 the ball icon. setLevel gives
		// a side its own icon when controllerOf is 0 for it, and the ball icon otherwise.
		this.modeIcons = new Texture[] {
				Resources.load(R.drawable.left_icon),
				Resources.load(R.drawable.right_icon),
				Resources.load(R.drawable.ball_icon) };
		this.modeIconLeft = new Sprite(modeIcons[0]);
		this.modeIconLeft.setPosition(-333.0F, -207.0F);
		this.modeIconRight = new Sprite(modeIcons[1]);
		this.modeIconRight.setPosition(280.0F, -207.0F);

		// The toggles sit exactly over the two back borders. update shows only the one for
		// matchState.currentPlayer and pulses its alpha.
		this.leftToggle = new Sprite(
				Resources.load(R.drawable.left_switch));
		this.leftToggle.setPosition(-222.0F, -208.0F);
		this.rightToggle = new Sprite(
				Resources.load(R.drawable.right_switch));
		this.rightToggle.setPosition(169.0F, -208.0F);

		this.modePanel.add(modeIconLeft);
		this.modePanel.add(modeIconRight);
		this.modePanel.add(this.leftToggle);
		this.modePanel.add(this.rightToggle);
		this.modePanel.add(this.stateEnabler);

		// balls for modes
		this.leftBallPanel = new SpriteLayer(20);
		this.leftBallPanel.offsetX = -300.0F;
		this.leftBallPanel.offsetY = -208.0F;
		this.modePanel.add(this.leftBallPanel);

		this.rightBallPanel = new SpriteLayer(20);
		this.rightBallPanel.offsetX = 246.0F;
		this.rightBallPanel.offsetY = -208.0F;
		this.modePanel.add(this.rightBallPanel);

		this.modePanel.add(this.stateDisabler);

		// game panel
		this.pauseButton = new SpriteButton(
				Resources.load(R.drawable.pause_button));
		this.pauseButton.setPosition(-27.0F, -212.0F);
		this.pauseButton.level = 1;
		this.pauseButton.owner = this;
		add(this.pauseButton);

		this.gamePanel = new SpriteLayer(20);
		add(this.gamePanel);

		// The table is drawn at offset (-27, 1) in a 669 by 369 area. Screen positions of balls
		// are computed throughout as offset plus ball position times scaleX or scaleY.
		this.table = new TableSimulation(this);
		this.table.offsetX = -27.0F;
		this.table.offsetY = 1.0F;
		this.table.width = 669.0F;
		this.table.height = 369.0F;
		this.gamePanel.add(this.table);

		this.closeButton = new CloseButton(
				Resources.load(R.drawable.close_button), this);
		this.closeButton.setPosition(335.5F, 10.5F);
		this.gamePanel.add(this.closeButton);

		// Both AimPointer nodes take the same rotation from updateAim, and update keeps their
		// lengths equal. The marker is drawn 5 and 7 units off the cue ball; aimPointer is the one
		// that captures aiming drags.
		this.aimMarker = new AimPointer(Resources.load(R.drawable.aim_marker),
				this);
		this.gamePanel.add(this.aimMarker);

		this.aimPointer = new AimPointer(Resources.load(R.drawable.aim_pointer),
				this);
		this.gamePanel.add(this.aimPointer);

		this.aimLine = new AimLine(Resources.load(R.drawable.ball_theory2));
		this.aimLine.setVisible(false);
		this.gamePanel.add(this.aimLine);

		this.ballSprite = new Sprite(
				Resources.load(R.drawable.ball_theory));
		this.ballSprite.setVisible(false);
		this.gamePanel.add(this.ballSprite);

		this.validMark = new Sprite(
				Resources.load(R.drawable.dot_yellow));
		this.validMark.setVisible(false);
		this.gamePanel.add(this.validMark);

		this.invalidMark = new Sprite(
				Resources.load(R.drawable.dot_red));
		this.invalidMark.setVisible(false);
		this.gamePanel.add(this.invalidMark);

		// The cursor is visible from the start. update places it at (-26.5 + 16·aimOffsetX, 214.5
		// + 16·aimOffsetY), so a spin offset of 1 moves it 16 units from its rest point.
		this.aimCursor = new Sprite(
				Resources.load(R.drawable.power_cursor));
		this.aimCursor.setVisible(true);
		this.gamePanel.add(this.aimCursor);

		this.grabHandle = new Sprite(
				Resources.load(R.drawable.power_handle));
		this.grabHandle.setVisible(false);
		this.gamePanel.add(this.grabHandle);

		this.grabIndicator = new Sprite(
				Resources.load(R.drawable.balance_ball));
		this.grabIndicator.setVisible(false);
		this.gamePanel.add(this.grabIndicator);

		// hole points
		this.ballImages = new Texture[] {
				Resources.load(R.drawable.force_10),
				Resources.load(R.drawable.force_20),
				Resources.load(R.drawable.force_30) };
		this.flyingBall = new Sprite(this.ballImages[0]);
		this.flyingBall.setVisible(false);
		// Added to the scene itself rather than to gamePanel, so it stays visible while gamePanel
		// is hidden.
		add(this.flyingBall);

		// pause
		this.pausePanel = new SpriteLayer(10);
		this.pausePanel.setVisible(false);
		add(this.pausePanel);

		border = new Sprite(
				Resources.load(R.drawable.pause_banner));
		border.setPosition(-26.0F, -52.0F);
		this.pausePanel.add(border);

		// Level 2 resumes play; level 3 posts ShowResultTask.
		this.pauseButtons = new SpriteButton[2];
		this.pauseButtons[0] = new SpriteButton(
				Resources.load(R.drawable.play_button));
		this.pauseButtons[0].level = 2;
		this.pauseButtons[0].setPosition(-32.0F, 40.0F);

		this.pauseButtons[1] = new SpriteButton(Resources.load(com.kyview.demo.R.drawable.logo));
		this.pauseButtons[1].level = 3;
		this.pauseButtons[1].setPosition(-32.0F, 92.0F);
		for (int i = 0; i < pauseButtons.length; i++) {
			this.pauseButtons[i].owner = this;
			this.pauseButtons[i].selectedScale = 1.2F;
			this.pauseButtons[i].hitScale = 1.5F;
			this.pausePanel.add(this.pauseButtons[i]);
		}

		// result
		this.resultPanel = new SpriteLayer(12);
		this.resultPanel.setVisible(false);
		add(this.resultPanel);

		this.resultTitle = new Sprite(
				Resources.load(R.drawable.result_banner));
		resultTitle.setPosition(-32.0F, -75.0F);
		this.resultPanel.add(this.resultTitle);

		// All four medals share one position and start hidden. The result branch of update shows
		// at most one of them: gold or silver by controller, or bronze or special by winning side.
		this.medalGold = new Sprite(
				Resources.load(R.drawable.result_gold));
		this.medalGold.setPosition(-32.0F, -80.0F);
		this.resultPanel.add(medalGold);
		this.medalGold.setVisible(false);

		this.medalSilver = new Sprite(
				Resources.load(R.drawable.result_silver));
		this.medalSilver.setPosition(-32.0F, -80.0F);
		this.resultPanel.add(medalSilver);
		this.medalSilver.setVisible(false);
		
		this.medalBronze = new Sprite(
				Resources.load(R.drawable.result_bronze));
		this.medalBronze.setPosition(-32.0F, -80.0F);
		this.resultPanel.add(medalBronze);
		this.medalBronze.setVisible(false);
		
		this.medalSpecial = new Sprite(
				Resources.load(R.drawable.result_special));
		this.medalSpecial.setPosition(-32.0F, -80.0F);
		this.resultPanel.add(medalSpecial);
		this.medalSpecial.setVisible(false);
		

		// Shown only when recordScore reports a new record. update then grows its alpha from 0.25
		// to 1 while it shrinks from four times its texture size.
		this.starBurst = new Sprite(
				Resources.load(R.drawable.result_burst));
		this.starBurst.setPosition(198.0F, -90.0F);
		this.resultPanel.add(this.starBurst);

		// Level 4 replays the current board through main.showScene; level 5 returns to the menu.
		// Both hide the score submitter.
		this.resultButtons = new SpriteButton[2];
		this.resultButtons[0] = new SpriteButton(
				Resources.load(R.drawable.replay_button));
		this.resultButtons[0].level = 4;

		this.resultButtons[1] = new SpriteButton(Resources.load(com.kyview.demo.R.drawable.logo));
		this.resultButtons[1].level = 5;

		resultButtons[0].setPosition(-32.0F, 0.0F);
		resultButtons[1].setPosition(-32.0F, 52.0F);
		for (int i = 0; i < this.resultButtons.length; i++) {
			this.resultButtons[i].owner = this;
			this.resultButtons[i].selectedScale = 1.2F;
			this.resultButtons[i].hitScale = 1.5F;
			this.resultPanel.add(this.resultButtons[i]);
		}

		// handleTouch advances ready, then go, then the visible game panel, one touch per step.
		// update shows the ready banner on its first pass through introShown.
		this.readyBanner = new Sprite(
				Resources.load(R.drawable.ready_banner));
		this.readyBanner.setVisible(false);
		add(this.readyBanner);

		this.goBanner = new Sprite(
				Resources.load(R.drawable.go_banner));
		this.goBanner.setVisible(false);
		add(this.goBanner);

		// button - start
		this.startButton = new SpriteButton(Resources.load(R.drawable.go_button));
		this.startButton.level = 6;
		this.startButton.owner = this;
		this.startButton.selectedScale = 0.6F;
		this.startButton.hitScale = 1.3F;
		this.startButton.setPosition(332.0F, -212.0F);
		add(this.startButton);
	}

	/**
	 * Does nothing when not paused, so reset can call it unconditionally.
	 */
	private void resume() {
		if (this.paused) {
			this.paused = false;
			this.gamePanel.setVisible(true);
			this.pausePanel.setVisible(false);
		}

	}

	@Override
	public final void onSizeChanged(float width, float height) {
		// The stored size is what handleTouch subtracts halves of to turn pointer coordinates into
		// centre-origin scene coordinates.
		this.width = width;
		this.height = height;
		this.table.layoutTable();
	}

	@Override
	public final void onClick(int i) {
		switch (i) {
		case 1:
			this.pause();
			break;
		case 2:
			this.resume();
			break;
		case 3:
			// The result is shown through a posted task, so it runs after this click has finished.
			this.handler.post(new ShowResultTask(this));
			return;
		case 4:
			main.showScene(this.level);
			ScoreSubmitter.hide();
			break;
		case 5:
			ScoreSubmitter.hide();
			main.showMenu();
			return;
		case 6:
			this.gamePanel.setVisible(false);
			this.readyBanner.setVisible(true);
			break;
		case 7:
			ScoreSubmitter.submitScore(table.matchState.scores[0]);
			break;
		// The score goes into the high-score table only in timed play.
		case 11:
			if (!PoolTable.untimed) {
				main.highScores.recordScore(table.matchState.scores[0]);
			}
			main.showMenu();
			return;
		default:
			return;
		}

	}

	/**
	 * The offset is worked out in table scale and then scaled by the panel. For example, with
	 * table.scaleX 0.5 and panel.scaleX 1, a left-side ball sits at x 50 and a right-side ball at
	 * x -50. Each call adds a new model at the same x; nothing here removes them except reset.
	 */
	public final void addBall(int side, Ball ball) {
		SpriteLayer panel;
		float offsetX = 100.0F * table.scaleX;
		if (side == 0) {
			panel = this.leftBallPanel;
		} else {
			panel = this.rightBallPanel;
			offsetX = -offsetX;
		}
		offsetX *= panel.scaleX;
		BallModel model = new BallModel(ball.getTexture());
		model.radius = ball.radius * table.scaleX;
		model.x = offsetX;
		panel.add(model);
	}

	@Override
	public final void update(long elapsed) {
		// An inactive scene is frozen entirely: no animation, no table stepping and no queued
		// actions.
		if (!isActive())
			return;

		// The bonus-ball flight takes about 3000 ms. For the first 1000 ms t is clamped to 0, so
		// the ball stays at the table centre at scale 1.2. From 1000 to 2000 ms it slides to the
		// score label while shrinking; at 1500 ms, t = 500 gives halfway and scale 0.7. After that
		// it fades, with alpha (3000 − elapsed)/1000, and is hidden at 3000 ms. The table is not
		// stepped during any of this.
		if (this.flyingBall.isVisible()) {
			this.elapsedTime += elapsed;
			if (this.elapsedTime < 2000L) {
				long t = this.elapsedTime - 1000L;
				if (t < 0L)
					t = 0L;
				float rate = t * 0.001F;
				float rate2 = 1.0F - rate;
				this.flyingBall.setX(table.offsetX * rate2 + scoreLabel.x * rate);
				this.flyingBall.setY(table.offsetY * rate2 + (scoreLabel.y + 17.0F)
						* rate);
				float scale = (1200L - t) * 0.001F;
				this.flyingBall.setWidth(scale * this.ballImages[0].getWidth());
				this.flyingBall.setHeight(scale * this.ballImages[0].getHeight());
			} else {
				// Points are added once: pendingBallIndex goes to -1 right after, so later fade
				// frames skip this block. The table and aim are then reset for the next rack.
				if (this.pendingBallIndex >= 0) {
					((BasketRules) level).addPottingPoints(table.matchState, this.pendingBallIndex);
					this.pendingBallIndex = -1;
					table.resetPositions();
					aimAngle = 0.0F;
					aimOffsetY = 0;
					aimOffsetX = 0;
					updateAim();
				}
				
				float scale = (3000L - this.elapsedTime) * 0.001F;
				
				if (scale <= 0.0F)
					this.flyingBall.setVisible(false);
				else
					this.flyingBall.setAlpha(scale);
			}

			// roll the shown score toward the real one
			int totalPoints = table.matchState.scores[0];
			// When the label is more than 200 behind, it gains elapsed + 7 per frame (23 at 16
			// ms); otherwise it gains elapsed/20 + 1 (1 at 16 ms). A slow step that overshoots is
			// snapped back to the real score on the next frame.
			if (scoreLabel.getValue() + 200 < totalPoints) {
				scoreLabel.setValue(scoreLabel.getValue() + (int) elapsed + 7);
			} else if (scoreLabel.getValue() < totalPoints) {
				scoreLabel.setValue(scoreLabel.getValue() + (int) elapsed / 20 + 1);
			} else if (scoreLabel.getValue() > totalPoints) {
				scoreLabel.setValue(totalPoints);
			}
		} else {
			// In phase 4 the first frame sets up the result panel; later frames only animate it.
			if (table.matchState.phase == 4) {
				if (!this.resultPanel.isVisible()) {
					ScoreSubmitter.show();
					
					// In a two-player game a medal replaces the title: with two people at the table it
					// tells which side won, else whether a person (controllerOf 0) or the computer won.
					if (this.level.getPlayerCount() == 2) {

						this.resultTitle.setVisible(false);
						
						int controller = this.level.controllerOf(table.matchState.winner);
						if (ShotPlanner2.humanPlayers != 2) {
							this.medalGold.setVisible(controller == 0);
							this.medalSilver.setVisible(controller == 1);
							this.medalBronze.setVisible(false);
							this.medalSpecial.setVisible(false);
						} else {
							this.medalGold.setVisible(false);
							this.medalSilver.setVisible(false);
							this.medalBronze.setVisible(table.matchState.winner == 0);
							this.medalSpecial.setVisible(table.matchState.winner == 1);
						}

						this.starBurst.setVisible(false);
					} else {
						this.medalGold.setVisible(false);
						this.medalSilver.setVisible(false);
						this.medalBronze.setVisible(false);
						this.medalSpecial.setVisible(false);
						this.resultTitle.setVisible(true);

						// This block runs once, because the result panel becomes visible below.
						// The score therefore gets a single roll step before being recorded.
						// recordScore's return value decides whether the star burst plays.
						if (!PoolTable.untimed) {
							
							int totalPoints = table.matchState.scores[0];
							if (this.scoreLabel.getValue() + 200 < totalPoints) {
								this.scoreLabel.setValue(this.scoreLabel.getValue() + (int) elapsed + 7);
							} else if (this.scoreLabel.getValue() < totalPoints) {
								this.scoreLabel.setValue(this.scoreLabel.getValue() + (int) elapsed / 20 + 1);
							} else if (this.scoreLabel.getValue() > totalPoints) {
								this.scoreLabel.setValue(totalPoints);
							}
							
							boolean newRecord = main.highScores.recordScore(totalPoints);

							starBurst.setVisible(newRecord);
							if (newRecord) {
								Texture image = starBurst.getTexture();
								starBurst.setWidth(image.getWidth() * 4.0F);
								starBurst.setHeight(image.getHeight() * 4.0F);
								starBurst.setAlpha(0.25F);
							}
						}
					}

					gamePanel.setVisible(false);
					resultPanel.setVisible(true);
				} else {
					// the shown score goes on rolling to the real one
					int totalPoints = table.matchState.scores[0];
					if (scoreLabel.getValue() != totalPoints)
						scoreLabel.setValue(Math.min(totalPoints, scoreLabel.getValue() + (int) elapsed + 7));

					if (starBurst.isVisible()) {
						// Alpha rises by 0.002 per ms, so from 0.25 it reaches 0.95 in about 350
						// ms. It then snaps to 1 and plays sound 5 once. The size is texture size
						// divided by alpha: at alpha 0.5 the burst is twice its texture size. Each
						// growing frame re-arms the shake at 20, so the shake starts only once
						// alpha reaches 1.
						float t = starBurst.getAlpha();
						if (t < 1.0F) {
							t = t + elapsed * 0.002F;
							boolean jingle = t >= 0.95F;
							if (jingle) {
								SoundPlayer.play(5);
								t = 1.0F;
							}
							starBurst.setAlpha(t);
							
							Texture image = starBurst.getTexture();
							
							starBurst.setWidth(image.getWidth() / t);
							starBurst.setHeight(image.getHeight() / t);
							
							this.flightTime = 0;
							this.shakeAmount = 20;
						} else if (shakeAmount > 0) {
							flightTime += elapsed * 2.5F;
							shakeX = MathUtil.sin(this.flightTime * 1.5707964F) * this.shakeAmount;
							shakeY = MathUtil.sin(this.flightTime) * this.shakeAmount;
							shakeAmount -= elapsed * 0.02F;
							SpriteRenderer.forceUpdate = true;
						} else {
							shakeX = 0.0F;
							shakeY = 0.0F;
						}
					}
				}
			} else if (!readyBanner.isVisible() && !goBanner.isVisible() && !paused) {
				this.gamePanel.update(elapsed);
				
				if (table.matchState.currentPlayer == 0) {
					this.leftToggle.setVisible(true);
					this.rightToggle.setVisible(false);
				} else {
					this.leftToggle.setVisible(false);
					this.rightToggle.setVisible(true);
				}
				
				// The alpha ping-pongs between 0 and 1 at 0.002 per ms, taking 500 ms each way.
				// The direction flips at each clamp.
				float rate = this.blinkPhase + this.blinkDir * elapsed * 0.002F;
				if (rate < 0.0F) {
					rate = 0.0F;
					this.blinkDir = 1.0F;
				}
				
				if (rate > 1.0F) {
					rate = 1.0F;
					this.blinkDir = -1.0F;
				}
				
				this.leftToggle.setAlpha(rate);
				this.rightToggle.setAlpha(rate);
				this.blinkPhase = rate;

				boolean spotTaken = false;
				// Phase 3 is ball placement. A controllerOf value of 1 for the current side drives the
				// aim from the simulation; otherwise the player drags the ball. The red mark shows
				// when isSpotFree rejects the current spot.
				if (table.matchState.phase == 3) {
					if (this.level.controllerOf(table.matchState.currentPlayer) == 1) {
						if (!table.started) {
							table.angle = this.aimAngle;
						}
						table.updateAim(elapsed);
					}

					// The yellow mark is 5r across, the same 2.5-radius zone handleTouch uses to
					// decide whether a touch landed on the ball.
					Ball ball = table.balls[0];
					float cx = table.offsetX + ball.x * table.scaleX;
					float cy = table.offsetY + ball.y * table.scaleY;
					float r = ball.radius * table.scaleX;
					this.validMark.setVisible(true);
					this.validMark.setPosition(cx, cy);
					this.validMark.setSize(5.0F * r, r * 5.0F);

					spotTaken = !this.level.isSpotFree(table.balls, 0, ball.x, ball.y);

					this.invalidMark.setVisible(spotTaken);
					this.invalidMark.setPosition(cx, cy);

					aimPointer.setVisible(false);
					aimMarker.setVisible(false);
					aimLine.setVisible(false);
					ballSprite.setVisible(false);
				} else if (table.matchState.phase == 1) {
					this.validMark.setVisible(false);
					this.invalidMark.setVisible(false);

					// check for bonus balls
					if (this.level.getPlayerCount() == 1) {
						int i;
						for (i = 1; i < table.balls.length; i++) {
							if (table.balls[i].isEnabled()) 
								break;
						}

						if (i == table.balls.length && !this.flyingBall.isVisible()) {
							this.pendingBallIndex = BasketRules.popBonusTier(table.matchState);
							
							this.flyingBall.setTexture(this.ballImages[pendingBallIndex]);
							this.flyingBall.setX(this.table.offsetX);
							this.flyingBall.setY(this.table.offsetY);
							this.flyingBall.setVisible(true);
							this.flyingBall.setAlpha(1.0F);
							this.elapsedTime = 0L;
							SoundPlayer.play(4);
						}
					}

					// The aim overlay is rebuilt here only while the ghost ball is hidden.
					// Otherwise it is rebuilt when the simulated angle changes or when a touch
					// handler calls updateAim.
					if (!this.ballSprite.isVisible())
						updateAim();

					aimPointer.setVisible(true);
					
					// Power lengthens the pointer by a tenth of its value: at power 100 the length
					// is 57.15·scaleX.
					aimPointer.length = (47.15F + 0.1F * this.aimPower)
							* table.scaleX;
					aimMarker.length = aimPointer.length;

					// For a controllerOf 1 side, the simulation chooses the angle and power and
					// the scene copies them back. The phase is read again after table.updateAim;
					// if it now reads 2, power and spin are zeroed.
					if (this.level.controllerOf(table.matchState.currentPlayer) == 1) {
						
						if (!table.started) {
							table.angle = this.aimAngle;
						}
						
						table.updateAim(elapsed);
						
						if (this.aimAngle != table.angle) {
							this.aimAngle = table.angle;
							updateAim();
						}

						aimPower = table.power;
						aimOffsetY = 0;
						aimOffsetX = 0;

						if (table.matchState.phase == 2) {
							aimPower = 0;
							aimOffsetX = 0;
							aimOffsetY = 0;
						}
					}
				} else {
					aimPointer.setVisible(false);
					aimMarker.setVisible(false);
					aimLine.setVisible(false);
					ballSprite.setVisible(false);
				}

				this.aimCursor.setPosition(-26.5F + 16.0F * aimOffsetX,
						214.5F + 16.0F * aimOffsetY);

				// timeLeft is in milliseconds: 125000 gives 125 s, shown as 2 and 5.
				int secondsLeft = table.matchState.timeLeft / 1000;
				if (PoolTable.untimed) {
					minutesLabel.setText("--");
					secondsLabel.setText("--");
				} else {
					minutesLabel.setValue(secondsLeft / 60);
					secondsLabel.setValue(secondsLeft % 60);
				}
				
				int totalPoints = table.matchState.scores[0];
				if ((scoreLabel.getValue() + 200) < totalPoints)
					scoreLabel.setValue(scoreLabel.getValue() + (int) elapsed + 7);
				else if (scoreLabel.getValue() < totalPoints)
					scoreLabel.setValue(scoreLabel.getValue() + (int) elapsed / 20 + 1);
				else if (scoreLabel.getValue() > totalPoints) {
					scoreLabel.setValue(totalPoints);
				}
			}

			// A case queued in pendingAction runs through onClick once and is then cleared. It
			// waits while the bonus ball is flying, since this branch is skipped then.
			if (this.pendingAction >= 0) {
				onClick(this.pendingAction);
				this.pendingAction = -1;
			}

			// The first update outside the bonus animation covers the table with the ready banner.
			// Play then waits for two touches.
			if (!this.introShown) {
				this.gamePanel.setVisible(false);
				this.readyBanner.setVisible(true);
				this.introShown = true;
			}

			// pendingTurn is cleared before the task is posted, so the foul is told only once. With two
			// people at the table the message names the side that fouled (0 gives 2, anything else
			// gives 3); otherwise it is 0 when the computer fouled, else 1.
			if (table.matchState.pendingTurn != -1) {
				if (this.level.getPlayerCount() == 2) {
					final int t = table.matchState.pendingTurn;
					table.matchState.pendingTurn = -1;

					int who = 1;
					if (ShotPlanner2.humanPlayers == 2)
						who = (t == 0) ? 2 : 3;
					else if (this.level.controllerOf(t) == 1)
						who = 0;

					handler.post(new ChangeLevelTask(this, who));
				}
			}
		}
	}

	/**
	 * Package-visible so other classes can queue an onClick case for the next update; -1 means
	 * none.
	 */
	int pendingAction = -1;
	/**
	 * Milliseconds since the bonus ball appeared; it drives the flight and fade stages.
	 */
	private long elapsedTime;
	/**
	 * The bonus tier still owed its points, also used as the flying ball's texture index; -1 once
	 * the points are added.
	 */
	private int pendingBallIndex;

	/**
	 * The simulation must be bound and initialized before the aim is reset, because later
	 * updateAim calls read its ball positions. BasketRules levels show the timer; other boards
	 * show the side panels, where a side with controllerOf 0 gets its side icon and any other value
	 * gets the ball icon.
	 */
	public final void setLevel(Board newLevel) {
		
		this.level = newLevel;
		
		table.bind(newLevel);
		table.initialize();
		
		this.aimAngle = 0.0F;
		this.aimOffsetY = 0;
		this.aimOffsetX = 0;
		if (newLevel instanceof BasketRules) {
			this.timerPanel.setVisible(true);
			this.modePanel.setVisible(false);
		} else {
			this.modeIconLeft
					.setTexture(newLevel.controllerOf(0) == 0 ? this.modeIcons[0]
							: this.modeIcons[2]);
			this.modeIconRight
					.setTexture(newLevel.controllerOf(1) == 0 ? this.modeIcons[1]
							: this.modeIcons[2]);

			this.timerPanel.setVisible(false);
			this.modePanel.setVisible(true);
		}
	}

	/**
	 * Touches are ignored during the bonus flight. Otherwise the first matching overlay wins:
	 * banners, then result buttons, then pause or game controls. captureAt gets the screen centre
	 * for buttons, the close button's own centre, or the cue ball's screen position for aiming.
	 */
	public final void handleTouch(int index) {
		Pointer p = TouchManager.getPointer(index);
		
		float x = p.x - width / 2.0F;
		float y = p.y - height / 2.0F;

		if (this.flyingBall.isVisible())
			return;
		
		if (this.readyBanner.isVisible()) {
			this.readyBanner.setVisible(false);
			this.goBanner.setVisible(true);
		} else if (this.goBanner.isVisible()) {
			this.goBanner.setVisible(false);
			this.gamePanel.setVisible(true);
		} else if (this.resultPanel.isVisible()) {
			for (int i = 0; i < this.resultButtons.length; i++) {
				if (this.resultButtons[i].hitTest(x, y)) {
					TouchManager.captureAt(index, this.resultButtons[i],
							width / 2.0F, height / 2.0F);
				}
			}
		} else {
			if (!this.paused) {
				if (this.pauseButton.hitTest(x, y)) {
					TouchManager.captureAt(index, this.pauseButton, width / 2.0F,
							height / 2.0F);
				} else {
					if (table.matchState.phase == 3) {
						if (this.level.controllerOf(table.matchState.currentPlayer) == 0) {
							Ball ball = table.balls[0];
							this.grabbedBall = ball;
							float cx = table.offsetX + ball.x * table.scaleX;
							float cy = table.offsetY + ball.y * table.scaleY;
							float r = ball.radius * table.scaleX;
							float dx = x - cx;
							float dy = y - cy;
							// 6.25 is 2.5 squared, so nearTarget is set when the touch falls
							// within 2.5 ball radii of the cue ball. That tells the pull handler
							// whether the drag started on the ball, and pullDistance restarts at
							// 5.
							if (dx * dx + dy * dy < r * r * 6.25F) {
								this.nearTarget = true;
							} else {
								this.nearTarget = false;
							}
							this.pullDistance = 5.0F;
							TouchManager.captureAt(index,
									this.pullTouchHandler, width / 2.0F, height / 2.0F);
						}
					}
					
					if (table.matchState.phase == 1) {
						if (this.level.controllerOf(table.matchState.currentPlayer) == 0) {
							// While the grab handle is shown, a touch goes to the ball handler
							// only when no selection is active (selectedIndex -1).
							if (this.grabHandle.isVisible()) {
								if (this.selectedIndex == -1) {
									TouchManager.capture(index,
											this.ballTouchHandler);
								}
							} else if (this.startButton.hitTest(x, y)) {
								TouchManager.captureAt(index, this.startButton,
										width * 0.5F, height * 0.5F);
							} else {
								float dx = x + 28.0F;
								// The handle zone is a 64-unit square around (-28, 214), close to
								// the spin cursor's rest point. Opening it places the indicator at
								// 100 times the current spin offsets.
								boolean isHandleHit = Math.abs(x + 28.0F) < 32.0F
										&& Math.abs(y - 214) < 32.0F;
								if (isHandleHit) {
									this.grabHandle.setVisible(true);
									this.grabIndicator.setVisible(true);
									this.grabIndicator
											.setPosition(this.aimOffsetX * 100.0F,
													this.aimOffsetY * 100.0F);
								} else {
									boolean wheelHit = false;
									float absDx = Math.abs(dx);
									// The wheel strips lie below y 190, between 64 and 204 units
									// either side of x -28. For example, a touch at x 100 gives dx
									// 128, which hits the right strip and spins at +0.01.
									if (y > 190.0F) {
										if (absDx > 64.0F && absDx < 204.0F) {
											wheelHit = true;
											if (dx > 0.0F)
												this.spinSpeed = 0.01F;
											else {
												this.spinSpeed = -0.01F;
											}
										}
									}
									
									if (wheelHit) {
										TouchManager.capture(index,
												this.wheelTouchHandler);
									} else {
										if (this.closeButton.hitTest(x, y)) {
											TouchManager
													.captureAt(
															index,
															this.closeButton,
															this.closeButton
																	.getCenterX()
																	+ width
																	/ 2.0F,
															this.closeButton
																	.getCenterY()
																	+ height
																	/ 2.0F);
										} else {
											// Aiming starts only left of the table's right edge,
											// and only when the pointer is not already tracking a
											// touch (touchId -1).
											if (x < table.width + table.clipLeft
													&& this.aimPointer.touchId == -1) {
												Ball ball = table.balls[0];
												float hitX = table.offsetX
														+ ball.x * table.scaleX
														+ width / 2.0F;
												float hitY = table.offsetY
														+ ball.y * table.scaleY
														+ height / 2.0F;

												TouchManager.captureAt(index,
														this.aimPointer, hitX,
														hitY);
											}
										}
									}

								}
							}
						}
					}
				}
			} else {
				for (int i = 0; i < this.pauseButtons.length; i++)
					if (this.pauseButtons[i].hitTest(x, y))
						TouchManager.captureAt(index, this.pauseButtons[i],
								width / 2.0F, height / 2.0F);
			}
		}
	}

	public final void pause() {
		// Pausing is refused after the match ends and while either banner is up, so those screens
		// cannot be stacked with the pause panel.
		if (!this.paused && table.matchState.phase != 4 && !this.readyBanner.isVisible()
				&& !this.goBanner.isVisible()) {
			this.paused = true;
			this.gamePanel.setVisible(false);
			this.pausePanel.setVisible(true);
		}
	}

	/**
	 * The cue ball taken by a placement drag in phase 3.
	 */
	public Ball grabbedBall;
	public float pullDistance;
	/**
	 * Spin offsets, passed to strike and shown by the cursor at 16 units per unit of offset; fire
	 * zeroes them.
	 */
	public float aimOffsetX = 0;
	public float aimOffsetY = 0;
	/**
	 * Set by touch or copied from the simulation; it lengthens the pointer and is passed to
	 * strike.
	 */
	public float aimPower = 0.0F;
	public boolean introShown;
	public int selectedIndex = -1;
	/**
	 * The offset from the cue ball to the ghost ball, recomputed by updateAim from the table's
	 * clearance along aimAngle.
	 */
	private float aimVelocityX = 0;
	private float aimVelocityY = 0;
	public float aimAngle;
	/**
	 * Set to ±0.01 by a wheel touch before the wheel handler takes over.
	 */
	public float spinSpeed = 0;
	public boolean nearTarget = false;
	private TouchListener wheelTouchHandler = new WheelTouchHandler(
			this);
	private TouchListener pullTouchHandler = new PullTouchHandler(
			this);
	private TouchListener ballTouchHandler = new BallTouchHandler(
			this);
	Board level;

    /**
     * The shake phase and amplitude for the record animation; the amplitude is re-armed to 20
     * while the star burst grows.
     */
    private float flightTime = 0.0F;
    private float shakeAmount = 5.0F;
    /**
     * The current toggle alpha and its direction of change, +1 or -1.
     */
    private float blinkPhase = 0.0F;
    private float blinkDir = 1.0F;


    /**
     * The ghost ball is placed cueClearance(aimAngle) along the aim from the cue ball, drawn
     * 94.3·scaleX across. The guide line runs between points 1.2 ghost radii inside each ball.
     * Only horizontal components enter the hide test: at angle 0 with radius 10, arrowX is 12, so
     * a ghost 20 units away hides the line (20 − 24 < 0) and one 30 away shows it.
     */
    public final void updateAim() {
        float speed = this.table.cueClearance(this.aimAngle);
        this.aimVelocityX = speed * MathUtil.cos(this.aimAngle);
        this.aimVelocityY = speed * MathUtil.sin(this.aimAngle);
        
        Ball cueBall = this.table.balls[0];
        float ballX = this.table.offsetX + cueBall.x * this.table.scaleX;
        float ballY = this.table.offsetY + cueBall.y * this.table.scaleY;
        float radius = 47.15F * this.table.scaleX;
        
        this.aimPointer.setPosition(ballX, ballY);
        this.aimPointer.setRotation(this.aimAngle);

        this.aimMarker.setVisible(true);
        this.aimMarker.setPosition(5.0F + ballX, 7.0F + ballY);
        this.aimMarker.setRotation(this.aimAngle);

        this.ballSprite.setVisible(true);
        float diameter = radius * 2.0F;
        this.ballSprite.setSize(diameter, diameter);
        this.ballSprite.setPosition(ballX + this.aimVelocityX * this.table.scaleX, ballY + this.aimVelocityY * this.table.scaleY);

        float arrowX = MathUtil.cos(this.aimAngle) * radius * 1.2F;
        float arrowY = radius * MathUtil.sin(this.aimAngle) * 1.2F;

        // no line when the ghost ball is too close to the cue ball
        if ((this.ballSprite.getX() - ballX - arrowX * 2.0F) * arrowX < 0.0F) {
            this.aimLine.setVisible(false);
        } else {
            this.aimLine.setVisible(true);
            this.aimLine.setLine(ballX + arrowX, ballY + arrowY,
                    this.ballSprite.getX() - arrowX, this.ballSprite.getY() - arrowY);
        }
    }

	/**
	 * The angle is kept for the next shot, but power and spin restart from zero. A shot made while
	 * paused is dropped.
	 */
	public final void fire() {
		if (!this.paused) {
			this.table.strike(this.aimPower, this.aimOffsetX,
					this.aimOffsetY, this.aimAngle);
			this.aimPower = 0.0F;
			this.aimOffsetX = 0.0F;
			this.aimOffsetY = 0.0F;
		}
	}

    /**
     * Returns the scene to its in-play look for a new match: the pause, result and star burst
     * overlays are hidden, the shake offsets are zeroed, and the side ball panels are emptied.
     */
    public final void reset() {
        this.resume();
        this.resultPanel.setVisible(false);
        this.starBurst.setVisible(false);
        this.gamePanel.setVisible(true);
        this.ballSprite.setVisible(false);
        this.shakeY = 0.0F;
        this.shakeX = 0.0F;
        SpriteRenderer.forceUpdate = false;
        this.leftBallPanel.clear();
        this.rightBallPanel.clear();
    }

	public final boolean isPaused() {
		return paused;
	}
}
