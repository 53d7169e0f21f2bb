package unnamed;

import com.fenroto.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Game main class : displays and updates everything.
public class GameCanvas extends FullCanvas implements Runnable, Interactive {
	public static GameCanvas instance;
	private Thread gameThread;
	static Font font = InputManager.defaultFont;
	private byte state;
	private byte previousState;
	private byte menuIndex;
	private Animation leftPanel;
	private Animation mainMenu;
	private Animation cursorSprite;
	private byte fadeStep;
	private int frameCount;
	private byte effectPhase;
	private byte effectMode;
	private byte angleStep;
	private byte effectLevel;
	private boolean inputLocked;
	int offsetX;
	int offsetY;
	private Image bgImage;
	private int animFrame;
	static MusicPlayer soundPlayer;
	static byte musicEnabled;
	static final byte[] percentSteps = { 0, 25, 50, 75, 100 };
	byte volume = 50;
	static TextBox[] bars = new TextBox[2];
	private TextBox currentTextBox;
	private byte selectedSlot;
	private String[] slotTitles = { "自动存档", "玩家存档", "玩家存档" };
	private String[] saveDescriptions = { "", "", "" };
	private byte[] saveFlags = { -1, -1, -1 };
	String[] playerNames = { "Auto", "player0", "player1" };
	private int loadCount;
	public Dialog dialog;

	// Camera
	public int cameraX;
	public int cameraY;

	private int chapterIndex;
	private byte menuFocus;
	private int scrollSpeedX;
	private int scrollSpeedY;
	private int targetX;
	private int targetY;
	private int mapOffsetX;
	private int mapOffsetY;
	private int elapsedFrames;
	private int lastKey;
	private boolean showGameMessage;
	private int dragStartX;
	private int dragStartY;
	private Entity[] actors;
	private int[] entityXs;
	private int[] entityYs;
	private int[] entityHps;
	private int[] entityStates;
	private boolean autoScroll;
	private byte messageState;
	private final int barWidth = 126;
	private int bannerSlide;
	private int bannerTextOffset;
	private String bannerText;
	private Vector messageLog = new Vector(10);
	private int menuBaseY = 35;
	private boolean loadingComplete;
	private String messageText;
	private byte focusRow;
	private byte dialogState;
	private boolean focused;
	private TextBox overlay;
	private final int panelWidth2;
	private final int panelHeight2;
	private Vector activeObjects = new Vector(10, 5);
	private int currentStageId;
	public Hero player;

	boolean actionTaken;
	private boolean actionHeld;
	private byte fadeTarget;
	public boolean exitRequested;
	static String[] eventKeys = { "event", "stageID" };

	public boolean urlOpened;

	public static int tileSize = 50;
	final int halfTile = 14;
	final int quarterTile = 14;

