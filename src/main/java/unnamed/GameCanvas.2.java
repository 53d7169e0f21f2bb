package unnamed;

import com.fenroto.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements
  Runnable,
  Selectable
{
  public static GameCanvas instance;
  private Thread gameThread;

  static Font font = Assets.font;

  private byte state;
  private byte previousState;
  private byte nextState;

  private Animation leftPanel;
  private Animation titleAnim;

  Image backgroundImage;
  Image effectImage;

  private Animation cursorSprite;
  private byte effectPhase;

  private int panelLeft;
  private int panelTop;
  private int panelWidth;
  private int panelHeight;
  private int gridLeft;
  private int frameCount;
  private int gridStep;

  private byte coverIndex;
  private byte effectMode;
  private byte angleStep;
  private byte effectLevel;
  private boolean inputLocked;

  int buttonWidth;
  int buttonAreaH;
  int offsetX;
  int offsetY;
  int leftArrowX;
  int menuCount;
  int arrowY;

  private Image backImage;
  private Image logoImage;
  private int animFrame;
  private Image overlayImage;
  private Image auxImage;

  static MusicPlayer soundPlayer;
  static String coverMidPath = "/cover.mid";
  static byte musicEnabled;
  static final byte[] volumeLevels = {0, 25, 50, 75, 100};
  static TextBox[] bars = new TextBox[2];

  private TextBox currentTextBox;
  private Image[] buttonImages;

  boolean inMenu;
  boolean autoPlay;
  private int loadTimer;
  boolean dialogOpen;

  public Dialog dialog;
  public int cameraX;
  public int cameraY;

  private int[] mapFlags;
  private int[][] mapGrid;
  private int mapWidth;
  private int mapHeight;

  RecordStore2 recordStore;
  private String pendingScript;
  private String currentScript;
  private byte mapState;

  private int mapOffsetX;
  private int mapOffsetY;
  private int targetX;
  private int targetY;
  private int scrollSpeedX;
  private int scrollSpeedY;
  private int scrollStep;
  private boolean autoScroll;
  private int typeIndex;
  private boolean cameraLocked;

  public boolean isPaused;
  public String progressLabel;
  public int progressMax;
  public int progressValue;
  public int scrollPos;

  private byte bannerTimer;
  private final int BAR_WIDTH = 126;
  private int bannerSlide;
  private int bannerTextOffset;
  private String bannerText;
  private Vector messageLog = new Vector(10);

  private TextBox[] bottomSlots = new TextBox[3];
  private int[][] bottomSlotData = new int[2][3];
  private boolean gameActive;

  Vector choiceList = new Vector(8);
  private Vector mapScripts = new Vector(5);
  TextBox mainBox;
  Animator activeMenu;

  private Image footerImage;

  private int playAreaW;
  private int playAreaH;
  private int playAreaX;
  private int messageOffset;

  public static String picPath = "/pic/";
  public static String actionPath = "/action/";

  public static Image sharedImageA;
  public static Image digitImage;
  public static Image shanghaiImage;
  public static Image baojiImage;
  public static Animation attackAnim;
  public static Animation debuffAnim;

  private int gameOverTimer;
  private int gameOverFrame;
  private int originX;

  private byte damageMin;
  private byte pageIndex;

  Image[] fxImages;
  private Image[] barImages;
  private Image[] arrowIcons;

  private boolean focused;
  private boolean inDialog;
  private boolean inSlotPick;

  Image hudImageA;
  Image hudImageB;
  private Image counterIcon;
  private Image barFillImage;
  static Image[] numberImages;
  private Image cursorImage2;
  private Image buttonImage;
  public Image cursorImage;
  public Image bigPortrait;
  private Image cursorImage3;
  private Image frameBorder;
  private Image buffer;
  private Animation menuSprite;
  Image coinImage;

  private String currentLine;
  private TextBox overlay;

  private Vector itemList;
  private Vector labelList;
  private Vector enemyList;

  private Vector actors2 = new Vector(100, 20);
  private Vector activeObjects = new Vector(10, 5);
  public Vector enemies = new Vector(20, 10);
  public Vector bullets = new Vector(5, 1);
  public Vector chestList = new Vector(5, 1);
  public Vector drops = new Vector(20, 5);
  public Vector bulletList = new Vector(10, 2);

  public Hero player;
  public boolean heroAlive;
  boolean actionTaken;
  public boolean cheatMode;
  Vector pendingLog;

  public static Animation globalSprite;
  private Animation backdrop;

  public boolean exitRequested;
  static String[] eventKeys = new String[]{ "event", "stageID" };
  public boolean urlOpened;

  int pressedKeys;
  int heldKeys;

  public static int cellSize = 50;
  final int ICON_WIDTH = 14;
  final int ICON_HEIGHT = 14;

  private void loadCoverImages() {
	this.backgroundImage = GfxUtil.loadPackedImage(picPath + "cover_0.p");
	this.effectImage = GfxUtil.loadPackedImage(picPath + "option.p");
	Image[] cursor = new Image[1];
	cursor[0] = GfxUtil.loadPackedImage(actionPath + "optionframe.p");
	cursorSprite = Animation.load(actionPath + "optionframe.n", cursor);
	Image[] logoImg = new Image[5];
	logoImg[0] = GfxUtil.loadPackedImage(actionPath + "cg.p");
	logoImg[1] = GfxUtil.loadPackedImage(actionPath + "cover_1.p");
	logoImg[2] = GfxUtil.loadPackedImage(actionPath + "cover_2.p");
	logoImg[3] = GfxUtil.loadPackedImage(actionPath + "cover_3.p");
	logoImg[4] = GfxUtil.loadPackedImage(actionPath + "hy.p");
	leftPanel = Animation.load(actionPath + "cg.n", logoImg);
	Image[] titleImg = new Image[1];
	titleImg[0] = GfxUtil.loadPackedImage(actionPath + "biaoti.p");
	titleAnim = Animation.load(actionPath + "bt.n", titleImg);

	Image[] attackImg = new Image[1];
	attackImg[0] = GfxUtil.loadPackedImage(actionPath + "attack.p");
	attackAnim = Animation.load(actionPath + "attack.n", attackImg);

	cursorImage3 = GfxUtil.loadPackedImage(picPath + "hand.p");

	if (cursorImage == null) {
		cursorImage = GfxUtil.loadPackedImage(picPath + "ui_9.p");
	}
	if (bigPortrait == null) {
		bigPortrait = GfxUtil.loadPackedImage(picPath + "menu_ui_bg.p");
	}

	if (overlayImage == null) {
		overlayImage = GfxUtil.loadPackedImage(picPath + "menu_music.p");
		auxImage = GfxUtil.loadPackedImage(picPath + "menu_music_bg.p");
	}
	if (arrowIcons == null) {
		arrowIcons = new Image[2];
		for (int i = 0; i < 2; i++)
			arrowIcons[i] = GfxUtil.loadPackedImage(picPath + "arrow_" + i + ".p");
	}
	buttonImages = new Image[2];
	buttonImages[0] = GfxUtil.loadPackedImage(picPath + "loading01.p");
	buttonImages[1] = GfxUtil.loadPackedImage(picPath + "loading02.p");
	backImage = GfxUtil.loadPackedImage(picPath + "last.p");

	loadMenuSprites();

	// Music restarts only when there is no player, or when a different track path was last set.
	// Returning to the cover while /cover.mid is already playing does not restart it.
	if (soundPlayer == null)
		playCoverMusic();
	else if (!coverMidPath.equals("/cover.mid")) {
		coverMidPath = "/cover.mid";
		playCoverMusic();
	}

	this.layoutButtons();
	this.urlOpened = false;
	this.coverIndex = 0;
	this.state = 5;
  }

  void layoutButtons() {
	buttonWidth = effectImage.getWidth();
	// The effect image holds 7 stacked button rows, so one row is a seventh of its height.
	buttonAreaH = effectImage.getHeight() / 7;
	// Centers the button strip on a 240-pixel-wide screen. Shift binds looser than minus, so this
	// is (240 - buttonWidth) / 2; a width of 100 gives 70.
	this.offsetX = 240 - buttonWidth >> 1;
	// Bottom-aligns the button row 20 pixels above the 320-pixel screen edge.
	offsetY = 320 - this.buttonAreaH - 20;
	leftArrowX = this.offsetX - arrowIcons[1].getWidth() - 30;
	menuCount = this.offsetX + buttonWidth + 30;
	// Vertically centers the arrow within the button row, plus 1 pixel; the shift again applies to
	// the whole difference.
	arrowY = offsetY + (this.buttonAreaH - arrowIcons[1].getHeight() >> 1) + 1;
  }

  private void releaseCoverImages() {
	this.backgroundImage = null;
	this.effectImage = null;

	this.angleStep = 0;
	this.effectLevel = 0;
	if (this.cursorSprite != null) {
		this.cursorSprite.images = null;
		this.cursorSprite = null;
	}

	if (this.leftPanel != null) {
		this.leftPanel.images = null;
		this.leftPanel = null;
	}

	if (attackAnim != null) {
		attackAnim.images = null;
		attackAnim = null;
	}

	this.inputLocked = false;
  }

  private void loadGameImages() {
	if (barImages == null) {
		barImages = new Image[2];
		barImages[0] = GfxUtil.loadPackedImage(picPath + "ui_1.p");
		barImages[1] = GfxUtil.loadPackedImage(picPath + "lianji.p");
	}
	if (cursorImage2 == null) {
		cursorImage2 = GfxUtil.loadPackedImage(picPath + "ui_0.p");
	}
	if (barFillImage == null) {
		barFillImage = GfxUtil.loadPackedImage(picPath + "ui_1.p");
	}

	if (buttonImage == null) {
		buttonImage = GfxUtil.loadPackedImage(picPath + "sign.p");
	}

	if (numberImages == null) {
		numberImages = new Image[3];

		for (int i = 0; i < numberImages.length; i++) {
			numberImages[i] = GfxUtil.loadPackedImage(picPath + "ui_" + (3 + i) + ".p");
		}
	}

	if (hudImageA == null) {
		hudImageA = GfxUtil.loadPackedImage(picPath + "zhuangbei.p");
	}

	if (hudImageB == null) {
		hudImageB = GfxUtil.loadPackedImage(picPath + "wupin.p");
	}

	digitImage = GfxUtil.loadPackedImage(picPath + "huifu.p");

	frameBorder = GfxUtil.loadPackedImage(picPath + "ui_11.p");
	buffer = GfxUtil.loadPackedImage(picPath + "ui_2.p");
	footerImage = GfxUtil.loadPackedImage(picPath + "ui_6.p");

	fxImages = new Image[2];
	fxImages[0] = GfxUtil.loadPackedImage(picPath + "ui_xitong.p");
	fxImages[1] = GfxUtil.loadPackedImage(picPath + "ui_xitong2.p");

	coinImage = GfxUtil.loadPackedImage(picPath + "gold.p");

	// Rebuilt on every load; each slot is one 240-wide line tall enough for the font plus 2
	// pixels.
	for (int i = 0; i < 3; i++)
		this.bottomSlots[i] = new TextBox("", 240, 1, font, font.getHeight() + 2);
  }

  private void releaseGameImages() {
	this.hudImageA = null;
	this.hudImageB = null;
	this.frameBorder = null;
	this.buffer = null;
	this.footerImage = null;
	this.fxImages[0] = null;
	this.fxImages[1] = null;
	this.fxImages = null;
	this.buttonImage = null;
	this.barFillImage = null;
	numberImages = null;
	this.barImages = null;
	digitImage = null;
	sharedImageA = null;
	shanghaiImage = null;

	baojiImage = null;

	this.counterIcon = null;
	this.coinImage = null;

	this.cursorImage2 = null;

	// dialog must be non-null here, or this throws before the entity lists are cleared.
	this.dialog.release();
	this.dialog = null;

	if (attackAnim != null) {
		attackAnim.images = null;
		attackAnim = null;
	}

	if (debuffAnim != null) {
		debuffAnim.images = null;
		debuffAnim = null;
	}

	if (globalSprite != null) {
		globalSprite.images = null;
		globalSprite = null;
	}

	if (this.backdrop != null) {
		this.backdrop.images = null;
		this.backdrop = null;
	}

	this.player.releaseResources();

	// Releases each actor before the vectors are emptied; null slots are skipped.
	for (int i = 0; i < actors2.size(); i++) {
		Entity actor = (Entity)actors2.elementAt(i);

		if (actor != null) {
			actor.release();
		}
	}
	this.mapScripts.removeAllElements();
	this.activeObjects.removeAllElements();
	this.enemies.removeAllElements();
	this.bullets.removeAllElements();
	this.drops.removeAllElements();
	this.bulletList.removeAllElements();
	this.actors2.removeAllElements();
	this.choiceList.removeAllElements();
	Assets.cache.clear();
  }

  void loadMenuSprites() {
	if (menuSprite == null) {
		Image[] images = new Image[2];
		images[0] = Assets.loadImage(actionPath + "menu_ui.p");
		images[1] = Assets.loadImage(actionPath + "tx.p");
		menuSprite = Animation.load(actionPath + "menu_ui.n", images);
	}
  }

  void resetSelection() {
	this.state = 12;
	focused = false;
	inDialog = false;
	inSlotPick = false;
	overlay = null;
	currentLine = null;
  }

  void prepareEnding() {
	state = 18;
	damageMin = 0;
  }

  void playCoverMusic() {
	// musicEnabled indexes volumeLevels, so it must stay in 0..4; at 0 nothing is played.
	if (musicEnabled > 0) {
		if (soundPlayer != null) {
			soundPlayer.close();
			soundPlayer = null;
		}
		// The old player is closed before a new one is made, so two tracks never overlap.
		soundPlayer = new MusicPlayer(coverMidPath, -1);
		soundPlayer.setVolume(volumeLevels[musicEnabled]);
		soundPlayer.play();
	}
  }

  private void startGame() {
	loadTimer = 0;
	state = 9;
	// Paints the loading state (9) synchronously before the blocking data load starts.
	repaint();
	serviceRepaints();
	loadGameData();
	createHero(0, (short) 1);
	runScript("start.s", false);
  }

  private void loadGameData() {
	// Any failure while loading is reported, and the game continues with whatever tables were
	// loaded.
	try {
		loadRoles("/role.tbd");
		loadSprites("/sprite.tbd");
		loadEnemies("/enemy.tbd");
		loadEquips("/equip.tbd");
		loadItems("/item.tbd");
		resetGameState();
		// Cover images are released before game images load, which keeps both sets out of memory
		// at the same time.
		releaseCoverImages();
		loadGameImages();
		loadStrings("FL_recordTitle");
	} catch (Exception e) {
		e.printStackTrace();
		GfxUtil.reportError(e);
	}
  }

  public void run() {
	while (GameMidlet.midletInstance.bRunning) {
		long currentTimeMillis = System.currentTimeMillis();
		// When the canvas is hidden, the loop continues at once without sleeping, so it spins
		// until the canvas is shown again.
		if (!isShown()) {
			continue;
		}
		// State 3 is folded back to 0, so a pending script can start on this same pass.
		if (mapState == 3) {
			setMapState((byte) 0);
		}
		// A new script starts only when mapState is 0. pendingScript is cleared before loading, so
		// each request loads once, and the loop restarts without ticking that frame.
		if (mapState == 0 && pendingScript != null) {
			System.out.println("Run Script: " + pendingScript);
			if (recordStore == null) {
				recordStore = new RecordStore2(this);
			}
			currentScript = pendingScript;
			pendingScript = null;
			recordStore.load("/script/" + currentScript);
			continue;
		}
		// recordStore is used here without a null check. This only works if a script was loaded
		// earlier, since that is where recordStore is created.
		if (mapState == 2 && exitRequested) {
			exitRequested = false;
			recordStore.resume();
		}
		try {
			currentTimeMillis = System.currentTimeMillis();
			beforeInput();
			handleKeys(pressedKeys, heldKeys);
			afterInput();
			GfxUtil.update();
			tick();
			repaint();
			serviceRepaints();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// keep a steady frame rate
			long elapsed = System.currentTimeMillis() - currentTimeMillis;
			// Sleeps only for what is left of a cellSize-millisecond frame. With cellSize 50, a
			// tick that took 30 ms sleeps 20 ms, which caps the loop near 20 frames per second; a
			// tick that took longer sleeps nothing.
			if (elapsed < cellSize) {
				try {
					Thread.sleep(cellSize - elapsed);
				} catch (InterruptedException e) {}
			}
		}
	}
	// The midlet exits only after bRunning turns false, which stop() sets.
	GameMidlet.midletInstance.exit();
  }

  public void start() {
	if (gameThread == null) {
		gameThread = new Thread(this);
		gameThread.start();
	}
  }

  public void stop() {
	GameMidlet.midletInstance.bRunning = false;
	if (soundPlayer != null) {
		soundPlayer.close();
		soundPlayer = null;
	}
  }

  void resetGameState() {
	for (int i = 0; i < 3; i++) {
		bottomSlotData[0][i] = 0;
		bottomSlotData[1][i] = 0;
	}
	heroAlive = false;
	cheatMode = false;
	isPaused = false;
	gameActive = true;
	pendingLog = new Vector();
	enemyList = new Vector(20);
	itemList = new Vector();
	labelList = new Vector();
  }

  private void createHero(int id, short level) {
	// Nulls the old hero before constructing the new one, so the old one can be collected during
	// Hero construction.
	player = null;
	player = new Hero(id, level);
	player.init();
	addActor(player);
  }

  private void loadStage(String name) {
	try {
		InputStream resourceAsStream = getClass().getResourceAsStream("/stage/" + name);
		byte[] data = Codec.decode(GfxUtil.readStream(resourceAsStream));
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(stream);
		mapHeight = input.readInt();
		mapWidth = input.readInt();
		mapFlags = new int[mapHeight * mapWidth];
		for (int i = 0; i < mapFlags.length; i++) {
			mapFlags[i] = input.readInt();
			// Keeps only the low 24 bits of each cell and forces the top byte to 0x90. For
			// example, 0x00123456 becomes 0x90123456, so the file's upper byte is always
			// discarded.
			mapFlags[i] = mapFlags[i] & 0xffffff | 0x90000000;
		}
		// The count of grid entries comes from the stream itself. Each entry is read as row value
		// first into [1], then column value into [0], matching how height is read before width
		// above.
		mapGrid = new int[input.readInt()][2];
		for (int i = 0; i < mapGrid.length; i++) {
			mapGrid[i][1] = input.readInt();
			mapGrid[i][0] = input.readInt();
		}
		input.close();
		stream.close();
		resourceAsStream.close();
	} catch (Exception e) {
		GfxUtil.reportError(e);
	}
  }

	void queueBanner(String text) {
		// Shows the text at once if no banner is active. Otherwise it is queued, unless it matches
		// the banner on screen, which drops exact repeats.
		if (this.bannerText == null) {
			startBanner(text);
		} else if (!this.bannerText.equals(text)) {
			this.messageLog.addElement(text);
		}
	}

	private void startBanner(String text) {
		bannerTimer = 1;
		bannerSlide = 0;
		bannerTextOffset = 0;

		this.bannerText = new String(text);
	}

  public void setMapState(byte state)
  {
    this.mapState = state;
  }

  public byte getMapState()
  {
    return this.mapState;
  }

  public void tick()
  {
	switch(state) {
		case 0:
			if(animFrame < 50) {
				animFrame++;
			} else {
				releaseLogoImages();
				this.loadCoverImages();
			}

			break;
		case 1 :
		case 2 :
			if(this.currentTextBox != null) {
				this.currentTextBox.update();
			}

			break;
		case 3 :
			bars[this.effectMode].update();
			break;
		case 4 :
			if (this.animFrame < 20) {
				this.animFrame++;
				break;
			}

			break;
		case 5 :
			// cover intro animation
			switch(effectPhase) {
				case 0 :
					// Each intro phase steps a counter through one animation's frames, then resets
					// the counter to 0 and advances effectPhase.
					if ((this.panelWidth < this.leftPanel.frames[0].frameCount - 1)) {
						this.panelWidth++;
					} else {
						this.panelWidth = 0;
						effectPhase++;
					}

					break;
				case 1 :
					if (this.panelWidth < this.leftPanel.frames[1].frameCount - 1) {
						this.panelWidth++;
					} else {
						this.panelWidth = 0;
					}

					if (this.panelHeight < attackAnim.frames[0].frameCount - 1) {
						this.panelHeight++;
					} else {
						this.panelHeight = 0;
						effectPhase++;
					}

					break;
				case 2 :
					if (this.gridStep < 156) {
						this.gridStep += 4;
					}

					if (this.panelWidth < 20) {
						this.panelWidth++;
						// Alternates between -1 and +1 on each step, giving a one-pixel shake; odd
						// values give +1.
						this.panelLeft = -1 + ((this.panelWidth & 1) << 1);
						this.panelTop = -1 + ((this.panelWidth & 1) << 1);
					} else if (this.gridLeft < 20) {
						this.panelLeft = -1 + ((this.gridLeft & 1) << 1);
						this.panelTop = -1 + ((this.gridLeft & 1) << 1);
					} else {
						this.panelLeft = -1 + ((this.frameCount & 1) << 1);
						this.panelTop = -1 + ((this.frameCount & 1) << 1);
					}

					// Staggered start: each counter begins once the previous one passes 9, and the
					// phase ends when frameCount reaches 20.
					if ((this.panelWidth > 9) && (this.panelHeight < 20)) {
						this.panelHeight++;
					}

					if ((this.panelHeight > 9) && (this.gridLeft < 20)) {
						this.gridLeft++;
					}

					if ((this.gridLeft > 9) && (this.frameCount < 20)) {
						this.frameCount++;

						if (this.frameCount == 20) {
							this.panelWidth = 0;
							this.panelHeight = 0;
							this.gridLeft = 0;
							this.frameCount = 0;
							this.gridStep = 0;
							effectPhase++;
						}
					}

					break;
				case 3 :
					if (this.panelWidth < this.leftPanel.frames[2].frameCount - 1) {
						this.panelWidth++;
					} else {
						this.panelWidth = 0;
						effectPhase++;
					}

					break;
				case 4 :
					// Grows by 10 per tick until it exceeds 182. From 0 that is 19 ticks, ending
					// at 190.
					if (this.panelWidth <= 182) {
						this.panelWidth += 10;
					} else {
						this.panelWidth = 0;
						effectPhase++;
					}

					break;
				case 5:
					if (this.panelWidth <= 104) {
						this.panelWidth += 8;
					} else {
						this.panelWidth = 0;
						effectPhase++;
					}

					break;
				case 6:
					// While inputLocked, effectLevel advances only on ticks where GfxUtil reports
					// a change; the last frame unlocks input.
					if (this.inputLocked) {
						if (this.effectLevel < this.cursorSprite.frames[1].frameCount - 1) {
							if (GfxUtil.hasTickChanged()) {
								this.effectLevel++;
							}
						} else {
							this.effectLevel = 0;
							this.angleStep = 0;
							this.inputLocked = false;
						}
					}

					break;
				default:
					break;
				}
			break;
		case 9:
			updateActors();

			// Holds the loading state for 20 ticks. It then leaves only if inMenu is set, either
			// going to state 10 or, under autoPlay, requesting a script resume.
			if (this.loadTimer < 20) {
				this.loadTimer++;
			} else {
				if (this.inMenu) {
					if (!this.autoPlay) {
						this.state = 10;
					} else {
						this.exitRequested = true;
					}
				}
			}

			break;
		case 10:
			updateCamera();
			updateSprites();
			updateStripes();
			break;
		case 11:
			if (this.mainBox != null) {
			  this.mainBox.update();
			}

			this.activeMenu.update();
			break;
		case 12:
			this.updateGameplay();
			this.updateEntities();
			this.updateMonsters();
			break;
		case 13 :
			this.updateView();
			this.updateMonsters();
			break;
		case 14:
			this.updateSprites();
			this.updateMonsters();
			break;
		case 15 :
			if (this.overlay != null) {
				overlay.update();
			}

			break;
		case 17 :
			updateTimedEvents();
			break;
		case 18 :
			this.updateEffect();
			break;
		case 19 :
			updateFade2();
			break;
		case 20 :
			updateMoving();
			break;
		case 22 :
			if (this.dialogOpen && this.originX == 0) {

				if (this.gameOverTimer < this.gameOverFrame) {
					this.gameOverTimer++;
				} else {
					this.originX = 1;
					this.gameOverTimer = 0;
				}
			}

			break;
		case 24 :
			this.updateTypewriter();
			break;
		default:
			break;
	}

	// These run after every state's update, whatever the state.
	this.updateMessage();
	this.updateBob();
	this.updateBottomSlots();
	this.updateFade();
  }

  void updateBottomSlots() {
	for (int i = 0; i < 3; i++) {
		// Slides each slot in by 10 per tick while it is below -7, then pins it at 3 and counts
		// its timer down to 0.
		if (bottomSlotData[0][i] < -7) {
			bottomSlotData[0][i] += 10;
		} else {
			bottomSlotData[0][i] = 3;

			if (bottomSlotData[1][i] > 0) {
				bottomSlotData[1][i]--;
			}
		}
	}
  }

  void updateBob() {
	if (playAreaH < 20) {
		playAreaH++;
	} else {
		messageOffset += 2;

		if (messageOffset > 2) {
			messageOffset = 2;
		}
	}

	if (actionTaken) {
		playAreaX = 0;
	} else {
		playAreaX++;

		if (playAreaX > 10) {
			playAreaX = 10;
			messageOffset -= 10;

			// Clamped so the message slides no further than its own width plus 3 pixels off the
			// edge.
			if (messageOffset < -playAreaW - 3) {
				messageOffset = -playAreaW - 3;
			}
		}
	}
  }

  void updateGameplay() {
	if (this.dialog != null) {
		dialog.update();
	}

	if (this.isPaused) {
		this.scrollPos -= 4;

		if (this.scrollPos <= 0) {
			this.scrollPos = 0;
		}
	}

	this.updatePlayer();
	this.collectVisible();
	this.updateActors();
	this.autoUseItems();
	this.updateItemCooldowns();
  }

  void collectVisible() {
	this.activeObjects.removeAllElements();
	this.enemies.removeAllElements();
	this.bullets.removeAllElements();
	this.chestList.removeAllElements();
	this.drops.removeAllElements();

	int i = 0;

	// The index advances only when nothing was removed at i. removeElementAt shifts the next
	// element down into slot i, so incrementing there would skip it.
	while (i < this.actors2.size()) {
		Entity entity = (Entity)this.actors2.elementAt(i);

		if (entity != null) {
			// Entities flagged removed are dropped from actors2 here and never updated or drawn
			// again.
			if (entity.removed) {
				this.actors2.removeElementAt(i);
			} else {
				if (entity.type != 0) {
					entity.update();
				}

				if (entity.isInView(this.cameraX, this.cameraY, 240, 320)) {
					this.activeObjects.addElement(entity);

					// Anything with a positive ownerId counts as a bullet, whatever its type, so
					// it is never classed as an enemy, drop or chest.
					if (entity.ownerId > 0) {
						this.bullets.addElement(entity);
					} else {
						switch(entity.type) {
						case 9:
							this.enemies.addElement(entity);
							break;
						case 10:
							// A visible type-10 actor with hp above zero sets up the progress bar
							// and pauses. scrollPos starts at 56 and updateGameplay lowers it by 4
							// per tick, reaching 0 after 14 ticks.
							this.progressValue = ((BattleActor)entity).hp;

							if (this.progressValue > 0) {
								this.progressMax = ((BattleActor)entity).maxHp;
								this.progressLabel = ((BattleActor)entity).template.name;
								this.isPaused = true;
								this.scrollPos = 56;
							}

							this.enemies.addElement(entity);
							break;
						case 11 :
							this.drops.addElement(entity);
							break;
						case 12:
							this.chestList.addElement(entity);
							break;
						}
					}
				} else {
					switch(entity.type) {
					case 9:
						// Off-screen engaged type-9 actors get hp restored unless the event
						// variable holds 2031.
						if( (entity.engaged) && (RecordStore2.getVariable(eventKeys[0]).getValue() != 2031)) {
							((BattleActor)entity).restoreHp();
						}

						break;
					case 10:
						this.isPaused = false;

						if (((BattleActor)entity).marked) {
							entity.update();
							this.enemies.addElement(entity);
						}

						break;
					case 11 :
						// Drops that leave the view are marked removed, so the next pass deletes
						// them from actors2.
						entity.removed = true;
						break;
					case 12:
						((Pickup)entity).active = false;
						break;
					case 13 :
	                    entity.update();
	                    break;
					}
				}

				i++;
			}
		} else {
			i++;
		}
	}

	i = 0;

	// Same rule as above: the index only moves forward when the current effect stays in the list.
	while (i < this.bulletList.size()) {
		Effect effect = (Effect)this.bulletList.elementAt(i);

		if (effect.removed) {
			this.bulletList.removeElement(effect);

		} else {
			i++;
		}
	}
  }
}