	/**
	 *  Check whether the sprite, while moving, collides against any other sprites within a specified bounding box.
	 *
	 *  @param mover Sprite whose bounding boxes to test.
	 *  @param dx    Length of horizontal movement in pixels.
	 *  @param dy    Length of vertical movement in pixels.
	 *
	 *  @return "true" if the entity can securely move in the specified direction.
	 */
	public boolean isPathClear(Entity mover, int dx, int dy) {
		// The terrain check comes first; the entity loop only runs when the map allows the move.
		if (!canMoveTo(mover, dx, dy)) {
			return false;
		}

		final int x = mover.x + dx;
		final int y = mover.y + dy;
		// The collision rules depend on both the mover's type and the other entity's type. Type 1
		// entities block only through their frame's blockBoxes, and a null blockBoxes array blocks
		// nothing.
		for (int i = 0; i < activeObjects.size(); i++) {
			Entity entity = (Entity) activeObjects
					.elementAt(i);
			// The mover never collides with itself, and disabled entities are skipped.
			if (entity != mover && !entity.disabled) {
				if (mover.type == 0) {
					switch (entity.type) {
					case 1:
						if (entity.frame.blockBoxes != null) {
							for (int j = 0; j < entity.frame.blockBoxes.length; j++) {
								if (Geometry.rectsOverlap(x, y, mover.width, mover.height,
										entity.x + entity.frame.blockBoxes[j].x,
										entity.y + entity.frame.blockBoxes[j].y,
										entity.frame.blockBoxes[j].width,
										entity.frame.blockBoxes[j].height)) {
									return false;
								}
							}
						}
						break;
					case 2:
					case 3:
					case 4:
					case 5:
					case 11:
					case 12:
					case 13:
						break;
					case 9:
					case 10:
						{
							NPC npc = (NPC) entity;
							// Type 9 and 10 NPCs block the hero only while active and not in
							// action 4.
							if (npc.active && npc.action != 4) {
								if (Geometry.rectsOverlap(x, y, mover.width, mover.height,
										entity.x, entity.y, entity.width, entity.height)) {
									return false;
								}
								// After a non-overlapping test the contact flag is cleared, so
								// inContact holds only until the next clear check.
								entity.inContact = false;
							}
							break;
						}
					default:
						if (Geometry.rectsOverlap(x, y, mover.width, mover.height,
								entity.x, entity.y, entity.width, entity.height)) {
							return false;
						}
						entity.inContact = false;
						break;
					}
				} else if (mover.type != 9 && mover.type != 10) {
					// A type 11 mover tests its first hit box, not its full bounds, against the
					// general entity types, so its current frame needs at least one hit box.
					if (mover.type == 11) {
						switch (entity.type) {
						case 0:
						case 2:
						case 3:
						case 4:
						case 5:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
							break;
						case 1:
							if (entity.frame.blockBoxes != null) {
								for (int j = 0; j < entity.frame.blockBoxes.length; j++) {
									if (Geometry.rectsOverlap(x, y, mover.width, mover.height,
											entity.x + entity.frame.blockBoxes[j].x,
											entity.y + entity.frame.blockBoxes[j].y,
											entity.frame.blockBoxes[j].width,
											entity.frame.blockBoxes[j].height)) {
										return false;
									}
								}
							}
							break;
						default:
							if (Geometry.rectsOverlap(x + mover.frame.hitBoxes[0].x,
									y + mover.frame.hitBoxes[0].y,
									mover.frame.hitBoxes[0].width,
									mover.frame.hitBoxes[0].height,
									entity.x, entity.y, entity.width, entity.height)) {
								return false;
							}
							break;
						}
					} else if (mover.weight > 0) {
						switch (entity.type) {
						case 1:
							if (entity.frame.blockBoxes != null) {
								for (int j = 0; j < entity.frame.blockBoxes.length; j++) {
									if (Geometry.rectsOverlap(x, y, mover.width, mover.height,
											entity.x + entity.frame.blockBoxes[j].x,
											entity.y + entity.frame.blockBoxes[j].y,
											entity.frame.blockBoxes[j].width,
											entity.frame.blockBoxes[j].height)) {
										return false;
									}
								}
							}
							break;
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 12:
						case 13:
							break;
						default:
							if (Geometry.rectsOverlap(x, y, mover.width, mover.height,
									entity.x, entity.y, entity.width, entity.height)) {
								return false;
							}
							break;
						}
					}
				} else {
					switch (entity.type) {
					case 0:
						// Mover id 203 in action 6 passes through the hero; any other type 9 or 10
						// mover is blocked on overlap.
						if (mover.id == 203 && mover.action == 6
								|| !Geometry.rectsOverlap(x, y, mover.width, mover.height,
										entity.x, entity.y, entity.width, entity.height)) {
							break;
						}
						return false;
					case 1:
						if (entity.frame.blockBoxes != null) {
							for (int j = 0; j < entity.frame.blockBoxes.length; j++) {
								if (Geometry.rectsOverlap(x, y, mover.width, mover.height,
										entity.x + entity.frame.blockBoxes[j].x,
										entity.y + entity.frame.blockBoxes[j].y,
										entity.frame.blockBoxes[j].width,
										entity.frame.blockBoxes[j].height)) {
									return false;
								}
							}
						}
						break;
					case 2:
					case 3:
					case 4:
					case 5:
					case 9:
					case 10:
					case 12:
					case 13:
						break;
					default:
						if (Geometry.rectsOverlap(x, y, mover.width, mover.height,
								entity.x, entity.y, entity.width, entity.height)) {
							return false;
						}
						break;
					}
				}
			}
		}

		// There is no collision.
		return true;
	}

	/**
	 *  Move a sprite along a route of movement.
	 *
	 *  @param actor Sprite to move.
	 *  @param dx    Length of horizontal movement in pixels.
	 *  @param dy    Length of vertical movement in pixels.
	 *
	 *  @return Whether the sprite has succeeded in moving to the target coordinates.
	 */
	boolean moveActor(Entity actor, int dx, int dy) {
		// The distance comes from actor.moveX/moveY, not from dx/dy; dx and dy only set the size
		// of each collision-checked step.
		int remaining_x = actor.moveX;  //x distance
		int remaining_y = actor.moveY;  //y distance

		// Type 0 actors are cast to Hero here, so any type 0 entity must be a Hero. The bonus
		// lengthens the move away from zero in each axis, e.g. moveX -20 with moveBonus 3 becomes
		// -23; a zero axis stays zero.
		if (actor.type == 0) {
			if (remaining_x < 0) {
				remaining_x -= ((Hero) actor).moveBonus;
			} else if (remaining_x > 0) {
				remaining_x += ((Hero) actor).moveBonus;
			}
			if (remaining_y < 0) {
				remaining_y -= ((Hero) actor).moveBonus;
			} else if (remaining_y > 0) {
				remaining_y += ((Hero) actor).moveBonus;
			}
		}

		// Short movement: move the whole distance at once.
		if (Math.abs(remaining_x) <= Math.abs(dx)
		        && Math.abs(remaining_y) <= Math.abs(dy)) {
			// A short move runs through moveByOwnOffset instead of isPathClear, then moves the
			// whole distance in one go.
			if (moveByOwnOffset(actor)) {
				actor.move(remaining_x, remaining_y);
				if (actor.type == 0) {
					updateTileLoading();
				}
				return true;
			} else {
				return false;
			}
		}

		int stepX = 0;
		int stepY = 0;

		int remainderX = 0, remainderY = 0;
		int steps = 0;

		// Split the movement into whole steps along the actor's direction plus a remainder.
		switch (actor.direction) {
		case 0:
			stepX = 0;
			stepY = -dy;
			steps = remaining_y / stepY;
			remainderX = 0;
			remainderY = remaining_y % dy;
			break;

		case 1:
			stepX = 0;
			stepY = dy;
			steps = remaining_y / stepY;
			remainderX = 0;
			remainderY = remaining_y % dy;
			break;

		case 2:
			stepX = -dx;
			stepY = 0;
			steps = remaining_x / stepX;
			remainderX = remaining_x % dx;
			remainderY = 0;
			break;

		case 3:
			stepX = dx;
			stepY = 0;
			steps = remaining_x / stepX;
			remainderX = remaining_x % dx;
			remainderY = 0;
			break;

		// Diagonal directions move half as far on the minor axis per step, e.g. dy 8 gives stepX
		// -4 and stepY -8; remaining_y -20 gives 2 steps and remainders -4 in y and remaining_x %
		// 4 in x.
		case 11:
			// With dy below 2, dy >> 1 is 0 and the % in the remainder throws ArithmeticException.
			stepX = -dy >> 1;
			stepY = -dy;
			steps = remaining_y / stepY;
			remainderX = remaining_x % (dy >> 1);
			remainderY = remaining_y % dy;
			break;

		case 12:
			stepX = dy >> 1;
			stepY = -dy;
			steps = remaining_y / stepY;
			remainderX = remaining_x % (dy >> 1);
			remainderY = remaining_y % dy;
			break;

		case 21:
			stepX = -dy >> 1;
			stepY = dy;
			steps = remaining_y / stepY;
			remainderX = remaining_x % (dy >> 1);
			remainderY = remaining_y % dy;
			break;

		case 22:
			stepX = dy >> 1;
			stepY = dy;
			steps = remaining_y / stepY;
			remainderX = remaining_x % (dy >> 1);
			remainderY = remaining_y % dy;
			break;

		case 31:
			stepX = -dx;
			stepY = -dx >> 1;
			steps = remaining_x / stepX;
			remainderX = remaining_x % dx;
			remainderY = remaining_y % (dx >> 1);
			break;

		case 32:
			stepX = -dx;
			stepY = dx >> 1;
			steps = remaining_x / stepX;
			remainderX = remaining_x % dx;
			remainderY = remaining_y % (dx >> 1);
			break;

		case 41:
			stepX = dx;
			stepY = -dx >> 1;
			steps = remaining_x / stepX;
			remainderX = remaining_x % dx;
			remainderY = remaining_y % (dx >> 1);
			break;

		case 42:
			stepX = dx;
			stepY = dx >> 1;
			steps = remaining_x / stepX;
			remainderX = remaining_x % dx;
			remainderY = remaining_y % (dx >> 1);
			break;

		// An unlisted direction leaves steps and both remainders at zero, so a long move does
		// nothing and still returns true.
		default:
			break;
		}

		// Move the sprite step by step.
		for (int i = 0; i < steps; i++) {
			if (isPathClear(actor, stepX, stepY)) {
				actor.move(stepX, stepY);
				if (actor.type == 0) {
					// Only the hero, type 0, triggers tile loading, after every single step, so
					// tiles load as the view crosses them.
					updateTileLoading();
				}
			} else {
				return false;
			}
		}

		// Move the remaining distance.
		if (remainderY != 0 || remainderX != 0) {
			if (isPathClear(actor, remainderX, remainderY)) {
				actor.move(remainderX, remainderY);
				if (actor.type == 0) {
					updateTileLoading();
				}
			} else {
				return false;
			}
		}
		return true;
	}

	// Slides the banner in and scrolls its text, then takes the next queued message.
	private void updateBanner() {
		// State 0 is idle, 1 slides the banner in, and 2 scrolls the text; the banner returns to 0
		// when the text has scrolled past the bar.
		switch (messageState) {
		case 0:
			if (messageLog.size() > 0) {
				showBanner((String) messageLog.elementAt(0));
				messageLog.removeElementAt(0);
			}
			break;
		case 1:
			// Slides 10 pixels per frame and clamps to 63, e.g. 0, 10, 20, ... 50, 60, then 63.
			if (bannerSlide < 53) {
				bannerSlide += 10;
				break;
			}
			bannerSlide = 63;
			messageState = 2;
			break;
		case 2:
			bannerTextOffset += 6;
			// The offset stops at the text width plus the bar width minus 8, which lets the text
			// leave the 126-pixel bar before the next message.
			if (bannerTextOffset > font.stringWidth(bannerText) + barWidth - 8) {
				bannerTextOffset = font.stringWidth(bannerText) + barWidth - 8;
				messageState = 0;
				bannerText = null;
			}
			break;
		default:
			break;
		}
	}

	void updateView() {
		boolean finished = false;

		// Focus 0 moves the camera toward a target and clamps it so it never overshoots; focus 1
		// drifts for a fixed number of frames.
		if (menuFocus == 0) {
			if (cameraX < targetX) {
				cameraX += scrollSpeedX;
				if (cameraX > targetX) {
					cameraX = targetX;
				}
			} else if (cameraX > targetX) {
				cameraX -= scrollSpeedX;
				if (cameraX < targetX) {
					cameraX = targetX;
				}
			}
			if (cameraY < targetY) {
				cameraY += scrollSpeedY;
				if (cameraY > targetY) {
					cameraY = targetY;
				}
			} else if (cameraY > targetY) {
				cameraY -= scrollSpeedY;
				if (cameraY < targetY) {
					cameraY = targetY;
				}
			}
			if (cameraX == targetX && cameraY == targetY) {
				finished = true;
			}
		} else if (menuFocus == 1) {
			if (elapsedFrames < lastKey) {
				elapsedFrames++;
				cameraX += scrollSpeedX;
				cameraY += scrollSpeedY;
			} else {
				finished = true;
			}
		}

		dialog.setViewPosition(cameraX, cameraY);

		updateSprites();

		// When the camera move finishes, pending keys are dropped so they don't act in state 12.
		if (finished) {
			InputManager.clearKeys();

			state = 12;
			exitRequested = true;
		}
	}

	// Waits until the counter passes its limit, then returns to the previous state.
	void updateWait() {
		// The counter grows by tileSize each frame until it passes dragStartY, e.g. a limit of 200
		// waits 5 frames.
		dragStartX += tileSize;
		updateSprites();
		if (dragStartX > dragStartY) {
			state = previousState;
			exitRequested = true;
			InputManager.clearKeys();
		}
		if (focused && overlay != null) {
			overlay.scroll();
		}
	}

	void updateActors() {
		if (actors != null) {
			boolean finished = true;
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null && actors[i].animating) {
					actors[i].animation = actors[i].sprite.animations[actors[i].animationId];
					// The last frame of an animation is never shown here; reaching it ends the
					// animation instead.
					if (actors[i].frameIndex < actors[i].animation.length - 1) {
						actors[i].frame = actors[i].sprite.frames[actors[i].animation.frameIds[actors[i].frameIndex]];
						if ((actors[i].type == 10 || actors[i].type == 9) && actors[i].action >= 5) {
							((NPC) actors[i]).onAnimationFrame();
						}
						actors[i].frameIndex++;
						finished = false;
					} else {
						actors[i].animating = false;
						if (!actors[i].holdLastFrame) {
							actors[i].finishAnimation();
						}
					}
				}
			}
			// The task ends only when no actor advanced in this frame; actors with no animation
			// running count as finished.
			if (finished) {
				actors = null;
				exitRequested = true;
			}
		}
	}

	void updateMoving() {
		updateSprites();

		boolean finished = true;
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				if (entityYs[i] != 0) {
					// entityHps holds the total distance and entityStates the distance covered;
					// the final step is clamped so it never overshoots.
					if (entityStates[i] < entityHps[i] - entityYs[i]) {
						entityStates[i] += entityYs[i];
					} else {
						entityStates[i] = entityHps[i];
					}

					if (entityStates[i] >= entityHps[i]) {
						actors[i].setAction((byte) 0);
					} else {
						actors[i].setAction((byte) 1);
						switch (entityXs[i]) {
						case 0: // Up
							actors[i].move(0, -entityYs[i]);
							break;
						case 1: // Down
							actors[i].move(0, entityYs[i]);
							break;
						case 2: // Left
							actors[i].move(-entityYs[i], 0);
							break;
						case 3: // Right
							actors[i].move(entityYs[i], 0);
							break;
						default:
							break;
						}
						// Reposition current hero so that he is always on-screen.
						if (actors[i] == player) {
							if (autoScroll) {
								updateCamera();
							} else {
								// The 120 and 160 offsets centre the hero in a 240 by 320 view,
								// clamped to the map edges.
								mapOffsetX = player.x - 120;
								if (mapOffsetX < 0) {
									mapOffsetX = 0;
								} else if (mapOffsetX > dialog.width - 240) {
									mapOffsetX = dialog.width - 240;
								}

								mapOffsetY = player.y - 160;
								if (mapOffsetY < 0) {
									mapOffsetY = 0;
								} else if (mapOffsetY > dialog.height - 320) {
									mapOffsetY = dialog.height - 320;
								}
							}
						}
						finished = false;
					}
				} else if (entityStates[i] > 0) {
					entityStates[i]--;
					actors[i].stepInPlace();
					actors[i].setAction((byte) 1);
					finished = false;
				} else {
					actors[i].setAction((byte) 0);
				}
			}
		}

		// Release this task.
		if (finished) {
			actors = null;
			entityXs = null;
			entityYs = null;
			entityHps = null;
			entityStates = null;

			state = 12;
			exitRequested = true;

			InputManager.clearKeys();
		}
	}

	public void releaseAction() {
		if (InputManager.hasKeyRelease()) {
			// A key release stops walking or ends the held action only in state 12.
			if (state == 12) {
				actionTaken = false;
				if (player.action == 1) {
					player.setAction((byte) 0);
				} else if (player.action == 5) {
					player.actionActive = false;
				}
			}
			actionHeld = false;
			InputManager.clearKeyRelease();
		}
	}

	public void handleInput() {
		if (!InputManager.hasKeyEvent()) {
			return;
		}

		switch (state) {

		case 1:
		case 2:
			if (InputManager.isKeyPressed(10, true)) {
				currentTextBox = null;
				state = previousState;
			}
			break;

		case 3:
			if (InputManager.upPressed()) {
				if (effectMode > 0) {
					// effectMode is the bar row, 0 for music and 1 for volume; the scroll offset
					// of the row left behind resets.
					bars[effectMode].scrollOffset = 0;
					effectMode--;
				}
			} else if (InputManager.downPressed()) {
				if (effectMode < 1) {
					bars[effectMode].scrollOffset = 0;
					effectMode++;
				}
			} else if (InputManager.leftPressed()) {
				switch (effectMode) {
				case 0:
					// Music level 0 closes the player and nulls it, so it must be recreated
					// through enableMusic when the level goes back to 1.
					if (musicEnabled > 0) {
						musicEnabled--;
						if (musicEnabled == 0) {
							soundPlayer.close();
							soundPlayer = null;
						} else {
							soundPlayer.stop();
							soundPlayer.setVolume(percentSteps[musicEnabled]);
							soundPlayer.start();
						}
					}
					break;
				case 1:
					// Volume stays within 10 to 50 in steps of 10.
					if (volume > 10) {
						volume -= 10;
					}
					break;
				default:
					break;
				}
			} else if (InputManager.rightPressed()) {
				switch (effectMode) {
				case 0:
					if (musicEnabled < percentSteps.length - 1) {
						musicEnabled++;
						if (musicEnabled == 1) {
							enableMusic();
						} else {
							soundPlayer.stop();
							soundPlayer.setVolume(percentSteps[musicEnabled]);
							soundPlayer.start();
						}
					}
					break;
				case 1:
					if (volume <= 40) {
						volume += 10;
					}
					break;
				default:
					break;
				}
			} else if (InputManager.isKeyPressed(10, true)) {
				for (int i = 0; i < bars.length; i++) {
					bars[i] = null;
				}
				state = previousState;
			}
			break;

		case 4:
			if (InputManager.isKeyPressed(10, true)) {
				musicEnabled = 0;
				releaseTitleImages();
				resetTitleMenu();
			} else if (InputManager.isFirePressed(true) || InputManager.isKeyPressed(9, true)) {
				if (musicEnabled == 0) {
					musicEnabled = (byte) 2;
				}
				releaseTitleImages();
				resetTitleMenu();
			}
			break;

		case 5:
			// Title menu input is taken only when the fade is complete and no animation locks
			// input; the selection wraps over 0 to 6.
			if (fadeStep == 6 && !inputLocked) {
				if (InputManager.leftPressed()) {
					effectPhase--;
					if (effectPhase < 0) {
						effectPhase = 6;
					}
					inputLocked = true;
					effectLevel = 0;
					angleStep = 1;
				}
				else if (InputManager.rightPressed()) {
					effectPhase++;
					if (effectPhase > 6) {
						effectPhase = 0;
					}
					inputLocked = true;
					effectLevel = 0;
					angleStep = 1;
				}

				// Response to Option
				if (InputManager.isFirePressed(true)
				        || InputManager.isKeyPressed(9, true)) {
					switch (effectPhase) {
					case 0:
						startNewGame();
						break;
					case 1:
						loadSlotInfo("FL_recordTitle");
						previousState = 5;
						state = 7;
						selectedSlot = 0;
						break;
					case 2:
						urlOpened = true;
						GameMidlet.gotoURL("http://portal.example/go/more");
						returnToMenu();
						break;
					case 3:
						currentTextBox = new TextBox(helpText,
								panelWidth2 - 20, panelHeight2 - 40, font
										.getHeight() / 10, font
										.getHeight(),
								font);
						previousState = state;
						state = 1;
						break;
					case 4:
						// Initialize setting bars.
						for (int i = 0; i < bars.length; i++) {
							bars[i] = new TextBox(
									menuLabels[i], panelWidth2
											- 20,
									panelHeight2 >> 2, 2, font
											.getHeight(),
									font);
						}
						effectMode = 0;
						previousState = state;
						state = 3;
						break;
					case 5:
						currentTextBox = new TextBox(aboutText,
								panelWidth2 - 20, panelHeight2 - 40, font
										.getHeight() / 10, font
										.getHeight(),
								font);
						previousState = state;
						state = 2;
						break;
					case 6:
						state = 25;
						break;
					default:
						break;
					}
				}
			}
			break;
		case 7:
			if (InputManager.upPressed()) {
				selectedSlot--;
				if (selectedSlot < 0) {
					// The load list wraps over all slots, including auto save slot 0.
					selectedSlot = (byte) (slotTitles.length - 1);
				}
			} else if (InputManager.downPressed()) {
				selectedSlot++;
				if (selectedSlot >= slotTitles.length) {
					selectedSlot = (byte) 0;
				}
			} else if (InputManager.isKeyPressed(9, true)
			        || InputManager.isFirePressed(true)) {
				// A slot with flag -1 has no save and is ignored.
				if (saveFlags[selectedSlot] != -1) {
					loadCount = 0;
					state = 9;
					// Drawing the loading state before the load runs keeps the loading screen
					// visible while it blocks.
					repaint();
					serviceRepaints();
					prepareLoad();

					loadGameState("FL" + playerNames[selectedSlot]);
					currentStageId = ScriptVariables.get(eventKeys[1]).intValue();

					// Stage id 0 starts the opening script and restores the role type from the
					// slot flag.
					if (currentStageId == 0) {
						showMessage("start.s", false);
						ScriptVariables.set("roleType", new Reply(saveFlags[selectedSlot]));
					} else {
						showMessage(currentStageId + ".s", true);
					}
				}
			} else if (InputManager.isKeyPressed(10, true)) {
				if (previousState == 18) {
					focused = true;
				}
				state = previousState;
			}
			break;

		case 8:
			if (InputManager.upPressed()) {
				selectedSlot--;
				// The save list wraps over slots 1 and 2 only, since slot 0 is the auto save.
				if (selectedSlot < 1) {
					selectedSlot = (byte) (slotTitles.length - 1);
				}
			} else if (InputManager.downPressed()) {
				selectedSlot++;
				if (selectedSlot >= slotTitles.length) {
					selectedSlot = (byte) 1;
				}
			} else if (InputManager.isKeyPressed(9, true)
			        || InputManager.isFirePressed(true)) {
				saveFlags[selectedSlot] = (byte) Hero.roleType;
				saveDescriptions[selectedSlot] = messageText;
				saveSlotInfo("FL_recordTitle");

				saveGameState("FL" + playerNames[selectedSlot]);
				state = 12;
				showNotice("保存成功");
			} else if (InputManager.isKeyPressed(10, true)) {
				if (previousState == 18) {
					focused = true;
				}
				state = previousState;
			}
			break;

		case 11:
			updateMenuAction();
			break;
		case 12:
			updateTransition();
			break;
		case 14:
			updateMenuLoad();
			break;
		case 15:
			updateMenuCall();
			break;
		case 16:
			updateState();
			break;
		case 17:
			updateMenuTitle();
			break;
		case 18:
			updateMenuCommon();
			break;
		case 22:
			advanceActionQueue();
			break;
		case 24:
			skipTypewriter();
			break;
		case 25:
			if (InputManager.isKeyPressed(9, true)) {
				state = 26;
			}
			if (InputManager.isKeyPressed(10, true)) {
				effectPhase = 0;
				state = 5;
			}
			break;

		case 26:
			if (InputManager.isKeyPressed(9, true)) {
				urlOpened = true;
				GameMidlet
						.gotoURL("http://portal.example/go/more");
				returnToMenu();
			}
			if (InputManager.isKeyPressed(10, true)) {
				returnToMenu();
			}
			break;

		case 27:
			if (InputManager.isKeyPressed(9, true)) {
				focusRow = 0;
				focused = false;
				clearTitleSlots();
				reloadSaveInfo();
			}
			if (InputManager.isKeyPressed(10, true)) {
				state = 18;
			}
			break;
		default:
			break;
		}
	}
}
