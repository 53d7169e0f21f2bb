/*
 * Runs the whole game on one full-screen canvas: a thread from start() loops while the midlet's
 * bRunning flag holds, and each frame reads input, advances the current screen in tick() and
 * repaints through paintState. The byte field state names the screen, and the input, update and
 * paint methods each switch on it. Story scripts run in a ScriptRunner and call back through
 * callFunction. A call that opens a timed screen changes state, and when that screen ends it sets
 * exitRequested, so run() resumes the script while mapState is 2. Saves go to record stores, and
 * data tables load from resources.
 */
package unnamed;
import com.fenroto.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.rms.RecordStore;



/**
 * Runnable makes the canvas the body of its own game thread. ScriptHost lets the ScriptRunner that
 * run() builds with this canvas reach callFunction.
 */
public class GameCanvas extends FullCanvas implements Runnable, ScriptHost {

    /**
     * Set by the constructor so other classes can reach the running canvas; a second GameCanvas
     * would replace it.
     */
    public static GameCanvas instance;


    private Thread gameThread;


    /**
     * Shared text font taken from Assets when the class loads. fontHeight, lineHeight and
     * bannerHeight are computed from it once, so the font cannot change later without recomputing
     * them.
     */
    static Font font = Assets.defaultFont;
    private static int fontHeight = font.getHeight(); //字体高度

    /**
     * Screen code that tick, handleInput, handleTouch and paintState switch on: 0 logo, 1 help, 2
     * about, 3 sound settings, 4 sound prompt, 5 main menu, 7 load, 8 save, 9 loading, 10 stripe
     * wipe, 11 script choice, 12 world, 13 camera pan, 14 dialogue, 15 shop, 16 paused, 17 text
     * boxes, 18 game menu, 19 wait, 20 scripted walk, 22 game over, 24 typewriter, and 25 to 27
     * exit prompts.
     */
    private byte state;
    /**
     * Screen to return to when an overlay closes, such as help, settings, a save list or a text
     * box. showBox does not overwrite it while already in state 17, so a chain of boxes still
     * returns to the first screen.
     */
    private byte previousState;
    /**
     * hideNotify writes this only when the game is not already paused, so a second hide keeps the
     * first screen. handlePauseInput and the pause touch handler restore it.
     */
    private byte menuIndex; //进入暂停界面前的状态
    private Animation leftPanel;
    private Animation mainMenu;
    Image backgroundImage;
    Image effectImage;
    private Animation cursorSprite;
    /**
     * Intro phase of the main menu, 0 to 6, advanced by tick case 5. Menu input by key or touch is
     * accepted only at phase 6. Nothing resets it when the title menu is rebuilt, so returning
     * from a game skips the intro.
     */
    private byte fadeStep;
    /**
     * Shake offset of the cover image in intro phase 2, flipping between -1 and +1 on alternate
     * frames. panelTop takes the same value for the vertical offset.
     */
    private int panelLeft;
    private int panelTop;
    /**
     * Reused by the intro phases as the running frame or slide distance, and reset to 0 at each
     * phase change.
     */
    private int panelWidth;
    /**
     * Frame of attackAnim in intro phase 1, and the counter of the second of the four bursts in
     * phase 2.
     */
    private int panelHeight;
    /**
     * Counter of the third burst in phase 2. frameCount counts the fourth, and its reaching 20
     * ends the phase.
     */
    private int gridLeft;
    private int frameCount;
    /**
     * Half-height of the gap between the two black bars in phase 2. It grows by 4 per frame up to
     * 156, so the bars uncover nearly all 320 rows in 39 frames.
     */
    private int gridStep;
    /**
     * Wraps between 0 and 6 and indexes both the seven-row option strip in effectImage and the
     * action switch in the menu handlers.
     */
    private byte effectPhase; //主菜单选中项
    /**
     * Also picks which of the two bars[] boxes tick updates and which half of the panel
     * drawSoundSettings highlights.
     */
    private byte effectMode; //音量设置界面中选中的设置项
    /**
     * Sequence of cursorSprite: 1 while the option-switch animation plays, 0 at rest.
     * paintMainMenu draws the option label only at 0.
     */
    private byte angleStep;
    /**
     * Frame within the switch animation. It advances only when GfxUtil.hasTickChanged() reports a
     * new tick; at the sequence end inputLocked clears.
     */
    private byte effectLevel;
    /**
     * While set, arrows and confirm are ignored, so a new choice cannot start before the switch
     * animation finishes.
     */
    private boolean inputLocked; //主菜单切换选项时为true
    /**
     * Layout of the main-menu option strip, computed by layoutButtons: the strip width, the height
     * of one of its seven rows, the top-left corner, both arrow x positions and the arrow y.
     */
    int buttonWidth;
    int buttonAreaH;
    int offsetX;
    int offsetY;
    int leftArrowX;
    int menuCount; //右箭头横坐标
    int arrowY;
    private Image endingSubImage;
    private Image endingTitleImage;
    private Image[] frames;
    private Image backImage;
    private Image bgImage;
    private int animFrame;
    private Image overlayImage;
    private Image auxImage;
    private Image cornerIcon;
    /**
     * One music player shared by all screens, null while music is off. playCoverMusic, stopMusic,
     * exitApp, hideNotify and the volume controls close and clear it.
     */
    static MusicPlayer soundPlayer; //游戏背景音乐
    /**
     * Resource path of the current tune. Script function 42 changes it, and loadCoverImages
     * switches back to the cover tune when the title menu returns.
     */
    static String coverMidPath = ("/cover.mid");
    /**
     * Ranges 0 to 4 and indexes percentSteps. It is saved with each game, and loadGameState reads
     * it back.
     */
    static byte musicEnabled; //音量档位 0表示关闭 非0表示播放
    final static byte[] percentSteps = new byte[]{0, 25, 50, 75, 100}; //各档位对应的音量
    /**
     * Despite the name, the threshold percentage for automatic potions in autoUseItems. The sound
     * screen's second row changes it in steps of 10 between 10 and 50: down while above 10, up
     * while at most 40. It is saved with the game.
     */
    byte volume = 50;
    /**
     * Two text boxes for the sound screen's rows. They are built from menuLabels on entry and
     * nulled on leaving, and tick case 3 and drawSoundSettings need them while state is 3.
     */
    static TextBox[] bars = new TextBox[2];
    String[] menuLabels = new String[]{"音量设置", "设置自动使用药品恢复生命或魔法的最低百分比\n当主角生命或魔法的百分比小于该临界值时，系统将自动使用药品恢复。"};
    /**
     * Help page text. The main menu and the game menu's system tab both open it in state 1.
     */
    private String helpText = " \n- 操作方法 -\n人物移动及菜单栏选项切换：导航键 上、下、左、右或 2、4、6、8 \n确定或调出系统菜单：左软键\n 取消或开启小地图：右软键\n攻击：导航键中键或数字键5\n技能及物品快捷键：1、3、7、9、*、#";
    private String aboutText = "示例游戏公司\n\n明日在线 今日再现\n\n北京客服：010-00000000\n\nservice@studio.example\n\n版本号:1.0.0";
    private TextBox currentTextBox;
    private byte selectedSlot;
    /**
     * Three save slots. The save screen offers only slots 1 and 2, while script function 104
     * writes slot 0. loadSlotInfo and saveSlotInfo keep titles, descriptions and flags together in
     * one record.
     */
    private String[] slotTitles = new String[]{"自动存档", "玩家存档", "玩家存档"};
    private String[] saveDescriptions = new String[]{"", "", ""};
    /**
     * The value stored is Hero.roleIndex at save time. Loading a save made at stage 0 hands it to
     * the opening script as the variable roleType.
     */
    private byte[] saveFlags = new byte[]{-1, -1, -1}; //存档的角色类型，-1表示空档
    /**
     * Suffixes of the per-slot record store names: the game state of a slot lives in the store
     * named "FL" followed by this entry.
     */
    String[] playerNames = new String[]{"Auto", "player0", "player1"};
    private Image[] buttonImages;
    /**
     * Set by startStage. Once loading has run 20 frames (state 9), it lets the loading screen end
     * into the stripe wipe, or with autoPlay it signals the script and leaves the screen to the
     * script.
     */
    boolean inMenu;
    boolean autoPlay;
    /**
     * Loading-screen frame count, 0 to 20. drawLoadingScreen fills the bar by loadTick/20 and
     * cycles the dots.
     */
    private int loadTick;
    /**
     * x offsets of the even and odd black stripes drawn by drawStripes. updateStripes moves the
     * two sets in opposite directions.
     */
    int scrollOffset = 0;
    int scrollIndex = 0;
    /**
     * Set by gameOver. It lets the game-over animation run in state 22 and makes updateStripes
     * close the stripes instead of opening them.
     */
    boolean dialogOpen;
    /**
     * The stage's tile map: layers, walkability and pixel size. It is null before loadMap and
     * after clearSaveState, so camera and paint code test it first.
     */
    public TileMap dialog;
    /**
     * Top-left of the 240x320 view in map pixels. Objects are drawn at their position minus these
     * values.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Minimap colours, one ARGB int per cell, mapWidth by mapHeight, read from the stage file by
     * loadStage.
     */
    private int[] mapFlags;
    private int[][] mapGrid;
    private int mapWidth;
    private int mapHeight;
    public boolean autoRun; //小地图开关
    /**
     * Despite its name, the ScriptRunner that executes story scripts. run() creates it the first
     * time a script is queued, and many script callbacks call refresh() on it, so they rely on it
     * existing.
     */
    ScriptRunner recordStore;
    /**
     * Script file queued by showMessage. run() starts it once mapState is 0 and then clears it, so
     * a newer call made before then replaces an older one.
     */
    private String pendingScript;
    /**
     * Name of the script last started. updateMonsters compares each wanderer's key with it, so a
     * wanderer stands still while its own script runs.
     */
    private String currentScript;
    /**
     * Script runner status, set through setMapState. run() starts queued scripts only at 0,
     * resumes a paused script at 2 once exitRequested is set, and turns 3 back into 0.
     */
    private byte mapState;
    /**
     * Camera pan mode for state 13: 0 moves toward targetX and targetY, 1 moves by fixed speeds
     * for lastKey frames.
     */
    private byte menuFocus;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int scrollX;
    private int scrollY;
    /**
     * Destination of a mode-0 pan, already clamped to the map by centerOn.
     */
    private int targetX;
    private int targetY;
    /**
     * Set by script function 68. While true, updateCamera leaves the camera where it is.
     */
    private boolean busy;
    private int shakeTimer;
    /**
     * Frame count of a mode-1 pan, set by scrollBy.
     */
    private int lastKey;
    /**
     * Sprites in a scripted animation (updateActors) or walk (updateMoving). For a walk, the
     * parallel arrays hold per sprite the direction code, the step per frame, the total distance
     * and the distance covered.
     */
    private Entity[] actors;
    private int[] entityXs;
    private int[] entityYs;
    private int[] entityHps;
    private int[] entityStates;
    /**
     * During a scripted hero walk, true makes the camera follow the hero. False only records in
     * mapOffsetX and mapOffsetY the view the hero would need.
     */
    private boolean autoScroll;
    /**
     * Despite the name, true while a boss (kind 10) with hp left is on screen. paintScene then
     * shows the boss bar in place of the stage title.
     */
    public boolean isPaused;
    /**
     * Boss name and hp values for the top bar. collectVisible refreshes them each frame while the
     * boss is visible.
     */
    public String progressLabel;
    public int progressMax;
    public int progressValue;
    /**
     * It also serves as the y of the boss hp bar.
     */
    public int lineHeight = font.getHeight(); //行高
    /**
     * Despite the name, the x of the boss hp bar. The bar is 57 by 9 pixels.
     */
    public int bottomBarY = 182;
    public int scrollPos;
    /**
     * Style of the text box now shown: 0 is a full page, 1 a centred framed box, as passed to
     * showBox.
     */
    private byte currentLevel;
    private TextBox activeTextBox; //当前需要显示的文本
    /**
     * Queues behind activeTextBox, kept in step. Each showBox call made while a box is showing
     * appends one entry to all three, and the code that advances removes the head of each
     * together.
     */
    private Vector pendingBoxes = new Vector();
    private Vector pendingKinds = new Vector();
    private Vector delayQueue = new Vector();
    /**
     * How the current box ends. A positive value advances it after that many ms, 0 advances it on
     * any key, and -1 waits for the action key.
     */
    long delayMs;
    /**
     * Time the current box has been shown, grown by cellSize each frame. With delayMs 2000 the box
     * moves on after 40 frames.
     */
    long dialogDelay;
    /**
     * Banner phase: 0 idle, 1 opening, 2 scrolling text.
     */
    private byte bannerTimer;
    private final int barWidth = 126;
    private final int bannerHeight = font.getHeight() + 10;
    /**
     * Half the banner width while it opens. drawBanner draws it 2*bannerSlide wide from x
     * 172-bannerSlide, so it grows outward from x 172.
     */
    private int bannerSlide;
    private int bannerTextOffset;
    private String bannerText;
    /**
     * Banner texts waiting while another one scrolls. updateBanner takes them in order.
     */
    private Vector messageLog = new Vector(10);
    /**
     * Three lines of the bottom message log, newest in slot 0. addMessage shifts the older ones
     * up.
     */
    private TextBox[] bottomSlots = new TextBox[3];
    /**
     * Per bottom line, row 0 holds its x, which slides in from minus its width, and row 1 its
     * remaining life in frames. A line is drawn while its life is positive.
     */
    private int[][] bottomSlotData = new int[2][3];
    /**
     * Life in frames that addMessage gives a new bottom line. The countdown starts only once the
     * line has slid in.
     */
    private int menuBaseY = 35;
    /**
     * Wrapped lines of the typewriter screen (state 24). lineIndex is the line being revealed and
     * charX its revealed width in pixels.
     */
    String[] textLines;
    int charX = 0;
    int lineIndex = 0;
    /**
     * If set, the typewriter returns to the world by itself once done.
     */
    boolean autoAdvance;
    private boolean active;
    /**
     * Event records of three ints (stage id, event id, value) added by addEventRecord. dropItems
     * reads a record whose first value is a boss id as (id, equipment type index, percent chance).
     */
    Vector choiceList = new Vector(8);
    /**
     * Tile-triggered scripts from setMapScript, at most one per tile pair. getMapScript looks them
     * up whenever the hero enters a new tile.
     */
    private Vector mapScripts = new Vector(5);
    /**
     * Tile column of the hero's centre at the last check; frameCounter is the row. setTitle sets
     * both to -1 so the first tile of a stage triggers its script.
     */
    private int selectedRow;
    private int frameCounter;
    TextBox mainBox;
    /**
     * Option list of a script choice (state 11). Animator handles its cursor.
     */
    Animator activeMenu;
    /**
     * Index picked in the last script choice, or -1 for cancel. Script function 46 reads it.
     */
    int chosenAction;
    /**
     * Whether key 10 may cancel the choice.
     */
    boolean canUseAction;
    TextBox captionBox; //描述文本框
    String caption;
    private Image footerImage;
    private Image captionImage;
    /**
     * Object the hero last talked to. While it is set, steering the hero also turns it to its
     * stored facing if it is a Pickup.
     */
    private Entity focusEntity;
    Animation captionFont;
    /**
     * Stage title from setTitle. Saving also stores it as the slot's description.
     */
    private String messageText;
    /**
     * Pixel width of the title text.
     */
    private int playAreaW;
    /**
     * Frames since setTitle, up to 20. The title's rightward drift waits for it.
     */
    private int playAreaH;
    /**
     * Frames the hero has stood still, up to 10. After that the title slides back into view.
     */
    private int playAreaX;
    /**
     * Title x relative to the right edge. -width-3 right-aligns it with a 3-pixel margin, and 2
     * puts it just past the edge.
     */
    private int messageOffset;
    public static String picPath = "/pic/";
    public static String actionPath = "/action/";
    public static Image sharedImageA;
    public static Image digitImage;
    public static Image shanghaiImage;
    public static Image baojiImage;
    public static Animation attackAnim;
    public static Animation debuffAnim;
    /**
     * Frame of the game-over animation. gameOverFrame is the last frame of its first sequence.
     */
    private int gameOverTimer;
    private int gameOverFrame;
    /**
     * Used as the game-over animation sequence: 0 while the first sequence plays, then 1.
     */
    private int originX;
    /**
     * Game menu tab 0 to 4 (stats, items and equipment, skills, tasks, system). frame.draw also
     * uses it as the panel sequence.
     */
    private byte menuTab;
    /**
     * System tab row, 0 to 4.
     */
    private byte focusRow;
    /**
     * Stats tab attribute cursor, 0 to 3, in a 2x2 layout: even values on the left, 0 and 1 on
     * top.
     */
    private byte focusColumn;
    /**
     * Equipment slot, 0 to 3, in the same 2x2 layout. It indexes player.equipment, so it must stay
     * in that range.
     */
    private byte equipSlot;
    /**
     * Cursor in a five-wide item grid.
     */
    private short listCursor;
    private byte skillIndex;
    /**
     * Despite the name, the index of the selected task in itemList and labelList.
     */
    private byte animFrame2;
    /**
     * Row in the open choice pop-up.
     */
    private byte choiceIndex;
    /**
     * Shop cursor, in whichever grid confirmPending selects.
     */
    private short columnIndex;
    /**
     * Position and size of the tip box (overlay), set by the tip builders. The paint code draws a
     * frame 3 pixels larger around it.
     */
    int frameOffsetX;
    int frameOffsetY;
    int dragWidth;
    int dragHeight;
    /**
     * Row of the cursor in a five-wide grid, used both as the scroll row and for the scroll
     * marker. pageCount is the number of rows.
     */
    int pageIndex;
    int pageCount;
    Image[] fxImages;
    private Image[] barImages;
    private Image[] arrowIcons;
    private boolean focused;
    /**
     * A choice pop-up is open in the game menu or shop; the arrows then move choiceIndex or the
     * quantity.
     */
    private boolean inDialog;
    /**
     * Choosing one of the quick slots for an item or a skill. cursorSlot is the slot under the
     * cursor.
     */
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
    private Animation frame;
    Image coinImage;
    private byte equipPane;
    private String currentLine;
    private TextBox overlay;
    private Vector itemList;
    private Vector labelList;
    /**
     * Fixed menu panel rectangle, centred on the 240x320 screen by the constructor.
     */
    private final int panelX;
    private final int panelY;
    private final int panelWidth2;
    private final int panelHeight2;
    private int listWidth;
    /**
     * Labels of the open pop-up, built by openItemMenu. listWidth is its box width.
     */
    private String[] choices;
    /**
     * Candidate pieces for the equipment slot being swapped.
     */
    private Vector itemList2;
    byte cursorSlot;
    /**
     * Animation sequence drawn for the hero on the skills tab.
     */
    int chapter = 1;
    /**
     * In the shop, true while the cursor is in the player's own items (selling) rather than in the
     * stock (buying).
     */
    private boolean confirmPending;
    /**
     * Despite the name, the shop stock: one ItemStack per buffTypes entry, filled the first time
     * openShop finds it empty.
     */
    private Vector enemyList;
    /**
     * Shop pop-up kind: 0 has quantity and price, 1 is a plain confirm for equipment, and 2 is
     * handled like 0.
     */
    byte dialogType;
    /**
     * Stack that the quantity pop-up is about.
     */
    private ItemStack hudView;
    /**
     * Quantity in the pop-up. menuPrice is the total shown for it.
     */
    private int count;
    private int menuPrice;
    /**
     * Data tables read by loadGameData: role templates, sprite types, monster templates, equipment
     * types and consumables. They are static so entity code can reach them.
     */
    static RoleTemplate[] unitStates;
    static ItemType[] itemTypes;
    static ActorTemplate[] monsterTypes;
    static EffectType[] effectTypes;
    static ItemDef[] buffTypes;
    /**
     * Every entity of the stage, hero included. collectVisible rebuilds the lists below from it
     * each world frame.
     */
    private Vector actors2 = new Vector(100, 20);
    /**
     * Entities overlapping the view. isPathClear tests collisions only against these, and
     * drawObjects draws them.
     */
    private Vector activeObjects = new Vector(10, 5);

    /**
     * Visible kind 9 and 10 battle actors, plus off-screen bosses that have marked the hero.
     */
    public Vector enemies = new Vector(20, 10);
    /**
     * Visible entities with lifetime above 0, moved as wanderers by updateMonsters.
     */
    public Vector bullets = new Vector(5, 1);
    public Vector chestList = new Vector(5, 1);
    /**
     * Visible kind 11 entities, which updateEntities moves and hit-tests as Effect objects.
     */
    public Vector drops = new Vector(20, 5);
    /**
     * Effects kept outside actors2. updateEntities moves and hit-tests them, paintScene draws them
     * over the map, and collectVisible prunes removed ones.
     */
    public Vector bulletList = new Vector(10, 2);
    /**
     * Scratch list in clearObjects that carries kind 13 pickups over to the new stage list.
     */
    public Vector deadObjects = new Vector(10, 2);
    private int currentStageId; //当前关卡编号
    /**
     * Vertical offset of the quick-slot bar, 0 to 40. paintScene grows it while the hero stands
     * near the bottom, so the bar slides out of the way, and skill-button touches work only at 0.
     */
    private byte fadeAlpha;
    public Hero player;
    /**
     * Set once a stage has loaded. updatePlayer lets the action key attack only after that.
     */
    public boolean heroAlive;
    /**
     * A direction key was seen this frame. releaseAction clears it on key release, and
     * updateEntities uses it to try sliding around corners.
     */
    boolean actionTaken;
    /**
     * The action key was seen since the last world update.
     */
    private boolean actionHeld;
    /**
     * Set by script function 100. While true, handleWorldInput ignores all world keys.
     */
    public boolean cheatMode;
    public boolean flagB; //为true时不响应按键和触屏
    /**
     * The last action press started an object's script, so that press does not also attack.
     */
    private boolean interacted;
    /**
     * Despite the name, asks paintScene to slide the quick-slot bar down. updateEntities sets it
     * when the hero is near the bottom edge, and script function 97 sets it directly.
     */
    private boolean needsRedraw;
    /**
     * Used items whose timed effects still count down in updateItemCooldowns.
     */
    Vector pendingLog;
    /**
     * While set, paintState draws into fadeImage and filters the result onto the screen with
     * fadeAlpha2; updateFade ends it.
     */
    boolean fading;
    /**
     * Direction argument of startFade, passed on to the filter.
     */
    private byte fadeTarget;
    /**
     * Filter level 0 to 127, raised by fadeSpeed each frame.
     */
    public byte fadeAlpha2;
    public byte fadeSpeed;
    Image fadeImage;
    Graphics fadeGraphics;
    /**
     * Shared animation released in clearSaveState.
     */
    public static Animation globalSprite;
    /**
     * Game-over animation, loaded by gameOver.
     */
    private Animation backdrop;
    private final int[] sineTable = new int[]{0, 5236, 10453, 15643, 20791, 25882, 30902, 35837, 40674, 45400, 50000, 54464, 58779, 62932, 66913, 70711, 74314, 77715, 80902, 83867, 86603, 89101, 91355, 93358, 95106, 96593, 97815, 98769, 99452, 99863, 100000}; //0到90度每3度的正弦值，放大100000倍
    /**
     * Hex colours used inside text markup of the form <c=colour,...>. Index 0 is white.
     */
    public static final String[] colorCodes = new String[]{"ffffff", "d7143b", "4eb2ff", "7DCE08", "ff6c00", "d70369"};
    boolean canMove;
    public boolean exitRequested;
    /**
     * Attribute names used in tips and messages. Callers use fixed indices: 0 hp, 1 mp, 2 to 5 the
     * four point-buy attributes, 6 hit, 7 crit, 8 dodge.
     */
    public static String[] attributeNames = new String[]{"生命", "魔法", "体力", "力量", "智慧", "敏捷", "命中", "暴击", "闪躲"};
    /**
     * Script variable names: index 0 holds the event id, index 1 the current stage id.
     */
    static String[] eventKeys = new String[]{"event", "stageID"};
    /**
     * Set just before a web page is opened on exit, so hideNotify does not switch to the pause
     * screen.
     */
    public boolean urlOpened;
    /**
     * Remembers that input was locked (flagB) when the game was hidden, so leaving the pause
     * screen locks it again.
     */
    boolean exitPending;
    /**
     * Last touch-down point, or -1 when there is none. handleTouch reads it once per frame.
     */
    int pointerX, pointerY;

    /**
     * Despite the name, the frame period in milliseconds. run() pads each frame to it, the waits
     * count it as the time of one frame, and placeSprite divides by it.
     */
    public static int cellSize = 50;
    /**
     * Extra frames the typewriter screen holds after the last line before it finishes.
     */
    public static int cellGap = 20;
    /**
     * Weights of the four tiles checked on each side by computeBlockedDirection.
     */
    private static final int[] directionBits = new int[]{8, 4, 2, 1};
    /**
     * Tile offsets indexed [heading][side][tile][dx, dy]. For each heading and side the four tiles
     * are the one beside the hero, the one diagonally ahead on that side, and the two beyond them.
     */
    public static final int[][][][] directionOffsets = new int[][][][]{{{{-1, 0}, {-1, -1}, {-2, 0}, {-2, -1}}, {{1, 0}, {1, -1}, {2, 0}, {2, -1}}}, {{{-1, 0}, {-1, 1}, {-2, 0}, {-2, 1}}, {{1, 0}, {1, 1}, {2, 0}, {2, 1}}}, {{{0, -1}, {-1, -1}, {0, -2}, {-1, -2}}, {{0, 1}, {-1, 1}, {0, 2}, {-1, 2}}}, {{{0, -1}, {1, -1}, {0, -2}, {1, -2}}, {{0, 1}, {1, 1}, {0, 2}, {1, 2}}}};
    /**
     * When not null, drawDebugText draws it in red near the top of every frame.
     */
    public static String debugText = null;
    final int cellSize2 = 14;
    final int cellPadding = 14;
    final int rowGap = 14;
    final int bottomPad = 14;
    boolean captionOnly;
    /**
     * Count of task drops awarded in checkTaskEvents. Once it reaches 10, the task's closing
     * script runs on the next kill.
     */
    byte lastCommand;
    /**
     * Set by script function 57. When true, dropItems leaves out the rollDefense entry and gives
     * drops mode 2.
     */
    boolean followPlayer;


    /**
     * Sets the screen bounds in Assets, centres the 176x204 menu panel, then loads the
     * sound-prompt images and enters state 4. The game thread does not run until start() is
     * called.
     */
    public GameCanvas() {
        instance = this;
        Assets.setBounds(0, 0, 240, 320);

        panelWidth2 = 176;
        panelHeight2 = 204;
        panelX = (240 - panelWidth2) >> 1; //版居中 32 58
        panelY = (320 - panelHeight2) >> 1;

        loadTitleImages();

    }

    /**
     * Loads the images of the opening sound prompt and shows that prompt as state 4. cornerIcon
     * stays loaded, since the back hints of later screens draw it.
     */
    private void loadTitleImages() { //载入标题界面图片
        cornerIcon = GfxUtil.loadPackedImage(picPath + ("back.p"));
        endingSubImage = GfxUtil.loadPackedImage(picPath + ("soundask.p")); //是否开启声音
        endingTitleImage = GfxUtil.loadPackedImage(picPath + ("title.p")); //标题
        bgImage = GfxUtil.loadPackedImage(picPath + ("logo2.p"));
        state = 4;
    }

    /**
     * Drops the prompt images once a choice is made; cornerIcon is kept.
     */
    private void releaseTitleImages() { //释放标题界面图片
        endingSubImage = null;
        endingTitleImage = null;
        bgImage = null;
    }

    /**
     * Loads the eight logo frames and their background, then starts the logo screen (state 0) at
     * frame 0. tick releases the frames after 50 frames.
     */
    private void loadLogoImages() { //载入logo图片
        frames = new Image[8];
        for (int index = 0; index < frames.length; index++) {
            frames[index] = GfxUtil.loadPackedImage(picPath + "logo" + index + ".p");
        }
        bgImage = GfxUtil.loadPackedImage(picPath + "bg.p");
        animFrame = 0;
        state = 0;
    }

    /**
     * Nulls the frame array so the logo images can be collected.
     */
    private void releaseLogoImages() { //释放logo图片
        for (int index = 0; index < frames.length; index++) {
            frames[index] = null;
        }
        frames = null;
    }

    /**
     * Runs when the canvas is hidden. Unless the game is already paused, it stops music, turns an
     * input lock into exitPending, and, unless a web page was just opened, saves the screen in
     * menuIndex and switches to the pause screen 16.
     */
    protected void hideNotify() {
        if (state != 16) {
            if (musicEnabled != 0 && soundPlayer != null) {
                soundPlayer.close();
                soundPlayer = null;
            }

            if (flagB) {
                flagB = false;
                exitPending = true;
            }
            if (!urlOpened) {
                menuIndex = state;
                state = 16;
            }

        }
    }


    /**
     * Key presses are ignored while flagB locks input. keyReleased has no such check, so releases
     * are still passed on.
     */
    protected void keyPressed(int key) {
        if (flagB) {
            return;
        }
        Assets.onKeyPressed(key);
    }

    protected void keyReleased(int key) {
        Assets.onKeyReleased(key);
        Assets.clearKeys();
    }


    /**
     * Stores the touch point for handleTouch, which runs on the game thread. Touches are dropped
     * while flagB is set.
     */
    protected void pointerPressed(int touchX, int touchY) {
        if (flagB) {
            return;
        }
        this.pointerX = touchX;
        this.pointerY = touchY;
    }

    /**
     * Release only resets the point, so a tap acts once, in the first frame after it lands.
     */
    protected void pointerReleased(int touchX, int touchY) {
        this.pointerX = -1;
        this.pointerY = -1;
    }

    /**
     * Touch counterpart of handleInput, run once per frame from run() with the stored point. Each
     * case tests fixed screen boxes, and most screens have a back button box at (212,294) sized 26
     * by 24. The point is reset at the end.
     */
    void handleTouch(int touchX, int touchY) {
        if (pointerX < 0 && pointerY < 0) { //没有按下记录时不处理
            return;
        }
        switch (state) {
            case 1:
            case 2:
                // The back button of the help and about screens returns to the screen that opened
                // them.
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    currentTextBox = null;
                    state = previousState;
                }
                break;
            case 3: //音量菜单

                // Right arrow of the music row, box at (165,115). It moves focus to that row, then
                // raises the level up to 4. Level 1 starts a new player; higher levels restart the
                // running one at the volume from percentSteps.
                if (GfxUtil.pointInRect(touchX, touchY, 165, 115, 18, 22)) {
                    if (effectMode == 1) {
                        effectMode = 0;
                        bars[effectMode].scrollY = 0;
                    }
                    if ((int) musicEnabled < (int) percentSteps.length - 1) {//0，1，2，3，4
                        musicEnabled = (byte) ((int) musicEnabled + 1);
                        if ((int) musicEnabled == 1) {
                            playCoverMusic();
                        } else {
                            soundPlayer.stop();
                            soundPlayer.setVolume(percentSteps[musicEnabled]);
                            soundPlayer.play();
                        }
                    }
                }
                // Left arrow of the music row. At level 0 the player is closed and cleared.
                if (GfxUtil.pointInRect(touchX, touchY, 54, 115, 18, 22)) {
                    if (effectMode == 1) {
                        effectMode = 0;
                        bars[effectMode].scrollY = 0;
                    }
                    if ((int) musicEnabled > 0) {
                        musicEnabled = (byte) ((int) musicEnabled - 1); //0，1，2，3，4
                        if ((int) musicEnabled == 0) {
                            soundPlayer.close();
                            soundPlayer = null;
                        } else {
                            soundPlayer.stop();
                            soundPlayer.setVolume(percentSteps[musicEnabled]);
                            soundPlayer.play();
                        }
                    }
                }
                // Left arrow of the threshold row. The tap also moves focus to that row.
                if (GfxUtil.pointInRect(touchX, touchY, 78, 225, 18, 22)) {
                    if (effectMode == 0) {
                        effectMode = 1;
                        bars[effectMode].scrollY = 0;
                    }
                    if ((int) volume > 10) {
                        volume = (byte) ((int) volume - 10);
                    }
                }
                // Right arrow of the threshold row; the at-most-40 test makes 50 the top value.
                if (GfxUtil.pointInRect(touchX, touchY, 142, 225, 18, 22)) {
                    if (effectMode == 0) {
                        effectMode = 1;
                        bars[effectMode].scrollY = 0;
                    }
                    if ((int) volume <= 40) {
                        volume = (byte) ((int) volume + 10);
                    }
                } else if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    // Leaving drops both text boxes. The screen must be entered through code that
                    // rebuilds them, since tick and paint need them in state 3.
                    for (int index = 0; index < bars.length; index++) {
                        bars[index] = null;
                    }
                    state = previousState;
                }
                break;
            case 4: //Title界面菜单
                // Right box of the prompt at x ((240+w)>>1)-23, where w is the title image width;
                // for w 200 it starts at 197. It turns music off, and both answers go on to the
                // logo screen.
                if (GfxUtil.pointInRect(touchX, touchY, (240 + endingTitleImage.getWidth() >> 1) - 23, 270, 22, 22)) {
                    musicEnabled = 0; // 点击“否”
                    releaseTitleImages();
                    loadLogoImages();
                    break;
                }
                // Left box: keeps an existing music level, or sets 2 (50 percent) when music was
                // off.
                if (GfxUtil.pointInRect(touchX, touchY, (240 - endingTitleImage.getWidth() >> 1) + 1, 270, 22, 22) ?
                        true : false) {
                    if (musicEnabled == 0) {
                        musicEnabled = 2;
                    }
                    releaseTitleImages();
                    loadLogoImages();
                }
                break;
            case 5: //主菜单
                // Touch is ignored until the intro reaches phase 6, and while an option switch is
                // animating.
                if (fadeStep == 6 && !inputLocked) {
                    // The arrow boxes step around the seven options, wrapping between 0 and 6, and
                    // start the switch animation.
                    if (GfxUtil.pointInRect(touchX, touchY, leftArrowX - 3, arrowY - 5, 20, 24)) {
                        effectPhase--;
                        if (effectPhase < 0) {
                            effectPhase = 6;
                        }
                        inputLocked = true;
                        effectLevel = 0;
                        angleStep = 1;
                    } else if (GfxUtil.pointInRect(touchX, touchY, menuCount - 8, arrowY - 5, 20, 24)) {
                        effectPhase++;
                        if (effectPhase > 6) {
                            effectPhase = 0;
                        }
                        inputLocked = true;
                        effectLevel = 0;
                        angleStep = 1;
                    }
                    // A tap on the option strip itself acts on the current option, as the confirm
                    // key does in handleInput.
                    if (GfxUtil.pointInRect(touchX, touchY, offsetX, offsetY + (buttonAreaH >> 1) - 16, buttonWidth, 32)) {
                        switch (effectPhase) {
                            case 0:
                                startGame();
                                break;
                            case 1:
                                // Load game: reads the slot headers, then shows the load list with
                                // the main menu as its return screen.
                                loadSlotInfo("FL_recordTitle"); // Load Game
                                previousState = 5;
                                state = 7; //读档页面
                                selectedSlot = 0;
                                break;
                            case 2: //Browser
                                // urlOpened keeps hideNotify from pausing when the page opens;
                                // exitApp then ends the loop.
                                urlOpened = true;
                                GameMidlet.gotoURL("http://portal.example/go/jpgd");
                                exitApp();
                                break;
                            case 3: //游戏说明
                                // Help text in a box 20 and 40 pixels smaller than the panel;
                                // state 1 shows it over the panel.
                                currentTextBox = new TextBox(helpText, panelWidth2 - 20, panelHeight2 - 40, font.getHeight() / 10, font.getHeight(), font);
                                previousState = state;
                                state = 1;
                                break;
                            case 4:// 音量菜单
                                for (int index = 0; index < bars.length; index++) {
                                    bars[index] = new TextBox(menuLabels[index], panelWidth2 - 20, panelHeight2 >> 2, 2, font.getHeight(), font);
                                }
                                effectMode = 0;
                                previousState = state;
                                state = 3;
                                break;
                            case 5: //关于
                                currentTextBox = new TextBox(aboutText, panelWidth2 - 20, panelHeight2 - 40, font.getHeight() / 10, font.getHeight(), font);
                                previousState = state;
                                state = 2;
                                break;
                            case 6: //结束游戏
                                state = 25;
                                break;
                        }
                    }
                }
                break;
            case 7: //读档界面
            {
                boolean flag = false;
                // Rows of the load list, 54 pixels tall at panel y 15, 79 and 143. A tap selects
                // the row and, if it holds a save, loads it.
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 15, 140, 54)) {
                    selectedSlot = 0;
                    flag = true;
                }
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 79, 140, 54)) {
                    selectedSlot = 1;
                    flag = true;
                }
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 143, 140, 54)) {
                    selectedSlot = 2;
                    flag = true;
                }
                //读档
                if (flag && (int) saveFlags[selectedSlot] != -1) {
                    loadTick = 0;
                    state = 9; //切到正在加载数据页
                    repaint();
                    serviceRepaints();
                    loadGameData();
                    loadGameState("FL" + playerNames[selectedSlot]); //加载存档状态
                    // Stage 0 means the save was made before the first stage: the opening script
                    // runs again and receives the saved role type. Otherwise the stage's own
                    // script runs behind the loading screen.
                    currentStageId = ScriptRunner.getVariable(eventKeys[1]).getInt(); //读取当前关卡编号
                    if (currentStageId == 0) {
                        showMessage("start.s", false);
                        ScriptRunner.setVariable("roleType", new Reply(saveFlags[selectedSlot])); //保存角色类型
                    } else {
                        showMessage(currentStageId + ".s", true);
                    }
                }

                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    // Returning to the game menu (state 18) gives its system tab focus again.
                    if (previousState == 18) {
                        focused = true;
                    }
                    state = previousState;
                }
                break;
            }
            case 8: // 存档界面
            {
                boolean flag2 = false;
                // Only rows 1 and 2 are offered here; slot 0 is left to script saves.
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 79, 140, 54)) {
                    selectedSlot = 1;
                    flag2 = true;
                }
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 143, 140, 54)) {
                    selectedSlot = 2;
                    flag2 = true;
                }
                // 存档
                if (flag2) {
                    // Stores the hero's role and the stage title as the slot header, rewrites the
                    // header record and the slot's game state, then returns to the world with a
                    // banner.
                    saveFlags[selectedSlot] = (byte) Hero.roleIndex;
                    saveDescriptions[selectedSlot] = messageText;
                    saveSlotInfo("FL_recordTitle");
                    saveGameState("FL" + playerNames[selectedSlot]); //保存存档状态
                    state = 12;
                    showNotice("保存成功");
                }
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    if (previousState == 18) {
                        focused = true;
                    }
                    state = previousState;
                }
                break;
            }
            case 12: //游戏主界面
                //技能快捷键
                if (fadeAlpha == 0 && player.actionType == 0) {
                    int skillButtonRightOffset = 63; //第一个按钮的横坐标
                    int skillY = 292; //按钮的纵坐标
                    int skillDis = 20; //两个按钮之间的水平间距
                    for (int i = 0; i < (int) player.slotSkill.length; i++) {
                        if (player.slotSkill[i] > -1) {
                            if (GfxUtil.pointInRect(touchX, touchY, skillButtonRightOffset + i * skillDis, skillY, player.iconWidth, player.iconHeight)) {
                                useQuickSlot(i);
                            }
                        }
                    }
                }
                //菜单
                if (GfxUtil.pointInRect(touchX, touchY, 4, 316 - fontHeight, font.stringWidth("菜单"), fontHeight)) {
                    prepareEnding();
                }
                //地图
                if ((int) mapState == 0) {
                    if (GfxUtil.pointInRect(touchX, touchY, 236 - font.stringWidth("地图"), 316 - fontHeight, font.stringWidth("地图"), fontHeight)) {
                        autoRun = (autoRun ? false : true);
                    }
                }
                break;
            case 14: //描述文本
                // A tap on the dialogue box at the screen bottom advances its text. Once the box
                // reports finished, the dialogue closes and the script resumes.
                if (captionBox != null) {
                    if (GfxUtil.pointInRect(touchX, touchY, 0, 320 - captionBox.getHeight() - 8, 240, captionBox.getHeight() + 8)) {
                        captionBox.advance();
                    }
                    if (captionBox.finished) {
                        captionBox = null;
                        captionImage = null;
                        if (focusEntity != null) {
                            focusEntity = null;
                        }
                        state = 12;
                        exitRequested = true;
                        Assets.resetKeys();
                    }
                }
                break;
            case 15:
                // The back button closes the shop and clears its pop-up and tip.
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    confirmPending = false;
                    inDialog = false;
                    overlay = null;
                    state = 12;
                }
                break;
            case 16: //暂停界面
                // Leaves the pause screen the same way key 10 does in handlePauseInput.
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    if (exitPending) {
                        flagB = true;
                        exitPending = false;
                    }
                    state = menuIndex;
                    if (state != 4 && state != 0) {
                        playCoverMusic();
                    }
                }
                break;
            case 17: //剧情
                // A tap moves past a box only when it is not on a timer (delayMs 0 or -1);
                // updateTimedEvents advances timed boxes.
                if (activeTextBox != null) {
                    if (delayMs > 0L) {
                        return;
                    }
                    activeTextBox = null;
                    if (pendingBoxes.isEmpty()) {//整段剧情走完
                        state = previousState; //回到之前的界面
                        exitRequested = true;
                        break;
                    }
                    // Takes the next queued box with its style and delay, keeping the three queues
                    // aligned.
                    activeTextBox = (TextBox) pendingBoxes.firstElement();
                    pendingBoxes.removeElementAt(0);
                    currentLevel = ((Byte) pendingKinds.firstElement()).byteValue();
                    pendingKinds.removeElementAt(0);
                    delayMs = ((Integer) delayQueue.firstElement()).intValue();
                    delayQueue.removeElementAt(0);
                }
                break;
            case 18:
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    resetSelection();
                }
                break;
            case 22:
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    // The game-over back button releases the stage and returns to the title menu.
                    clearSaveState();
                    loadCoverImages();
                }
                break;
            case 24: //逐行显示文字
                // A tap reveals the current typewriter line at once and moves to the next one.
                if (lineIndex < textLines.length) {
                    lineIndex++;
                    charX = 0;
                }
                break;
            case 25:
                // Quit prompt: the left box leads to the farewell screen, and the right one
                // returns to the main menu at its first option.
                if (GfxUtil.pointInRect(touchX, touchY, 3, 317 - fontHeight, 20, 24)) {
                    state = 26;
                }
                if (GfxUtil.pointInRect(touchX, touchY, 237 - font.stringWidth("确认"), 317 - fontHeight, 20, 24)) {
                    effectPhase = 0;
                    state = 5; // 回到主菜单
                }
                break;
            case 26:
                // Farewell screen: the left box opens a web page and quits, and the right box
                // quits directly.
                if (GfxUtil.pointInRect(touchX, touchY, 3, 317 - fontHeight, 38, 24)) { //打开网站后退出
                    urlOpened = true;
                    GameMidlet.gotoURL("http://portal.example/go/jpgd");
                    exitApp();
                }
                if (GfxUtil.pointInRect(touchX, touchY, 237 - font.stringWidth("确认"), 317 - fontHeight, 38, 24)) { //退出游戏
                    exitApp();
                }
                break;
            case 27:
                // Quit-to-title prompt from the game menu: the left box releases the stage and
                // shows the title menu, and the right box returns to the game menu.
                if (GfxUtil.pointInRect(touchX, touchY, 3, 317 - fontHeight, 20, 24)) {
                    focusRow = 0;
                    focused = false;
                    clearSaveState();
                    loadCoverImages();
                }
                if (GfxUtil.pointInRect(touchX, touchY, 237 - font.stringWidth("确认"), 317 - fontHeight, 20, 24)) {
                    state = 18;
                }
                break;
            default:
                break;
        }
        // Consumes the touch so the next frame does not act on it again.
        this.pointerX = -1;
        this.pointerY = -1;
    }


    /**
     * Draws the current screen, then the memory and debug overlays on top.
     */
    protected void paint(Graphics graphics) {
        graphics.setFont(font);
        paintState(graphics);
        drawFreeMemory(graphics);
        drawDebugText(graphics);
    }

    public static void drawFreeMemory(Graphics graphics) {
        graphics.drawString("可用内存：" + Runtime.getRuntime().freeMemory(), 0, -50, 0);
    }

  /**
   * View saved before a camera move, for scrollHorizontally to return to. scrollSpeedX and
   * scrollSpeedY are pan speeds, and elapsedFrames counts a mode-1 pan.
   */
  private int mapOffsetX;
  private int mapOffsetY;
  private int scrollSpeedX;
  private int scrollSpeedY;
  private int elapsedFrames;
  private int typeIndex;
  private boolean cameraLocked;

  /**
   * Builds the title menu: background, option strip, arrows, intro animations and shared menu
   * images. The shared images load only when absent, so a return from a game keeps them. It ends
   * in state 5 at option 0.
   */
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
	mainMenu = Animation.load(actionPath + "bt.n", titleImg);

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

	// Starts the cover tune if nothing plays, and switches back to it if a stage tune is playing.
	// A cover tune that is already playing keeps running.
	if (soundPlayer == null)
		playCoverMusic();
	else if (!coverMidPath.equals("/cover.mid")) {
		coverMidPath = "/cover.mid";
		playCoverMusic();
	}

	this.layoutButtons();
	this.urlOpened = false;
	this.effectPhase = 0;
	this.state = 5;
  }

  /**
   * Centres the option strip 20 pixels above the screen bottom, with arrows 30 pixels outside it.
   * effectImage stacks seven labels, so a 120x210 image gives rows 30 high, offsetX 60, offsetY
   * 270 and the right arrow at 210. The shifts apply after the subtraction: 240 - w >> 1 is (240 -
   * w) / 2.
   */
  void layoutButtons() {
	buttonWidth = effectImage.getWidth();
	buttonAreaH = effectImage.getHeight() / 7;
	this.offsetX = 240 - buttonWidth >> 1;
	offsetY = 320 - this.buttonAreaH - 20;
	leftArrowX = this.offsetX - arrowIcons[1].getWidth() - 30;
	menuCount = this.offsetX + buttonWidth + 30;
	arrowY = offsetY + (this.buttonAreaH - arrowIcons[1].getHeight() >> 1) + 1;
  }

  /**
   * Frees the title menu images and animations before gameplay and clears the switch animation
   * state; the shared menu images stay.
   */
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

  /**
   * Loads the HUD and menu images needed in the world, skipping those still loaded, and makes
   * fresh bottom message boxes.
   */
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

	for (int i = 0; i < 3; i++)
		this.bottomSlots[i] = new TextBox("", 240, 1, font, font.getHeight() + 2);
  }

  /**
   * Tears down the current game before the title menu returns: drops HUD images and animations,
   * releases the map, hero and entity resources, and empties the world lists and the Assets cache.
   * dialog and player must be set, as they are once a stage has loaded.
   */
  private void clearSaveState() {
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

	// Each entity releases its own resources before the list is emptied.
	for (int i = 0; i < actors2.size(); i++) {
		Entity actor = (Entity)actors2.elementAt(i);

		if (actor != null) {
			actor.releaseResources();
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

  /**
   * Loads the menu frame animation once; it stays loaded across games.
   */
  void loadMenuSprites() {
	if (frame == null) {
		Image[] images = new Image[2];
		images[0] = Assets.loadImage(actionPath + "menu_ui.p");
		images[1] = Assets.loadImage(actionPath + "tx.p");
		frame = Animation.load(actionPath + "menu_ui.n", images);
	}
  }

  /**
   * Closes the game menu back to the world, clearing focus, pop-ups and the tip.
   */
  void resetSelection() {
	this.state = 12;
	focused = false;
	inDialog = false;
	inSlotPick = false;
	overlay = null;
	currentLine = null;
  }

  /**
   * Despite the name, opens the game menu at its first tab.
   */
  void prepareEnding() {
	state = 18;
	menuTab = 0;
  }

  /**
   * Plays coverMidPath at the current level and closes any earlier player first, so only one
   * exists. It does nothing while music is off.
   */
  void playCoverMusic() {
	if (musicEnabled > 0) {
		if (soundPlayer != null) {
			soundPlayer.close();
			soundPlayer = null;
		}
		soundPlayer = new MusicPlayer(coverMidPath, -1);
		soundPlayer.setVolume(percentSteps[musicEnabled]);
		soundPlayer.play();
	}
  }

  /**
   * New game: shows the loading screen at once, loads data and images, creates the hero (template
   * 0, level 1) and queues the opening script for run().
   */
  private void startGame() {
	loadTick = 0;
	state = 9;
	repaint();
	serviceRepaints();
	loadGameData();
	createHero(0, (short) 1);
	showMessage("start.s", false);
  }

  /**
   * Reads the data tables in a fixed order. sprite.tbd must come before enemy.tbd, because monster
   * templates copy names and actions from itemTypes. A failure is printed and reported, and the
   * steps after it are skipped.
   */
  private void loadGameData() {
	try {
		loadRoleTemplates("/role.tbd");
		loadSortInfos("/sprite.tbd");
		loadEnemyTemplates("/enemy.tbd");
		loadEquipTypes("/equip.tbd");
		loadItemDefs("/item.tbd");
		resetGameState();
		releaseCoverImages();
		loadGameImages();
		loadSlotInfo("FL_recordTitle");
	} catch (Exception e) {
		e.printStackTrace();
		GfxUtil.reportError(e);
	}
  }

  /**
   * Game loop. Each pass either starts a queued script and skips the frame, or runs input, touch,
   * key release, tick and a synchronous repaint, catching any Throwable so that one bad frame does
   * not stop the loop.
   */
  public void run() {
	while (GameMidlet.midletInstance.bRunning) {
		long currentTimeMillis = System.currentTimeMillis();
		// When the canvas is hidden, the loop waits a frame at a time until it is shown again (a
		// spin without sleeping may never see isShown() change on a JIT-compiling VM).
		if (!isShown()) {
			try {
				Thread.sleep(cellSize);
			} catch (InterruptedException e) {}
			continue;
		}
		// mapState 3 goes back to 0 first, so a script queued in the same pass can start at once.
		if (mapState == 3) {
			setMapState((byte) 0);
		}
		// A queued script starts only while the runner is idle. The runner is created on first
		// use, with this canvas as its host.
		if (mapState == 0 && pendingScript != null) {
			System.out.println("Run Script: " + pendingScript);
			if (recordStore == null) {
				recordStore = new ScriptRunner(this);
			}
			currentScript = pendingScript;
			pendingScript = null;
			recordStore.load("/script/" + currentScript);
			// continue skips this pass's input, tick, paint and frame sleep.
			continue;
		}
		// A paused script resumes once the screen it waits on has set exitRequested. The flag is
		// cleared first, so one finish resumes it once.
		if (mapState == 2 && exitRequested) {
			exitRequested = false;
			recordStore.resume();
		}
		try {
			currentTimeMillis = System.currentTimeMillis();
			handleInput();
			handleTouch(pointerX, pointerY);
			releaseAction();
			GfxUtil.advanceTick();
			tick();
			repaint();
			serviceRepaints();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// keep a steady frame rate
			long elapsed = System.currentTimeMillis() - currentTimeMillis;
			// Work that took 20 ms leaves a 30 ms sleep; a frame longer than 50 ms gets none.
			if (elapsed < cellSize) {
				try {
					Thread.sleep(cellSize - elapsed);
				} catch (InterruptedException e) {}
			}
		}
	}
	// Reached after bRunning is cleared, for example by exitApp.
	GameMidlet.midletInstance.exit();
  }

  /**
   * Starts the game thread once; later calls do nothing while gameThread is set.
   */
  public void start() {
	if (gameThread == null) {
		gameThread = new Thread(this);
		gameThread.start();
	}
  }

  /**
   * Makes the loop stop at its next check, and closes the music now.
   */
  public void exitApp() {
	GameMidlet.midletInstance.bRunning = false;
	if (soundPlayer != null) {
		soundPlayer.close();
		soundPlayer = null;
	}
  }

  /**
   * Clears per-game state before a new or loaded game: bottom messages, flags, active item
   * effects, shop stock and the task lists.
   */
  void resetGameState() {
	for (int i = 0; i < 3; i++) {
		bottomSlotData[0][i] = 0;
		bottomSlotData[1][i] = 0;
	}
	heroAlive = false;
	cheatMode = false;
	isPaused = false;
	active = true;
	pendingLog = new Vector();
	enemyList = new Vector(20);
	itemList = new Vector();
	labelList = new Vector();
  }

  /**
   * Replaces the hero with a fresh one from a template id and level, loads its resources and adds
   * it to the stage list.
   */
  private void createHero(int id, short level) {
	player = null;
	player = new Hero(id, level);
	player.applyTemplate();
	player.loadResources();
	addObject(player);
  }

  /**
   * Reads a stage file from /stage/, decoded by Codec. It holds the minimap height and width, then
   * that many colours, then a count and that many int pairs for mapGrid, the second value of each
   * pair coming first. Errors are reported and leave earlier fields in place.
   */
  private void loadStage(String name) {
	try {
		InputStream resourceAsStream = getClass().getResourceAsStream("/stage/" + name);
		byte[] data = Codec.decode(GfxUtil.readAllBytes(resourceAsStream));
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(stream);
		mapHeight = input.readInt();
		mapWidth = input.readInt();
		mapFlags = new int[mapHeight * mapWidth];
		for (int i = 0; i < mapFlags.length; i++) {
			mapFlags[i] = input.readInt();
			// Keeps the low 24 colour bits and sets the alpha byte to 0x90, so 0x00336699 becomes
			// 0x90336699.
			mapFlags[i] = mapFlags[i] & 0xffffff | 0x90000000;
		}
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

	/**
	 * Starts the banner at once when idle. Otherwise it queues the text, dropping it only when it
	 * equals the banner now showing.
	 */
	void showNotice(String text) {
		if (this.bannerText == null) {
			startBanner(text);
		} else if (!this.bannerText.equals(text)) {
			this.messageLog.addElement(text);
		}
	}

	/**
	 * Resets the banner to its opening phase with a copy of the text.
	 */
	private void startBanner(String text) {
		bannerTimer = 1;
		bannerSlide = 0;
		bannerTextOffset = 0;

		this.bannerText = new String(text);
	}

  public void setMapState(byte state)
  {
    // A pause waits for its own step: an exit left by an earlier step is dropped.
    if (state == 2) exitRequested = false;
    this.mapState = state;
  }

  public byte getMapState()
  {
    return this.mapState;
  }

  /**
   * Advances the current screen by one frame. The banner, title slide, bottom messages and fade
   * then run after the switch on every screen.
   */
  public void tick()
  {
	switch(state) {
		case 0:
			// The logo shows for 50 frames, then the title menu loads.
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
			// After 20 frames paintSoundPrompt shows the question image, and the counter stops
			// there.
			if (this.animFrame < 20) {
				this.animFrame++;
				break;
			}

			break;
		case 5 :
			// cover intro animation
			switch(fadeStep) {
				// Phase 0 plays leftPanel sequence 0 once, one frame per tick.
				case 0 :
					if ((this.panelWidth < this.leftPanel.sequences[0].size - 1)) {
						this.panelWidth++;
					} else {
						this.panelWidth = 0;
						fadeStep++;
					}

					break;
				// Phase 1 loops leftPanel sequence 1 while attackAnim sequence 0 plays once; the
				// end of the latter ends the phase.
				case 1 :
					if (this.panelWidth < this.leftPanel.sequences[1].size - 1) {
						this.panelWidth++;
					} else {
						this.panelWidth = 0;
					}

					if (this.panelHeight < attackAnim.sequences[0].size - 1) {
						this.panelHeight++;
					} else {
						this.panelHeight = 0;
						fadeStep++;
					}

					break;
				case 2 :
					// 156 / 4 gives 39 frames for the bars to open fully.
					if (this.gridStep < 156) {
						this.gridStep += 4;
					}

					// Four bursts start in turn. The first counts 0 to 20, and each later one
					// starts once the one before it passes frame 9. The shake parity follows the
					// first burst while it runs, then the third, then the fourth.
					if (this.panelWidth < 20) {
						this.panelWidth++;
						this.panelLeft = -1 + ((this.panelWidth & 1) << 1);
						this.panelTop = -1 + ((this.panelWidth & 1) << 1);
					} else if (this.gridLeft < 20) {
						this.panelLeft = -1 + ((this.gridLeft & 1) << 1);
						this.panelTop = -1 + ((this.gridLeft & 1) << 1);
					} else {
						this.panelLeft = -1 + ((this.frameCount & 1) << 1);
						this.panelTop = -1 + ((this.frameCount & 1) << 1);
					}

					if ((this.panelWidth > 9) && (this.panelHeight < 20)) {
						this.panelHeight++;
					}

					if ((this.panelHeight > 9) && (this.gridLeft < 20)) {
						this.gridLeft++;
					}

					if ((this.gridLeft > 9) && (this.frameCount < 20)) {
						this.frameCount++;

						// When the fourth burst reaches 20, all counters reset and the phase ends.
						if (this.frameCount == 20) {
							this.panelWidth = 0;
							this.panelHeight = 0;
							this.gridLeft = 0;
							this.frameCount = 0;
							this.gridStep = 0;
							fadeStep++;
						}
					}

					break;
				case 3 :
					// Phase 3 plays leftPanel sequence 2 once.
					if (this.panelWidth < this.leftPanel.sequences[2].size - 1) {
						this.panelWidth++;
					} else {
						this.panelWidth = 0;
						fadeStep++;
					}

					break;
				case 4 :
					// Phase 4 slides leftPanel sequence 3 up from y 352 by 10 pixels a frame: 0,
					// 10 and so on up to 190, which is 20 frames, ending near y 162.
					if (this.panelWidth <= 182) {
						this.panelWidth += 10;
					} else {
						this.panelWidth = 0;
						fadeStep++;
					}

					break;
				case 5:
					// Phase 5 drops the title from y -48 by 8 pixels a frame; the last value, 112,
					// puts it at y 64, where phase 6 draws it.
					if (this.panelWidth <= 104) {
						this.panelWidth += 8;
					} else {
						this.panelWidth = 0;
						fadeStep++;
					}

					break;
				case 6:
					// Phase 6 is the idle menu; only the switch animation advances.
					if (this.inputLocked) {
						if (this.effectLevel < this.cursorSprite.sequences[1].size - 1) {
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
		// Loading screen. updateActors keeps a scripted animation going, and after 20 frames a
		// stage started by startStage leaves through the stripe wipe (state 10), or with autoPlay
		// signals the script and stays here for it.
		case 9:
			updateActors();

			if (this.loadTick < 20) {
				this.loadTick++;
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
		// Stripe wipe: camera and sprites keep updating while the stripes move.
		case 10:
			updateCamera();
			updateSprites();
			updateStripes();
			break;
		case 11:
			if (this.mainBox != null) {
			  this.mainBox.update();
			}

			this.activeMenu.handleInput();
			break;
		// World: updateGameplay, then movement and combat, then wanderers and chests.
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
			updateWait();
			break;
		case 20 :
			updateMoving();
			break;
		// Game over: plays the first sequence to its last frame, then switches originX to 1 so
		// drawGameOver plays the second.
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

	this.updateBanner();
	this.updateBob();
	this.updateBottomSlots();
	this.updateFade();
  }

  /**
   * Slides each bottom line in by 10 pixels a frame from minus its width. Once x is -7 or more it
   * is pinned at 3 and its life counts down. A 100-pixel line goes -100, -90 and so on to 0 in 10
   * frames, and is pinned on the eleventh.
   */
  void updateBottomSlots() {
	for (int i = 0; i < 3; i++) {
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

  /**
   * Moves the stage title. While actionTaken is set it drifts right by 2 a frame until hidden at
   * offset 2 (x 242). After 10 idle frames it moves left, net 8 a frame, until right-aligned at
   * offset -width-3. The rightward drift waits 20 frames after setTitle.
   */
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

			if (messageOffset < -playAreaW - 3) {
				messageOffset = -playAreaW - 3;
			}
		}
	}
  }

  /**
   * World update order: map animation, boss bar slide, hero, visible lists (which also update the
   * other entities), scripted animations, automatic potions, item timers.
   */
  void updateGameplay() {
	if (this.dialog != null) {
		dialog.update();
	}

	if (this.isPaused) {
		// The boss bar's scroll position counts down by 4 from the 56 set when a boss is seen.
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

  /**
   * Rebuilds the per-frame lists from actors2. Flagged entities are removed, every other non-hero
   * entity is updated, and those overlapping the 240x320 view are sorted by kind. Off-screen
   * entities get handling by kind.
   */
  void collectVisible() {
	this.activeObjects.removeAllElements();
	this.enemies.removeAllElements();
	this.bullets.removeAllElements();
	this.chestList.removeAllElements();
	this.drops.removeAllElements();

	int i = 0;

	while (i < this.actors2.size()) {
		Entity entity = (Entity)this.actors2.elementAt(i);

		if (entity != null) {
			// i is not advanced after a removal, because the next entity shifts into this index.
			if (entity.remove) {
				this.actors2.removeElementAt(i);
			} else {
				// The hero (kind 0) is updated separately, by updatePlayer.
				if (entity.kind != 0) {
					entity.update();
				}

				if (entity.overlaps(this.cameraX, this.cameraY, 240, 320)) {
					this.activeObjects.addElement(entity);

					// Any entity with a lifetime counts as a wanderer, whatever its kind.
					if (entity.lifetime > 0) {
						this.bullets.addElement(entity);
					} else {
						switch(entity.kind) {
						case 9:
							this.enemies.addElement(entity);
							break;
						case 10:
							// A visible boss with hp left fills the top bar and sets isPaused,
							// which puts that bar in place of the stage title.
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
						case 13:
							// A drop the hero walks over (his box grown by 10 px, as for chests) is
							// picked up.
							if (entity.overlaps(player.posX - 10, player.posY - 10, player.width + 20, player.height + 20)) {
								player.giveReward(((Pickup) entity).item);
								entity.remove = true;
							}
							break;
						}
					}
				} else {
					switch(entity.kind) {
					case 9:
						// An off-screen enemy that was in battle regains hp, except during event
						// 2031.
						if( (entity.inBattle) && (ScriptRunner.getVariable(eventKeys[0]).getInt() != 2031)) {
							((BattleActor)entity).restoreHp();
						}

						break;
					case 10:
						// A boss off screen clears the bar. If it has marked the hero, it keeps
						// updating and stays in enemies.
						this.isPaused = false;

						if (((BattleActor)entity).marked) {
							entity.update();
							this.enemies.addElement(entity);
						}

						break;
					case 11 :
						// Kind 11 objects leaving the view are removed, chests are deactivated,
						// and kind 13 pickups keep updating.
						entity.remove = true;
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

	// Prunes finished effects; removeElement shifts the list, so i stays put for the next one.
	while (i < this.bulletList.size()) {
		Effect effect = (Effect)this.bulletList.elementAt(i);

		if (effect.remove) {
			this.bulletList.removeElement(effect);

		} else {
			i++;
		}
	}
  }
    int ax2;
    int ay2;
    private int frameTimer;
    private int latestEvt;
    private int stepCount;
    private boolean toggled;

    /**
     * Cutscene counterpart of collectVisible: removes flagged entities, updates the others and
     * rebuilds activeObjects, so drawing and collisions see them. Frozen entities are updated but
     * not listed.
     */
    private void updateSprites() {
    activeObjects.removeAllElements();

    for (int i = 0; i < actors2.size(); ) {
        Entity entity = (Entity) actors2.elementAt(i);
        if (entity == null) {
            i++;
            continue;
        }
        if (entity.remove) {
            actors2.removeElementAt(i);
            continue;
        }
        entity.update();
        if (entity.frozen) {
            i++;
            continue;
        }
        if (entity.lifetime > 0) {
            // Wanderers are updated a second time; when at home or blocked, setHome is called with
            // their stored home point. They are not put in activeObjects here.
            if (entity instanceof Pickup) {
                entity.update();
                if (entity.atHome() || !moveByOwnOffset(entity)) {
                    ((Pickup) entity).setHome(entity.homeX, entity.homeY);
                }
            }
        } else if (entity.overlaps(this.cameraX, this.cameraY, 240, 320)) {
            this.activeObjects.addElement(entity);
            if (entity.lifetime > 0) {
                this.bullets.addElement(entity);
            } else if (entity.kind == 12) {
                this.chestList.addElement(entity);
            }
        }
        i++;
    }
}


    /**
     * The hero strikes the actor through autoAttack, and an actor that survives reacts through
     * onAttacked.
     */
    private void bindToPlayer(BattleActor actor) {
        player.autoAttack(actor);
        if (!actor.isDead()) {
            actor.onAttacked(player);
        }
    }

    /**
     * Hit test for one moving effect. Hero-owned effects (owner kind 0) test the visible enemies
     * in list order; others test the hero. On a hit the effect applies itself and, unless
     * piercing, is flagged for removal. true tells the caller not to move it this frame.
     */
    private boolean tryAttackNearest(Effect effect) {
        if (effect.owner.kind == 0) {
            for (int i = 0; i < this.enemies.size(); i++) {
                BattleActor actor = (BattleActor) this.enemies.elementAt(i);
                if (effect.hits(actor)) {
                    effect.onHit(actor);
                    if (!effect.piercing) {
                        effect.remove = true;
                    }
                    return true;
                }
            }
        } else if (effect.hits(player)) {
            effect.onHit(player);
            if (!effect.piercing) {
                effect.remove = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Same test as tryAttackNearest, used for the effects in bulletList.
     */
    private boolean tryAttackNearestAlt(Effect effect) {
        if (effect.owner.kind == 0) {
            for (int i = 0; i < this.enemies.size(); i++) {
                BattleActor actor = (BattleActor) this.enemies.elementAt(i);
                if (effect.hits(actor)) {
                    effect.onHit(actor);
                    if (!effect.piercing) {
                        effect.remove = true;
                    }
                    return true;
                }
            }
        } else if (effect.hits(player)) {
            effect.onHit(player);
            if (!effect.piercing) {
                effect.remove = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Despite the name, handles a defeated actor. A boss clears the top bar, loot drops, and
     * player.addExp gets the actor's rollAttack value. Then either the actor's message script
     * runs, with buffs reset and input unlocked, or the actor plays action 4 and the task hooks
     * run.
     */
    void beginEncounter(BattleActor actor) {
        if (actor.kind == 10) {
            isPaused = false;
        }
        dropItems(actor);
        player.addExp(actor.rollAttack());
        if (actor.message != null) {
            player.resetBuffs();
            this.flagB = false;
            showMessage(actor.message, false);
        } else {
            actor.setAction((byte) 4);
            checkTaskEvents(actor);
        }
    }

    /**
     * Updates the hero unless frozen. Once a stage is live and no script runs, an action press
     * that did not start a conversation makes the hero attack through requestHurt.
     */
    private void updatePlayer() {
        if (player.frozen) {
            return;
        }
        player.update();
        if (heroAlive && mapState == 0 && !interacted && actionHeld) {
            player.requestHurt();
        }
        // One press is one attack (a quick tap is released before the tick reads it).
        actionHeld = false;
    }

    /**
     * Ticks the tip box while a game-menu tab has focus.
     */
    void updateEffect() {
        if (focused && overlay != null) {
            overlay.update();
        }
    }

    /**
     * Text-box timer for state 17. The box animates every frame, and a box with a positive delay
     * moves on once dialogDelay reaches delayMs. With the queue empty, the previous screen returns
     * and the script resumes.
     */
    void updateTimedEvents() {
        if (activeTextBox != null) {
            activeTextBox.update();
        }
        if (delayMs > 0L) {
            dialogDelay += cellSize;
            if (dialogDelay >= delayMs) {
                activeTextBox = null;
                dialogDelay = 0L;
                if (pendingBoxes.isEmpty()) {
                    delayMs = 0L;
                    state = previousState;
                    exitRequested = true;
                } else {
                    // Advance to the next queued text, its environment and its display time
                    this.activeTextBox = (TextBox) this.pendingBoxes.firstElement();
                    this.pendingBoxes.removeElementAt(0);
                    this.currentLevel = ((Byte) this.pendingKinds.firstElement()).byteValue();
                    this.pendingKinds.removeElementAt(0);
                    this.delayMs = ((Integer) this.delayQueue.firstElement()).intValue();
                    this.delayQueue.removeElementAt(0);
                }
            }
        }
    }

    /**
     * Moves wanderers and opens chests. A wanderer whose key names the running script stands still
     * while that script runs. A blocked wanderer reverses its direction in 80 percent of cases (0
     * and 1 swap, 2 and 3 swap); otherwise it gets a random facing and mode.
     */
    void updateMonsters() {
        for (int i = 0; i < this.bullets.size(); i++) {
            Pickup pickup = (Pickup) this.bullets.elementAt(i);
            if (pickup.key == null || !pickup.key.equals(this.currentScript) || mapState == 0) {
                if (moveByOwnOffset(pickup)) {
                    pickup.moveByVelocity();
                } else if (GfxUtil.randomInRange(0, 100) < 80) {
                    pickup.direction = (byte) ((pickup.direction % 2 == 0) ? (pickup.direction + 1) : (pickup.direction - 1));
                } else {
                    if (GfxUtil.randomInRange(0, 100) < 80) {
                        pickup.setFacing((byte) 1);
                    } else {
                        pickup.setFacing((byte) 0);
                    }
                    pickup.setMode((byte) GfxUtil.randomInRange(0, 4));
                }
            }
        }
        for (int i = 0; i < this.chestList.size(); i++) {
            Pickup pickup = (Pickup) this.chestList.elementAt(i);
            // A closed chest (direction 1) opens, with mode 2 and its timer reset, when the hero's
            // frame box, grown by 10 pixels on each side, touches it.
            if (pickup.direction == 1) {
                int bx = pickup.posX + pickup.frame.bounds.x;
                int by = pickup.posY + pickup.frame.bounds.y;
                int bw = pickup.frame.bounds.width;
                int bh = pickup.frame.bounds.height;
                if (GfxUtil.rectsOverlap(this.player.posX + this.player.frame.bounds.x - 10, this.player.posY + this.player.frame.bounds.y - 10, this.player.frame.bounds.width + 20, this.player.frame.bounds.height + 20, bx, by, bw, bh)) {
                    pickup.setMode((byte) 2);
                    pickup.timer = 0;
                }
            }
        }
    }

    /**
     * Runs the tile script of the tile under the hero's centre, once per tile change and only
     * while no script runs. A centre at x 70 on 16-pixel tiles is column 4.
     */
    private void updateTileLoading() {
        if (mapState == 0) {
            int tileX = (player.posX + (player.width >> 1)) / dialog.tileWidth;
            int tileY = (player.posY + (player.height >> 1)) / dialog.tileHeight;
            if (tileX != selectedRow || tileY != frameCounter) {
                selectedRow = tileX;
                frameCounter = tileY;
                String script = getMapScript(tileX, tileY);
                if (script != null) {
                    showMessage(script, false);
                }
            }
        }
    }

    private void updateEntities() {
        // Walking but stopped by the map (not by an object), the hero is nudged 6 pixels sideways
        // toward the side computeBlockedDirection picks, if that spot is clear. A result of 0
        // leaves him in place.
        if (!moveActor(player, 12, 6) && actionTaken && player.actionType == 1) {
            int step = 6;
            if (!canMoveTo(player, player.velX, player.velY)) {
                int blocked = computeBlockedDirection();
                switch (player.direction) {
                    case 0:
                    case 1:
                        if (isPathClear(player, step * blocked, 0)) {
                            player.move(step * blocked, 0);
                        }
                        break;
                    case 2:
                    case 3:
                        if (isPathClear(player, 0, step * blocked)) {
                            player.move(0, step * blocked);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        updateCamera();
        // When the hero's bottom comes within 40 pixels of the screen bottom (below y 280 on
        // screen), the slot bar is asked to slide away.
        if (mapState == 0 && this.player != null) {
            if (this.player.posY + this.player.animation.height - this.cameraY > 280) {
                this.needsRedraw = true;
            } else {
                this.needsRedraw = false;
            }
        }
        int size = this.enemies.size();
        for (int i = 0; i < size; i++) {
            BattleActor actor = (BattleActor) this.enemies.elementAt(i);
            // Unmarked enemies check whether the hero's centre is close enough to mark him. Marked
            // ones call attackTarget every frame, and on each new tick bindToPlayer and
            // tryHitTarget also run.
            if (!actor.isDead() && !this.player.frozen) {
                if (!actor.marked) {
                    actor.markIfNear(this.player.posX + (this.player.width >> 1), this.player.posY + (this.player.height >> 1));
                } else {
                    if (GfxUtil.hasTickChanged()) {
                        bindToPlayer(actor);
                        actor.tryHitTarget(this.player);
                    }
                    actor.attackTarget();
                }
            }
        }
        int size1 = this.drops.size();
        for (int i = 0; i < size1; i++) {
            // Kind 11 effects that hit nothing move on: flipped ones through moveActor, removed
            // when blocked, and the others by their velocity.
            Effect effect = (Effect) this.drops.elementAt(i);
            if (!tryAttackNearest(effect)) {
                if (effect.flipped) {
                    if (!moveActor(effect, 12, 6)) {
                        effect.remove = true;
                    }
                } else {
                    effect.moveByVelocity();
                }
            }
        }
        // Effects in bulletList move by their own offset and animate while they hit nothing.
        for (int i = 0; i < this.bulletList.size(); i++) {
            Effect effect = (Effect) this.bulletList.elementAt(i);
            if (!tryAttackNearestAlt(effect)) {
                effect.move(effect.offsetX, effect.offsetY);
                effect.update();
            }
        }
    }

    // Weighs the walkable tiles on both sides of the hero's heading; returns the side to slide toward, or 0
    private int computeBlockedDirection() {
        // A tile adds its weight when it lies inside the map and is walkable, so a side scores 8
        // for the tile beside, 4 for the diagonal, then 2 and 1. A side needs 11 or more: beside
        // plus diagonal (12), or beside plus both far tiles (11). Ties go to side 0. Example:
        // heading up, left scores 12 and right 8, giving -1, a step left.
        int tileX = (this.player.posX + this.player.width / 2) / this.dialog.tileWidth;
        int tileY = (this.player.posY + this.player.height / 2) / this.dialog.tileHeight;
        int e = 0;
        int f = 0;
        for (int i = 0; i < directionOffsets[this.player.direction][0].length; i++) {
            int nx = tileX + directionOffsets[this.player.direction][0][i][0];
            int ny = tileY + directionOffsets[this.player.direction][0][i][1];
            if (!(nx < 0 || ny < 0 || nx >= this.dialog.columns || ny >= this.dialog.rows || !this.dialog.isWalkable(nx, ny))) {
                e += directionBits[i];
            }
        }
        for (int i = 0; i < directionOffsets[this.player.direction][1].length; i++) {
            int nx = tileX + directionOffsets[this.player.direction][1][i][0];
            int ny = tileY + directionOffsets[this.player.direction][1][i][1];
            if (!(nx < 0 || ny < 0 || nx >= this.dialog.columns || ny >= this.dialog.rows || !this.dialog.isWalkable(nx, ny))) {
                f += directionBits[i];
            }
        }
        if (e < 11 && f < 11) {
            return 0;
        }
        if (e >= f) {
            return -1;
        }
        return 1;
    }

    /**
     * Applies a consumable. Colour code 0 heals hp by weight percent of maxHp2, 1 restores mp by
     * rarity percent of maxMp, 2 does both. The banner reports the amount actually gained: weight
     * 30 with maxHp2 500 adds 150, but from hp 400 only 100 fits, so 100 is shown.
     */
    void useItem(ItemStack item) {
        item.durability = 0;
        item.timestamp = System.currentTimeMillis();
        // The first non-skill slot holding this type gets its icon refreshed.
        for (int i = 0; i < player.slotSkill.length; i++) {
            if (player.slotSkill[i] == item.itemType.id && !player.slotLoaded[i]) {
                byte tier = item.itemType.tier;
                player.cropIcon(player.itemIcon, player.slotImages, i, tier);
                player.clearSlot(i);
                break;
            }
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("龙延");
        switch (item.itemType.colorCode) {
            case 0: {
                buffer.append(new StringBuffer().append("吃下了").append(item.itemType.name).append(",").toString());
                int heal = item.itemType.weight * player.maxHp2 / 100;
                player.hp += heal;
                if (player.hp > player.maxHp2) {
                    heal = (short) (player.maxHp2 - (player.hp - heal));
                    player.hp = player.maxHp2;
                }
                if (heal > 0) {
                    buffer.append(attributeNames[0]);
                    buffer.append(new StringBuffer().append("恢复了").append(heal).toString());
                }
                break;
            }
            case 1: {
                buffer.append(new StringBuffer().append("喝下了").append(item.itemType.name).append(",").toString());
                int heal = item.itemType.rarity * player.maxMp / 100;
                player.mp += heal;
                if (player.mp > player.maxMp) {
                    heal = (short) (player.maxMp - (player.mp - heal));
                    player.mp = player.maxMp;
                }
                if (heal > 0) {
                    buffer.append(attributeNames[1]);
                    buffer.append(new StringBuffer().append("恢复了").append(heal).toString());
                }
                break;
            }
            case 2: {
                buffer.append(new StringBuffer().append("使用了").append(item.itemType.name).append(",").toString());
                int hpHeal = item.itemType.weight * player.maxHp2 / 100;
                player.hp += hpHeal;
                if (player.hp > player.maxHp2) {
                    hpHeal = (short) (player.maxHp2 - (player.hp - hpHeal));
                    player.hp = player.maxHp2;
                }
                int mpHeal = item.itemType.rarity * player.maxMp / 100;
                player.mp += mpHeal;
                if (player.mp > player.maxMp) {
                    mpHeal = (short) (player.maxMp - (player.mp - mpHeal));
                    player.mp = player.maxMp;
                }
                if (hpHeal > 0) {
                    buffer.append(attributeNames[0]);
                    buffer.append(new StringBuffer().append("恢复了").append(hpHeal).toString());
                }
                if (mpHeal > 0) {
                    buffer.append(attributeNames[1]);
                    buffer.append(new StringBuffer().append("恢复了").append(mpHeal).toString());
                }
                break;
            }
            default:
                break;
        }
        showNotice(buffer.toString());
        pendingLog.addElement(item);
    }

    /**
     * Fires quick slot slot. An unset slot (-1) posts a bottom message saying no shortcut is set,
     * and other negative values do nothing. A slot still cooling down does nothing; a loaded slot
     * uses its skill, and otherwise one item is consumed.
     */
    void useQuickSlot(int slot) {
        if (player.slotSkill[slot] < 0) {
            if (player.slotSkill[slot] == -1) {
                addMessage(new StringBuffer().append("<c=").append(colorCodes[0]).append(",-1>没有进行对应的快捷设置").toString());
                return;
            }
        } else {
            if (player.slotCooldown[slot] < player.slotMaxCooldown[slot]) {
                return;
            }
            if (player.slotLoaded[slot]) {
                player.useSlot(slot);
            } else {
                consumeSlotItem(slot);
            }
        }
    }

    /**
     * Uses and removes one item from the first stack of the slot's type, and clears the slot when
     * its count reaches 0.
     */
    void consumeSlotItem(int slot) {
        for (int i = 0; i < player.inventory.items.size(); i++) {
            Object entry = player.inventory.items.elementAt(i);
            if (entry instanceof ItemStack) {
                ItemStack item = (ItemStack) entry;
                if (item.itemType.id == player.slotSkill[slot]) {
                    useItem(item);
                    player.inventory.removeItem(item, 1);
                    player.slotValue[slot]--;
                    if (player.slotValue[slot] == 0) {
                        clearSlot(slot);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Empties a quick slot; -1 marks it unset.
     */
    void clearSlot(int slot) {
        player.slotSkill[slot] = -1;
        player.slotValue[slot] = 0;
    }

    /**
     * The picked slot shows the total count of the item type: the chosen stack plus every other
     * stack with the same id. With 3 in the chosen stack at index 2 and 5 more at index 6, the
     * slot shows 8.
     */
    void setSlotCount(ItemStack item, short skipIndex) {
        player.slotValue[cursorSlot] = item.count;
        for (int i = 0; i < player.inventory.items.size(); i++) {
            Object entry = player.inventory.items.elementAt(i);
            if (entry instanceof ItemStack && ((ItemStack) entry).itemType.id == item.itemType.id && i != skipIndex) {
                player.slotValue[cursorSlot] += ((ItemStack) entry).count;
            }
        }
    }

    /**
     * Keeps the first non-skill slot holding def in step with the inventory after buying, selling
     * or gaining; the loop stops after that slot. When a removal empties it, the slot is refilled
     * from the first carried stack of the same colour code, counting that stack plus every other
     * stack of the new id.
     */
    void updateSlotCount(ItemDef def, int amount, boolean add) {
        int index = 0;
        while (index < player.slotValue.length) {
            if (player.slotLoaded[index] || player.slotSkill[index] != def.id) {
                index++;
                continue;
            }
            if (add) {
                player.slotValue[index] += amount;
            } else {
                player.slotValue[index] -= amount;
                if (player.slotValue[index] <= 0) {
                    player.slotValue[index] = 0;
                    clearSlot(index);
                    // Refill the emptied slot with another item of the same kind, if one is carried
                    byte newId = -1;
                    int foundIndex = -1;
                    for (int k = 0; k < player.inventory.items.size(); k++) {
                        Object entry = player.inventory.items.elementAt(k);
                        if (entry instanceof ItemStack && ((ItemStack) entry).itemType.colorCode == def.colorCode) {
                            newId = ((ItemStack) entry).itemType.id;
                            foundIndex = k;
                            player.slotSkill[index] = newId;
                            player.slotValue[index] = ((ItemStack) entry).count;
                            player.cropIcon(player.itemIcon, player.slotImages, index, ((ItemStack) entry).itemType.tier);
                            player.clearSlot(index);
                            break;
                        }
                    }
                    if (newId >= 0) {
                        for (int j = 0; j < player.inventory.items.size(); j++) {
                            Object entry = player.inventory.items.elementAt(j);
                            if (entry instanceof ItemStack && ((ItemStack) entry).itemType.id == newId && j != foundIndex) {
                                player.slotValue[index] += ((ItemStack) entry).count;
                            }
                        }
                    }
                    return;
                }
            }
            break;
        }
    }

    /**
     * Uses potions automatically when hp or mp falls below volume percent of the maximum: with
     * volume 50 and maxHp2 400, below 200. For hp the first colour-0 stack is used, or if there is
     * none, the last colour-2 stack met in the scan. Mp does the same with colour 1. A quick slot
     * holding the used type loses one count.
     */
    private void autoUseItems() {
        if (player.isDead()) {
            return;
        }
        int c = -1;
        if (player.hp < volume * player.maxHp2 / 100) {
            ItemStack candidate = null;
            int found = 0;
            for (int i = 0; i < player.inventory.items.size(); ) {
                Object entry = player.inventory.items.elementAt(i);
                if (entry instanceof ItemStack) {
                    ItemStack stack = (ItemStack) entry;
                    if (stack.itemType.colorCode == 0) {
                        found = 1;
                        for (int k = 0; k < player.slotSkill.length; k++) {
                            if (stack.itemType.id == player.slotSkill[k] && !player.slotLoaded[k]) {
                                c = k;
                                player.slotValue[c]--;
                                if (player.slotValue[c] == 0) {
                                    clearSlot(c);
                                }
                                break;
                            }
                        }
                        useItem(stack);
                        player.inventory.removeItem(stack, 1);
                        break;
                    } else if (stack.itemType.colorCode == 2) {
                        candidate = stack;
                    }
                }
                i++;
            }
            if (found == 0 && candidate != null) {
                for (int i = 0; i < player.slotSkill.length; i++) {
                    if (candidate.itemType.id == player.slotSkill[i] && !player.slotLoaded[i]) {
                        c = i;
                        player.slotValue[c]--;
                        if (player.slotValue[c] == 0) {
                            clearSlot(c);
                        }
                        break;
                    }
                }
                useItem(candidate);
                player.inventory.removeItem(candidate, 1);
            }
        }
        if (player.mp < volume * player.maxMp / 100) {
            ItemStack candidate = null;
            int found = 0;
            for (int i = 0; i < player.inventory.items.size(); ) {
                Object entry = player.inventory.items.elementAt(i);
                if (entry instanceof ItemStack) {
                    ItemStack stack = (ItemStack) entry;
                    if (stack.itemType.colorCode == 1) {
                        found = 1;
                        for (int k = 0; k < player.slotSkill.length; k++) {
                            if (stack.itemType.id == player.slotSkill[k] && !player.slotLoaded[k]) {
                                c = k;
                                player.slotValue[c]--;
                                if (player.slotValue[c] == 0) {
                                    clearSlot(c);
                                }
                                break;
                            }
                        }
                        useItem(stack);
                        player.inventory.removeItem(stack, 1);
                        break;
                    } else if (stack.itemType.colorCode == 2) {
                        candidate = stack;
                    }
                }
                i++;
            }
            if (found == 0 && candidate != null) {
                for (int i = 0; i < player.slotSkill.length; i++) {
                    if (candidate.itemType.id == player.slotSkill[i] && !player.slotLoaded[i]) {
                        c = i;
                        player.slotValue[c]--;
                        if (player.slotValue[c] == 0) {
                            clearSlot(c);
                        }
                        break;
                    }
                }
                useItem(candidate);
                player.inventory.removeItem(candidate, 1);
            }
        }
    }

    /**
     * Once a second per entry, counts down the duration of used items. When one ends for the hero,
     * the temporary bonus it gave is cleared (index 2 for colour 0, otherwise 3) and the entry is
     * dropped.
     */
    void updateItemCooldowns() {
        if (player.isDead()) {
            return;
        }
        if (pendingLog.size() > 0) {
            for (int i = 0; i < pendingLog.size(); i++) {
                ItemStack stack = (ItemStack) pendingLog.elementAt(i);
                if (stack.durability > 0 && System.currentTimeMillis() - stack.timestamp >= 1000L) {
                    stack.timestamp = System.currentTimeMillis();
                    stack.durability--;
                    if (stack.durability <= 0) {
                        if (stack.owner.kind == 0) {
                            if (stack.itemType.colorCode == 0) {
                                player.tempBonus[2] = 0;
                            } else {
                                player.tempBonus[3] = 0;
                            }
                        }
                        pendingLog.removeElement(stack);
                        if (pendingLog.size() < 1) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Centres the view on the hero and clamps it to the map: on an 800-pixel-wide map, hero x 750
     * gives 630, clamped to 560. It is skipped while no map is loaded or a script has frozen the
     * camera.
     */
    private void updateCamera() {
        if (this.dialog == null || this.busy) {
            return;
        }
        this.cameraX = this.player.posX - 120;
        if (this.cameraX < 0) {
            this.cameraX = 0;
        } else if (this.cameraX > this.dialog.width - 240) {
            this.cameraX = this.dialog.width - 240;
        }
        this.cameraY = this.player.posY - 160;
        if (this.cameraY < 0) {
            this.cameraY = 0;
        } else if (this.cameraY > this.dialog.height - 320) {
            this.cameraY = this.dialog.height - 320;
        }
        this.dialog.scrollTo(this.cameraX, this.cameraY);
    }

    /**
     * Whether a move by (dx, dy) keeps the entity inside the map, with 18 pixels kept clear at the
     * top, and, for collidable entities, on walkable tiles. Every tile under the moved box is
     * checked: x 30 to 50 on 16-pixel tiles covers columns 1 to 3. A zero move counts as blocked.
     */
    private boolean canMoveTo(Entity entity, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return false;
        }
        int nx = entity.posX + dx;
        int ny = entity.posY + dy;
        if (nx <= 0 || ny - 18 <= 0 || nx + entity.width >= this.dialog.width || ny + entity.height >= this.dialog.height) {
            return false;
        }
        if (entity.collidable) {
            int tx0 = nx / this.dialog.tileWidth;
            int ty0 = ny / this.dialog.tileHeight;
            int tx1 = (nx + entity.width) / this.dialog.tileWidth;
            int ty1 = (ny + entity.height) / this.dialog.tileHeight;
            for (int tx = tx0; tx <= tx1; tx++) {
                for (int ty = ty0; ty <= ty1; ty++) {
                    if (!this.dialog.isWalkable(tx, ty)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tests a step of the entity's own velocity against the map and the visible objects.
     */
    boolean moveByOwnOffset(Entity entity) {
        return isPathClear(entity, entity.velX, entity.velY);
    }
	/**
	 * Elapsed ms of a script wait (state 19); dragStartY holds its length.
	 */
	private int dragStartX;
	private int dragStartY;
	private boolean loadingComplete;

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
		// Map bounds and tiles are checked first; then each visible object other than the mover is
		// tested at the destination. Which kinds block depends on the mover's kind. The hero is
		// stopped by kind 1 block boxes, by active battle actors not in action 4, and by kinds
		// outside the pass-through list, such as talkable kinds 6 to 8.
		if (!canMoveTo(mover, dx, dy)) {
			return false;
		}

		final int x = mover.posX + dx;
		final int y = mover.posY + dy;
		for (int i = 0; i < activeObjects.size(); i++) {
			Entity entity = (Entity) activeObjects
					.elementAt(i);
			// Disabled objects do not block.
			if (entity != mover && !entity.disabled) {
				if (mover.kind == 0) {
					switch (entity.kind) {
					case 1:
						if (entity.frame.blockBoxes != null) {
							for (int j = 0; j < entity.frame.blockBoxes.length; j++) {
								if (GfxUtil.rectsOverlap(x, y, mover.width, mover.height,
										entity.posX + entity.frame.blockBoxes[j].x,
										entity.posY + entity.frame.blockBoxes[j].y,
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
							BattleActor npc = (BattleActor) entity;
							if (npc.active && npc.actionType != 4) {
								if (GfxUtil.rectsOverlap(x, y, mover.width, mover.height,
										entity.posX, entity.posY, entity.width, entity.height)) {
									return false;
								}
								// An active actor that does not overlap the destination gets its
								// inContact flag cleared.
								entity.inContact = false;
							}
							break;
						}
					default:
						if (GfxUtil.rectsOverlap(x, y, mover.width, mover.height,
								entity.posX, entity.posY, entity.width, entity.height)) {
							return false;
						}
						entity.inContact = false;
						break;
					}
				} else if (mover.kind != 9 && mover.kind != 10) {
					if (mover.kind == 11) {
						switch (entity.kind) {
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
									if (GfxUtil.rectsOverlap(x, y, mover.width, mover.height,
											entity.posX + entity.frame.blockBoxes[j].x,
											entity.posY + entity.frame.blockBoxes[j].y,
											entity.frame.blockBoxes[j].width,
											entity.frame.blockBoxes[j].height)) {
										return false;
									}
								}
							}
							break;
						default:
							if (GfxUtil.rectsOverlap(x + mover.frame.hitBoxes[0].x,
									y + mover.frame.hitBoxes[0].y,
									mover.frame.hitBoxes[0].width,
									mover.frame.hitBoxes[0].height,
									entity.posX, entity.posY, entity.width, entity.height)) {
								return false;
							}
							break;
						}
					} else if (mover.weight > 0) {
						switch (entity.kind) {
						case 1:
							if (entity.frame.blockBoxes != null) {
								for (int j = 0; j < entity.frame.blockBoxes.length; j++) {
									if (GfxUtil.rectsOverlap(x, y, mover.width, mover.height,
											entity.posX + entity.frame.blockBoxes[j].x,
											entity.posY + entity.frame.blockBoxes[j].y,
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
							if (GfxUtil.rectsOverlap(x, y, mover.width, mover.height,
									entity.posX, entity.posY, entity.width, entity.height)) {
								return false;
							}
							break;
						}
					}
				} else {
					// Battle actors are stopped by the hero, except sortId 203 during action 6,
					// and by block boxes and unlisted kinds.
					switch (entity.kind) {
					case 0:
						if (mover.sortId == 203 && mover.actionType == 6
								|| !GfxUtil.rectsOverlap(x, y, mover.width, mover.height,
										entity.posX, entity.posY, entity.width, entity.height)) {
							break;
						}
						return false;
					case 1:
						if (entity.frame.blockBoxes != null) {
							for (int j = 0; j < entity.frame.blockBoxes.length; j++) {
								if (GfxUtil.rectsOverlap(x, y, mover.width, mover.height,
										entity.posX + entity.frame.blockBoxes[j].x,
										entity.posY + entity.frame.blockBoxes[j].y,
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
						if (GfxUtil.rectsOverlap(x, y, mover.width, mover.height,
								entity.posX, entity.posY, entity.width, entity.height)) {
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
		// The distance comes from the actor's velocity; dx and dy are the largest step. The hero's
		// moveBonus adds to the size of each non-zero component, so velX 8 with bonus 2 becomes
		// 10.
		int remaining_x = actor.velX;  //x distance
		int remaining_y = actor.velY;  //y distance

		if (actor.kind == 0) {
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
			// The short case checks the actor's own velocity, then moves by the bonus-adjusted
			// amount. For the hero, the tile script check follows each move.
			if (moveByOwnOffset(actor)) {
				actor.move(remaining_x, remaining_y);
				if (actor.kind == 0) {
					updateTileLoading();
				}
				return true;
			} else {
				return false;
			}
		}

		// Longer moves go in steps along the direction code: 0 to 3 are up, down, left and right,
		// and the two-digit codes are diagonals moving half a step on the minor axis. Direction 3
		// with 30 pixels and dx 12 gives 2 steps and a remainder 6. Direction 0 with -20 and dy 6
		// gives 3 steps of -6 and a remainder -2, since % keeps the dividend's sign.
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

		case 11:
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

		default:
			break;
		}

		// Move the sprite step by step.
		for (int i = 0; i < steps; i++) {
			// A blocked step ends the move there with false; earlier steps stay done.
			if (isPathClear(actor, stepX, stepY)) {
				actor.move(stepX, stepY);
				if (actor.kind == 0) {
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
				if (actor.kind == 0) {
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
		// Opening grows bannerSlide by 10 until it passes 53, then sets 63, which takes seven
		// frames. The text then scrolls 6 pixels a frame until the offset reaches the text width
		// plus 118, after which the next queued message may start on the following frame.
		switch (bannerTimer) {
		case 0:
			if (messageLog.size() > 0) {
				startBanner((String) messageLog.elementAt(0));
				messageLog.removeElementAt(0);
			}
			break;
		case 1:
			if (bannerSlide < 53) {
				bannerSlide += 10;
				break;
			}
			bannerSlide = 63;
			bannerTimer = 2;
			break;
		case 2:
			bannerTextOffset += 6;
			if (bannerTextOffset > font.stringWidth(bannerText) + barWidth - 8) {
				bannerTextOffset = font.stringWidth(bannerText) + barWidth - 8;
				bannerTimer = 0;
				bannerText = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Camera pan for state 13. Mode 0 moves each axis by its speed toward the target and stops on
	 * it without overshoot; mode 1 moves by the speeds for lastKey frames. When done, keys are
	 * cleared, the world resumes and the script continues.
	 */
	void updateView() {
		boolean finished = false;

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

		dialog.scrollTo(cameraX, cameraY);

		updateSprites();

		if (finished) {
			Assets.resetKeys();

			state = 12;
			exitRequested = true;
		}
	}

	// Waits until the counter passes its limit, then returns to the previous state.
	void updateWait() {
		// With a 1000 ms wait, 21 frames pass (1050 > 1000) before the previous screen returns.
		dragStartX += cellSize;
		updateSprites();
		if (dragStartX > dragStartY) {
			state = previousState;
			exitRequested = true;
			Assets.resetKeys();
		}
		if (focused && overlay != null) {
			overlay.update();
		}
	}

	/**
	 * Plays one pass of each animating actor's current sequence, one frame per tick. Battle actors
	 * in attack actions (5 and up) spawn their effects on each frame. When none is left animating,
	 * the list is dropped and the script resumes; actors left invisible are reset.
	 */
	void updateActors() {
		if (actors != null) {
			boolean finished = true;
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null && actors[i].animating) {
					actors[i].sequence = actors[i].animation.sequences[actors[i].animCode];
					if (actors[i].currentFrame < actors[i].sequence.size - 1) {
						actors[i].frame = actors[i].animation.frames[actors[i].sequence.values[actors[i].currentFrame]];
						if ((actors[i].kind == 10 || actors[i].kind == 9) && actors[i].actionType >= 5) {
							((BattleActor) actors[i]).spawnAttackEffects();
						}
						actors[i].currentFrame++;
						finished = false;
					} else {
						actors[i].animating = false;
						if (!actors[i].visible) {
							actors[i].resetState();
						}
					}
				}
			}
			if (finished) {
				actors = null;
				exitRequested = true;
			}
		}
	}

	/**
	 * Scripted walk (state 20) of the sprites in actors. Total 50 in steps of 12 goes 12, 24, 36
	 * and 48, then a last step of 2, and the frame after that sets the idle action.
	 */
	void updateMoving() {
		updateSprites();

		boolean finished = true;
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				if (entityYs[i] != 0) {
					// entityHps holds the total distance and entityStates the distance covered;
					// the final step is clamped to what is left, so it never overshoots.
					if (entityStates[i] >= entityHps[i]) {
						actors[i].setAction((byte) 0);
					} else {
						if (entityStates[i] > entityHps[i] - entityYs[i]) {
							entityYs[i] = entityHps[i] - entityStates[i];
						}
						entityStates[i] += entityYs[i];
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
								// Without autoScroll the camera stays, but mapOffsetX and
								// mapOffsetY get the clamped view the hero would need, ready for a
								// later scrollHorizontally.
								mapOffsetX = player.posX - 120;
								if (mapOffsetX < 0) {
									mapOffsetX = 0;
								} else if (mapOffsetX > dialog.width - 240) {
									mapOffsetX = dialog.width - 240;
								}

								mapOffsetY = player.posY - 160;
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
					// A zero step with distance left makes the sprite step in place for that many
					// frames.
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

			Assets.resetKeys();
		}
	}

	/**
	 * On a key release in the world the hero stops walking, and a pending action is cancelled.
	 */
	public void releaseAction() {
		if (Assets.hasKeyRelease()) {
			if (state == 12) {
				actionTaken = false;
				if (player.actionType == 1) {
					player.setAction((byte) 0);
				} else if (player.actionType == 5) {
					player.pendingAction = false;
				}
			}
			Assets.clearKeyRelease();
		}
	}

	/**
	 * Keyboard handling for the current screen, run once per frame before touch; it returns at
	 * once when no key is pending. On most screens key 10 backs out, and key 9 or the action key
	 * confirms.
	 */
	public void handleInput() {
		if (!Assets.hasPendingInput()) {
			return;
		}

		switch (state) {

		case 1:
		case 2:
			if (Assets.keyPressed(10, true)) {
				currentTextBox = null;
				state = previousState;
			}
			break;

		case 3:
			// Up and down move between the two rows, resetting the scroll of the row being left.
			if (Assets.isUpPressed()) {
				if (effectMode > 0) {
					bars[effectMode].scrollY = 0;
					effectMode--;
				}
			} else if (Assets.isDownPressed()) {
				if (effectMode < 1) {
					bars[effectMode].scrollY = 0;
					effectMode++;
				}
			} else if (Assets.isLeftPressed()) {
				// Left and right change the focused row's value within the same limits as the
				// touch arrows.
				switch (effectMode) {
				case 0:
					if (musicEnabled > 0) {
						musicEnabled--;
						if (musicEnabled == 0) {
							soundPlayer.close();
							soundPlayer = null;
						} else {
							soundPlayer.stop();
							soundPlayer.setVolume(percentSteps[musicEnabled]);
							soundPlayer.play();
						}
					}
					break;
				case 1:
					if (volume > 10) {
						volume -= 10;
					}
					break;
				default:
					break;
				}
			} else if (Assets.isRightPressed()) {
				switch (effectMode) {
				case 0:
					if (musicEnabled < percentSteps.length - 1) {
						musicEnabled++;
						if (musicEnabled == 1) {
							playCoverMusic();
						} else {
							soundPlayer.stop();
							soundPlayer.setVolume(percentSteps[musicEnabled]);
							soundPlayer.play();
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
			} else if (Assets.keyPressed(10, true)) {
				for (int i = 0; i < bars.length; i++) {
					bars[i] = null;
				}
				state = previousState;
			}
			break;

		case 4:
			// Key 10 answers no and turns music off. The action key or key 9 answers yes, setting
			// level 2 when music was off.
			if (Assets.keyPressed(10, true)) {
				musicEnabled = 0;
				releaseTitleImages();
				loadLogoImages();
			} else if (Assets.isActionPressed(true) || Assets.keyPressed(9, true)) {
				if (musicEnabled == 0) {
					musicEnabled = (byte) 2;
				}
				releaseTitleImages();
				loadLogoImages();
			}
			break;

		case 5:
			// Same options as the touch handler, accepted only at intro phase 6 and outside a
			// switch animation.
			if (fadeStep == 6 && !inputLocked) {
				if (Assets.isLeftPressed()) {
					effectPhase--;
					if (effectPhase < 0) {
						effectPhase = 6;
					}
					inputLocked = true;
					effectLevel = 0;
					angleStep = 1;
				}
				else if (Assets.isRightPressed()) {
					effectPhase++;
					if (effectPhase > 6) {
						effectPhase = 0;
					}
					inputLocked = true;
					effectLevel = 0;
					angleStep = 1;
				}

				// Response to Option
				if (Assets.isActionPressed(true)
				        || Assets.keyPressed(9, true)) {
					switch (effectPhase) {
					case 0:
						startGame();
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
						exitApp();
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
			// The load list cycles through all three slots.
			if (Assets.isUpPressed()) {
				selectedSlot--;
				if (selectedSlot < 0) {
					selectedSlot = (byte) (slotTitles.length - 1);
				}
			} else if (Assets.isDownPressed()) {
				selectedSlot++;
				if (selectedSlot >= slotTitles.length) {
					selectedSlot = (byte) 0;
				}
			} else if (Assets.keyPressed(9, true)
			        || Assets.isActionPressed(true)) {
				if (saveFlags[selectedSlot] != -1) {
					loadTick = 0;
					state = 9;
					repaint();
					serviceRepaints();
					loadGameData();

					loadGameState("FL" + playerNames[selectedSlot]);
					currentStageId = ScriptRunner.getVariable(eventKeys[1]).getInt();

					if (currentStageId == 0) {
						showMessage("start.s", false);
						ScriptRunner.setVariable("roleType", new Reply(saveFlags[selectedSlot]));
					} else {
						showMessage(currentStageId + ".s", true);
					}
				}
			} else if (Assets.keyPressed(10, true)) {
				if (previousState == 18) {
					focused = true;
				}
				state = previousState;
			}
			break;

		case 8:
			// The save list cycles through slots 1 and 2 only.
			if (Assets.isUpPressed()) {
				selectedSlot--;
				if (selectedSlot < 1) {
					selectedSlot = (byte) (slotTitles.length - 1);
				}
			} else if (Assets.isDownPressed()) {
				selectedSlot++;
				if (selectedSlot >= slotTitles.length) {
					selectedSlot = (byte) 1;
				}
			} else if (Assets.keyPressed(9, true)
			        || Assets.isActionPressed(true)) {
				saveFlags[selectedSlot] = (byte) Hero.roleIndex;
				saveDescriptions[selectedSlot] = messageText;
				saveSlotInfo("FL_recordTitle");

				saveGameState("FL" + playerNames[selectedSlot]);
				state = 12;
				showNotice("保存成功");
			} else if (Assets.keyPressed(10, true)) {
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
			handleWorldInput();
			break;
		case 14:
			updateTransition();
			break;
		case 15:
			handleShopInput();
			break;
		case 16:
			handlePauseInput();
			break;
		case 17:
			advanceActionQueue();
			break;
		case 18:
			handleGameMenuInput();
			break;
		case 22:
			handleGameOverInput();
			break;
		case 24:
			skipTypewriter();
			break;
		case 25:
			// Quit prompt: key 9 confirms and shows the farewell screen, and key 10 returns to the
			// main menu.
			if (Assets.keyPressed(9, true)) {
				state = 26;
			}
			if (Assets.keyPressed(10, true)) {
				effectPhase = 0;
				state = 5;
			}
			break;

		case 26:
			// Farewell screen: key 9 opens a web page and quits, and key 10 quits.
			if (Assets.keyPressed(9, true)) {
				urlOpened = true;
				GameMidlet
						.gotoURL("http://portal.example/go/more");
				exitApp();
			}
			if (Assets.keyPressed(10, true)) {
				exitApp();
			}
			break;

		case 27:
			// Quit-to-title prompt: key 9 tears down the game and shows the title menu, and key 10
			// returns to the game menu.
			if (Assets.keyPressed(9, true)) {
				focusRow = 0;
				focused = false;
				clearSaveState();
				loadCoverImages();
			}
			if (Assets.keyPressed(10, true)) {
				state = 18;
			}
			break;
		default:
			break;
		}
	}
    private byte recordMode;
    private int textX;
    private int textY;
    //</editor-fold>

    private void handlePauseInput() {
        // Leaves the pause screen on key 10. It restores the screen saved by hideNotify, locks
        // input again if it was locked, and restarts music except on the logo and prompt screens.
        if (Assets.keyPressed(10, true)) {
            if (exitPending) {
                flagB = true;
                exitPending = false;
            }
            state = menuIndex;
            if (state != 4 && state != 0) {
                playCoverMusic();
            }
        }
    }

    /**
     * World keys, unless a script has blocked them (cheatMode) or the hero is frozen. While idle
     * the hero turns and walks with the arrows, and six quick-slot keys fire slots 0 to 5. The
     * action key attacks or talks, and the soft keys open the menu and toggle the minimap.
     */
    private void handleWorldInput() {
        actionTaken = false;
        if (!cheatMode && !player.isFrozen()) {
            if (player.actionType == 0) {
                if (Assets.isUpPressed()) {
                    player.setDirection((byte) 0);
                    actionTaken = true;
                } else if (Assets.isDownPressed()) {
                    player.setDirection((byte) 1);
                    actionTaken = true;
                } else if (Assets.isLeftPressed()) {
                    player.setDirection((byte) 2);
                    actionTaken = true;
                } else if (Assets.isRightPressed()) {
                    player.setDirection((byte) 3);
                    actionTaken = true;
                }
                if (actionTaken) {
                    if (focusEntity != null && focusEntity instanceof Pickup) {
                        focusEntity.setDirection(((Pickup) focusEntity).facing);
                    }
                    player.setAction((byte) 1);
                }
                if (Assets.keyPressed(12, true)) {
                    useQuickSlot(0);
                } else if (Assets.keyPressed(14, true)) {
                    useQuickSlot(1);
                } else if (Assets.keyPressed(18, true)) {
                    useQuickSlot(2);
                } else if (Assets.keyPressed(20, true)) {
                    useQuickSlot(3);
                } else if (Assets.keyPressed(22, true)) {
                    useQuickSlot(4);
                } else if (Assets.keyPressed(21, true)) {
                    useQuickSlot(5);
                }
            }
            if (Assets.isActionPressed(true)) {
                actionHeld = true;
                interacted = false;
                if (player.actionType == 0) {
                    // Talking: the first unlocked kind 6, 7 or 8 object touching the hero turns to
                    // face him, stops if it wanders, and its script runs. interacted keeps the
                    // same press from attacking.
                    focusEntity = findIdleSelectable();
                    if (focusEntity != null && focusEntity.script != null) {
                        Assets.resetKeys();
                        //对方转身面向主角
                        switch (player.direction) {
                            case 0:
                                focusEntity.setDirection((byte) 1);
                                break;
                            case 1:
                                focusEntity.setDirection((byte) 0);
                                break;
                            case 2:
                                focusEntity.setDirection((byte) 3);
                                break;
                            case 3:
                                focusEntity.setDirection((byte) 2);
                                break;
                            default:
                                break;
                        }
                        if (focusEntity.lifetime > 0) {
                            focusEntity.setAction((byte) 0);
                        }
                        interacted = true;
                        showMessage(focusEntity.script, false);
                    }
                }
            }
            // With soft keys swapped, key 10 opens the menu and key 9 toggles the minimap (autoRun).
            if (Assets.keyPressed(Assets.softKeysSwapped() ? 10 : 9, true)) {
                prepareEnding();
            }
            if (Assets.softKeysSwapped()) {
                if (Assets.keyPressed(9, true)) {
                    autoRun = !autoRun;
                }
            } else if (Assets.keyPressed(10, true)) {
                autoRun = !autoRun;
            }
        }
    }

    void handleGameMenuInput() {
        // Game menu keys. Without focus, up and down change tab and prepare its tip, key 9, action
        // or right enter the tab, and key 10 closes the menu. With focus, the arrows move within
        // the tab, key 10 backs out one level, and confirm acts.
        if (!focused) {
            if (Assets.isUpPressed()) {
                menuTab--;
                if (menuTab < 0) {
                    menuTab = 4;
                }
                switch (menuTab) {
                    case 1:
                        // Item rows hold five entries, so 12 items make 3 rows.
                        pageCount = player.inventory.items.size() / 5;
                        if (player.inventory.items.size() % 5 != 0) {
                            pageCount++;
                        }
                        pageIndex = listCursor / 5;
                        currentLine = null;
                        overlay = null;
                        break;
                    case 2:
                        skillIndex = 0;
                        setSkillTip();
                        break;
                    case 3:
                        if (itemList.size() > 0) {
                            animFrame2 = (byte) (itemList.size() - 1);
                            setStringTip();
                            break;
                        }
                        currentLine = null;
                        overlay = null;
                        break;
                    default:
                        currentLine = null;
                        overlay = null;
                        break;
                }
            } else if (Assets.isDownPressed()) {
                menuTab++;
                if (menuTab > 4) {
                    menuTab = 0;
                }
                switch (menuTab) {
                    case 1:
                        pageCount = player.inventory.items.size() / 5;
                        if (player.inventory.items.size() % 5 != 0) {
                            pageCount++;
                        }
                        pageIndex = listCursor / 5;
                        currentLine = null;
                        overlay = null;
                        break;
                    case 2:
                        skillIndex = 0;
                        setSkillTip();
                        break;
                    case 3:
                        if (itemList.size() > 0) {
                            animFrame2 = (byte) (itemList.size() - 1);
                            setStringTip();
                            break;
                        }
                        currentLine = null;
                        overlay = null;
                        break;
                    default:
                        currentLine = null;
                        overlay = null;
                        break;
                }
            } else if (!Assets.keyPressed(9, true) && !Assets.isActionPressed(true) && !Assets.isRightPressed()) {
                if (Assets.keyPressed(10, true)) {
                    resetSelection();
                }
            } else {
                switch (menuTab) {
                    case 0:
                        // The stats tab takes focus only while the hero has been granted bonus
                        // points.
                        if (player.hasBonusPoints) {
                            focusColumn = 0;
                            focused = true;
                            updateTipText();
                        }
                        break;
                    case 1:
                        focused = true;
                        equipPane = 0;
                        equipSlot = 0;
                        setItemTip();
                        break;
                    case 2:
                        if (player.learnedSkills.size() > 0) {
                            skillIndex = 0;
                            focused = true;
                            setSkillTip();
                            break;
                        }
                        // With no skill learnt, a box says so instead.
                        showBox("还没有领悟任何绝技！", 0, (byte) 1);
                        break;
                    case 3:
                        if (itemList.size() > 0) {
                            focused = true;
                            setStringTip();
                            break;
                        }
                        showBox("暂无任务！", 0, (byte) 1);
                        break;
                    case 4:
                        focused = true;
                        break;
                    default:
                        break;
                }
            }
        } else if (Assets.isUpPressed()) {
            if (inDialog) {
                choiceIndex--;
                if (choiceIndex < 0) {
                    choiceIndex = (byte) (choices.length - 1);
                }
            } else {
                switch (menuTab) {
                    case 0:
                        if (focusColumn > 1) {
                            focusColumn -= 2;
                            updateTipText();
                        }
                        break;
                    case 1:
                        switch (equipPane) {
                            case 0:
                                // Equipment slots form a 2x2 grid, so up and down move by 2.
                                if (equipSlot > 1) {
                                    equipSlot -= 2;
                                    setItemTip();
                                }
                                break;
                            case 1:
                                // In the grids, up moves one row of five. From the top row of the
                                // inventory it goes back to the equipment slots.
                                if (listCursor >= 5) {
                                    listCursor -= 5;
                                    showListTip(itemList2);
                                }
                                break;
                            case 2:
                                if (!inSlotPick) {
                                    if (listCursor >= 5) {
                                        listCursor -= 5;
                                        showListTip(player.inventory.items);
                                    } else {
                                        equipPane = 0;
                                        setItemTip();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if (!inSlotPick && skillIndex > 0) {
                            skillIndex--;
                            setSkillTip();
                        }
                        break;
                    case 3:
                        if (animFrame2 > 0) {
                            animFrame2--;
                            setStringTip();
                        }
                        break;
                    case 4:
                        if (focusRow > 0) {
                            focusRow--;
                            break;
                        }
                        focusRow = 4;
                        break;
                    default:
                        break;
                }
            }
        } else if (Assets.isDownPressed()) {
            if (inDialog) {
                choiceIndex++;
                if (choiceIndex > choices.length - 1) {
                    choiceIndex = 0;
                }
            } else {
                switch (menuTab) {
                    case 0:
                        if (focusColumn < 2) {
                            focusColumn += 2;
                            updateTipText();
                        }
                        break;
                    case 1:
                        switch (equipPane) {
                            case 0:
                                // Down from the lower equipment row enters the inventory at its
                                // first item, or reports an empty bag.
                                if (equipSlot < 2) {
                                    equipSlot += 2;
                                    setItemTip();
                                    break;
                                }
                                if (player.inventory.items.size() > 0) {
                                    equipPane = 2;
                                    listCursor = 0;
                                    showListTip(player.inventory.items);
                                    break;
                                }
                                showBox("暂无物品！", 0, (byte) 1);
                                break;
                            case 1:
                                // Down moves one row of five. On the row before the last it jumps
                                // to the last item: with 12 items, cursor 8 goes to 11.
                                if (listCursor < itemList2.size() - 5) {
                                    listCursor += 5;
                                    showListTip(itemList2);
                                    break;
                                }
                                if (listCursor / 5 < (itemList2.size() - 1) / 5) {
                                    listCursor = (short) (itemList2.size() - 1);
                                    showListTip(itemList2);
                                }
                                break;
                            case 2:
                                if (!inSlotPick) {
                                    if (listCursor < player.inventory.items.size() - 5) {
                                        listCursor += 5;
                                        showListTip(player.inventory.items);
                                    } else if (listCursor / 5 < (player.inventory.items.size() - 1) / 5) {
                                        listCursor = (short) (player.inventory.items.size() - 1);
                                        showListTip(player.inventory.items);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if (!inSlotPick && skillIndex < player.learnedSkills.size() - 1) {
                            skillIndex++;
                            setSkillTip();
                        }
                        break;
                    case 3:
                        if (animFrame2 < itemList.size() - 1) {
                            animFrame2++;
                            setStringTip();
                        }
                        break;
                    case 4:
                        if (focusRow < 4) {
                            focusRow++;
                            break;
                        }
                        focusRow = 0;
                        break;
                    default:
                        break;
                }
            }
        } else if (Assets.isLeftPressed()) {
            switch (menuTab) {
                case 0:
                    // Left at the first attribute or slot gives up focus.
                    if (focusColumn > 0) {
                        focusColumn--;
                        updateTipText();
                        break;
                    }
                    focused = false;
                    overlay = null;
                    break;
                case 1:
                    switch (equipPane) {
                        case 0:
                            if (!inDialog) {
                                if (equipSlot > 0) {
                                    equipSlot--;
                                    setItemTip();
                                } else {
                                    overlay = null;
                                    focused = false;
                                }
                            }
                            break;
                        case 1:
                            if (listCursor > 0) {
                                listCursor--;
                                showListTip(itemList2);
                            }
                            break;
                        case 2:
                            if (!inDialog) {
                                // While picking a quick slot, left and right cycle cursorSlot
                                // through 0 to 5.
                                if (inSlotPick) {
                                    cursorSlot--;
                                    if (cursorSlot < 0) {
                                        cursorSlot = 5;
                                    }
                                } else if (listCursor > 0) {
                                    listCursor--;
                                    showListTip(player.inventory.items);
                                } else {
                                    equipPane = 0;
                                    setItemTip();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (inSlotPick) {
                        cursorSlot--;
                        if (cursorSlot < 0) {
                            cursorSlot = 5;
                        }
                    }
                    break;
                case 3:
                    focused = false;
                    break;
                case 4:
                    focused = false;
                    break;
                default:
                    break;
            }
        } else if (Assets.isRightPressed()) {
            switch (menuTab) {
                case 0:
                    // Right moves through the four attributes.
                    if (focusColumn < 3) {
                        focusColumn++;
                        updateTipText();
                    }
                    break;
                case 1:
                    switch (equipPane) {
                        case 0:
                            if (!inDialog) {
                                // Past slot 3, right enters the inventory, or reports an empty
                                // bag.
                                if (equipSlot < 3) {
                                    equipSlot++;
                                    setItemTip();
                                } else if (player.inventory.items.size() > 0) {
                                    equipPane = 2;
                                    listCursor = 0;
                                    showListTip(player.inventory.items);
                                } else {
                                    showBox("暂无物品！", 0, (byte) 1);
                                }
                            }
                            break;
                        case 1:
                            if (listCursor < itemList2.size() - 1) {
                                listCursor++;
                                showListTip(itemList2);
                            }
                            break;
                        case 2:
                            if (!inDialog) {
                                if (inSlotPick) {
                                    cursorSlot++;
                                    if (cursorSlot > 5) {
                                        cursorSlot = 0;
                                    }
                                } else if (listCursor < player.inventory.items.size() - 1) {
                                    listCursor++;
                                    showListTip(player.inventory.items);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (inSlotPick) {
                        cursorSlot++;
                        if (cursorSlot > 5) {
                            cursorSlot = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (!Assets.keyPressed(9, true) && !Assets.isActionPressed(true)) {
            if (Assets.keyPressed(10, true)) {
                // Back. The stats tab also drops the bonus flag once no points remain. The items
                // tab closes a pop-up or slot pick first, then the candidate list, then its focus.
                switch (menuTab) {
                    case 0:
                        overlay = null;
                        if (player.bonusPoints <= 0) {
                            player.hasBonusPoints = false;
                        }
                        focusColumn = 0;
                        focused = false;
                        break;
                    case 1:
                        switch (equipPane) {
                            case 1:
                                equipPane = 0;
                                setItemTip();
                                break;
                            default:
                                if (inDialog) {
                                    inDialog = false;
                                    break;
                                }
                                if (inSlotPick) {
                                    inSlotPick = false;
                                    break;
                                }
                                overlay = null;
                                focused = false;
                                break;
                        }
                        break;
                    case 2:
                        if (!inSlotPick) {
                            overlay = null;
                            focused = false;
                            break;
                        }
                        inSlotPick = false;
                        cursorSlot = 0;
                        break;
                    case 3:
                        focused = false;
                        break;
                    case 4:
                        overlay = null;
                        focused = false;
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (menuTab) {
                case 0:
                    // Each confirm spends one bonus point on the stat under focusColumn (0
                    // strength, 1 agility, 2 intellect, 3 spirit) and recomputes derived stats.
                    // Nothing happens once bonusPoints reaches 0.
                    if (player.bonusPoints > 0) {
                        player.bonusPoints--;
                        switch (focusColumn) {
                            case 0:
                                player.strength++;
                                break;
                            case 1:
                                player.agility++;
                                break;
                            case 2:
                                player.intellect++;
                                break;
                            case 3:
                                player.spirit++;
                                break;
                            default:
                                break;
                        }
                        player.refreshStats(false);
                    }
                    break;
                case 1:
                    switch (equipPane) {
                        case 0:
                            // Slot pane: with the pop-up open, choice 0 lists swap candidates and
                            // the other choice empties the slot. Without it, confirm opens the
                            // pop-up.
                            if (inDialog) {
                                if (choiceIndex == 0) {
                                    openSwapMenu();
                                } else {
                                    player.setEquipment(equipSlot, null);
                                    setItemTip();
                                }
                                inDialog = false;
                                break;
                            }
                            openItemMenu((Vector) null);
                            break;
                        case 1:
                            {
                                // Pane 1 lists candidates for a slot. Equipping uses the item's
                                // source.kind as the slot index, so that field must hold 0..3 for
                                // equipment.
                                InventoryItem item = (InventoryItem) itemList2.elementAt(listCursor);
                                player.setEquipment(item.source.kind, item);
                                setItemTip();
                                equipPane = 0;
                                break;
                            }
                        case 2:
                            if (inDialog) {
                                handleMenuChoice(player.inventory.items);
                                break;
                            }
                            if (inSlotPick) {//技能插槽
                                inSlotPick = false;
                                // Assigning an item to a quick slot: other non-skill slots holding
                                // the same type are cleared first, so a type sits in one slot.
                                // Then the slot gets the type, its total count and its icon.
                                ItemStack slotItem = (ItemStack) player.inventory.items.elementAt(listCursor);
                                for (int i = 0; i < player.slotSkill.length; i++) {
                                    if (!player.slotLoaded[i] && player.slotSkill[i] == slotItem.itemType.id) {
                                        clearSlot(i);
                                    }
                                }
                                clearSlot(cursorSlot);
                                player.slotSkill[cursorSlot] = slotItem.itemType.id;
                                setSlotCount(slotItem, listCursor);
                                player.slotLoaded[cursorSlot] = false;
                                player.setSlotItem(cursorSlot, slotItem.itemType.tier);
                                player.clearSlot(cursorSlot);
                                break;
                            }
                            openItemMenu(player.inventory.items);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    {
                        // Skills: the first confirm starts slot picking. The second puts the skill
                        // in cursorSlot after clearing any skill slot that already held it.
                        if (!inSlotPick) {
                            inSlotPick = true;
                            break;
                        }
                        int skillId = ((Integer) player.learnedSkills.elementAt(skillIndex)).intValue();
                        for (int i = 0; i < player.slotSkill.length; i++) {
                            if (player.slotLoaded[i] && player.slotSkill[i] == skillId) {
                                clearSlot(i);
                            }
                        }
                        clearSlot(cursorSlot);
                        player.slotSkill[cursorSlot] = skillId;
                        player.slotLoaded[cursorSlot] = true;
                        player.setSlotSkill(cursorSlot, player.slotSkill[cursorSlot]);
                        player.clearSlot(cursorSlot);
                        inSlotPick = false;
                        break;
                    }
                case 4:
                    // System rows: save, load, sound, help, quit to title.
                    switch (focusRow) {
                        case 0:
                            loadSlotInfo("FL_recordTitle");
                            focused = false;
                            previousState = state;
                            state = 8;
                            selectedSlot = 1;
                            break;
                        case 1:
                            loadSlotInfo("FL_recordTitle");
                            focused = false;
                            previousState = state;
                            state = 7;
                            selectedSlot = 0;
                            break;
                        case 2:
                            for (int i = 0; i < bars.length; i++) {
                                bars[i] = new TextBox(menuLabels[i], panelWidth2 - 20, panelHeight2 >> 2, 2, font.getHeight(), font);
                            }
                            effectMode = 0;
                            previousState = state;
                            state = 3;
                            break;
                        case 3:
                            currentTextBox = new TextBox(helpText, panelWidth2 - 20, panelHeight2 - 40, font.getHeight() / 10, font.getHeight(), font);
                            previousState = state;
                            state = 1;
                            break;
                        case 4:
                            state = 27;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void handleShopInput() {
        if (!inDialog) {
            if (Assets.isLeftPressed()) {
                if (columnIndex > 0) {
                    columnIndex--;
                    if (!confirmPending) {
                        showListTip(enemyList);
                    } else {
                        showListTip(player.inventory.items);
                    }
                } else if (confirmPending) {
                    confirmPending = false;
                    columnIndex = 0;
                    showListTip(enemyList);
                }
            } else if (Assets.isRightPressed()) {
                if (!confirmPending) {
                    if (columnIndex < enemyList.size() - 1) {
                        columnIndex++;
                        showListTip(enemyList);
                    } else {
                        confirmPending = true;
                        columnIndex = 0;
                        showListTip(player.inventory.items);
                    }
                } else if (columnIndex < player.inventory.items.size() - 1) {
                    columnIndex++;
                    showListTip(player.inventory.items);
                }
            } else if (Assets.isUpPressed()) {
                if (columnIndex >= 5) {
                    columnIndex -= 5;
                    if (!confirmPending) {
                        showListTip(enemyList);
                    } else {
                        showListTip(player.inventory.items);
                    }
                } else if (confirmPending) {
                    confirmPending = false;
                    columnIndex = 0;
                    pageIndex = 0;
                    showListTip(enemyList);
                }
            } else if (Assets.isDownPressed()) {
                if (!confirmPending) {
                    if (columnIndex < enemyList.size() - 5) {
                        columnIndex += 5;
                        showListTip(enemyList);
                    } else if (columnIndex / 5 < (enemyList.size() - 1) / 5) {
                        columnIndex = (short) (enemyList.size() - 1);
                        showListTip(enemyList);
                    } else {
                        confirmPending = true;
                        columnIndex = 0;
                        pageIndex = 0;
                        showListTip(player.inventory.items);
                    }
                } else if (columnIndex < player.inventory.items.size() - 5) {
                    columnIndex += 5;
                    showListTip(player.inventory.items);
                } else if (columnIndex / 5 < (player.inventory.items.size() - 1) / 5) {
                    columnIndex = (short) (player.inventory.items.size() - 1);
                    showListTip(player.inventory.items);
                }
            } else if (!Assets.keyPressed(9, true) && !Assets.isActionPressed(true)) {
                if (Assets.keyPressed(10, true)) {
                    confirmPending = false;
                    inDialog = false;
                    overlay = null;
                    state = 12;
                }
            } else if (confirmPending) {
                openItemMenu(player.inventory.items);
            } else {
                openItemMenu(enemyList);
            }
        } else if (Assets.isUpPressed()) {
            choiceIndex--;
            if (choiceIndex < 0) {
                choiceIndex = (byte) (choices.length - 1);
            }
        } else if (Assets.isDownPressed()) {
            choiceIndex++;
            if (choiceIndex > choices.length - 1) {
                choiceIndex = 0;
            }
        } else if (Assets.isLeftPressed()) {
            if (dialogType == 0 || dialogType == 2) {
                if (count > 1) {
                    count--;
                }
                if (confirmPending) {
                    if (dialogType == 0) {
                        menuPrice = count * hudView.itemType.value >> 1;
                    }
                } else {
                    menuPrice = count * hudView.itemType.value;
                }
            }
        } else if (Assets.isRightPressed()) {
            if (dialogType == 0 || dialogType == 2) {
                if (confirmPending) {
                    if (dialogType == 0) {
                        if (count < hudView.count) {
                            count++;
                        }
                        menuPrice = count * hudView.itemType.value >> 1;
                    }
                } else if (count < 20) {
                    count++;
                    menuPrice = count * hudView.itemType.value;
                }
            }
        } else if (!Assets.keyPressed(9, true) && !Assets.isActionPressed(true)) {
            if (Assets.keyPressed(10, true)) {
                inDialog = false;
            }
        } else {
            if (confirmPending) {
                //出售
                Object obj = player.inventory.items.elementAt(columnIndex);
                if (choiceIndex == 0) {
                    // addMoney keeps gold at 99999999; at the limit the item is sold for nothing.
                    addMoney(menuPrice, false);
                    if (obj instanceof InventoryItem) {
                        player.inventory.removeAt(columnIndex);
                    } else {
                        player.inventory.removeItem((ItemStack) obj, count);
                        updateSlotCount(((ItemStack) obj).itemType, count, false);
                    }
                    if (player.inventory.items.size() > 0) {
                        if (columnIndex > player.inventory.items.size() - 1) {
                            columnIndex--;
                        }
                    } else {
                        columnIndex = 0;
                    }
                    showListTip(player.inventory.items);
                }
            } else if (choiceIndex == 0) {
                //购买
                Object obj = enemyList.elementAt(columnIndex);
                if (player.inventory.gold >= menuPrice) {
                    player.inventory.gold -= menuPrice;
                    player.inventory.addItem(((ItemStack) obj).itemType, count);
                    updateSlotCount(((ItemStack) obj).itemType, count, true);
                    if (enemyList.size() > 0) {
                        if (columnIndex > enemyList.size() - 1) {
                            columnIndex--;
                        }
                    } else {
                        columnIndex = 0;
                    }
                    showListTip(enemyList);
                } else {
                    showBox("金钱不足！", 0, (byte) 1);
                }
            }
            inDialog = false;
        }
    }

void updateTipText() { if ((this.focusColumn % 2) == 0) { this.frameOffsetX = this.panelX + 12; this.frameOffsetY = this.panelY + 93; } else { this.frameOffsetX = this.panelX + (this.panelWidth2 >> 1) - 8; this.frameOffsetY = this.panelY + 33; } this.dragWidth = (this.panelWidth2 >> 1) - 4; this.dragHeight = 48; StringBuffer buffer = new StringBuffer(); switch (this.focusColumn) { case 0: buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[2]).append(",<c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[0]).append("</c>上限上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(new StringBuffer().append(this.player.roleDef.hpGrowth[0]).append("</c>;").toString()); buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[2]).append(",<c=").append(colorCodes[1]).append(",-1,1>防御</c>提升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(this.player.roleDef.hpGrowth[1]); break; case 1: String[] critRate = formatRatio(this.player.roleDef.mpGrowth[1], 10000L, 2); buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[3]).append(",<c=").append(colorCodes[1]).append(",-1,1>攻击</c>提升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(this.player.roleDef.mpGrowth[0]); buffer.append(new StringBuffer().append("</c>; <c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[7]).append("</c>上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(critRate[0]); if (critRate.length > 1) { buffer.append(new StringBuffer().append(".").append(critRate[1]).toString()); } buffer.append("%"); break; case 2: buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[4]).append(",<c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[1]).append("</c>上限上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(this.player.roleDef.attackGrowth[0]); break; case 3: buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[5]).toString()); String[] hitRate = formatRatio(this.player.roleDef.defenseGrowth[0], 10000L, 2); buffer.append(new StringBuffer().append(",<c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[6]).append("</c>上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(hitRate[0]); if (hitRate.length > 1) { buffer.append(new StringBuffer().append(".").append(hitRate[1]).toString()); } buffer.append("%"); String[] dodgeRate = formatRatio(this.player.roleDef.defenseGrowth[1], 10000L, 2); buffer.append(new StringBuffer().append("</c>;<c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[8]).append("</c>上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(dodgeRate[0]); if (dodgeRate.length > 1) { buffer.append(new StringBuffer().append(".").append(dodgeRate[1]).toString()); } buffer.append("%"); break; default: break; } this.overlay = new TextBox(buffer.toString(), this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); }

void setItemTip() { if (this.player.equipment[this.equipSlot] != null) { this.frameOffsetX = this.panelX + 5; this.frameOffsetY = this.panelY + 45 + (this.equipSlot >> 1) * 20; this.dragWidth = 96; this.dragHeight = 56; this.overlay = new TextBox(new StringBuffer().append(this.player.equipment[this.equipSlot].getColoredLabel()).append("\n").append(this.player.equipment[this.equipSlot].description).toString(), this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); } else { this.frameOffsetX = this.panelX + 85 + this.equipSlot % 2 * 64; this.frameOffsetY = this.panelY + 55 + (this.equipSlot >> 1) * 20; this.dragWidth = 0; this.dragHeight = 0; this.overlay = null; } }

// lists are paged five entries at a time
void showListTip(Vector vector) { if (vector.size() > 0) { Object selected; if (vector == this.enemyList) { this.dragWidth = 96; this.dragHeight = 80; this.pageIndex = this.columnIndex / 5; this.pageCount = vector.size() / 5; if ((vector.size() % 5) != 0) { this.pageCount += 1; } this.frameOffsetX = this.panelX + 20; this.frameOffsetY = this.panelY + 120; selected = vector.elementAt(this.columnIndex); } else if (this.state == 15) { this.dragWidth = 96; this.dragHeight = 80; this.pageIndex = this.columnIndex / 5; this.pageCount = vector.size() / 5; if ((vector.size() % 5) != 0) { this.pageCount += 1; } this.frameOffsetX = this.panelX + 35; this.frameOffsetY = this.panelY + 20; selected = vector.elementAt(this.columnIndex); } else { this.dragWidth = 96; this.dragHeight = 56; this.pageIndex = this.listCursor / 5; this.pageCount = vector.size() / 5; if ((vector.size() % 5) != 0) { this.pageCount += 1; } if (this.pageIndex < 2) { this.frameOffsetY = this.panelY + 115 + this.pageIndex * 22; } else if (this.pageIndex >= 5) { this.frameOffsetY = this.panelY + 28 + 88; } else { this.frameOffsetY = this.panelY + 28 + this.pageIndex * 22; } this.frameOffsetX = this.panelX + 10; selected = vector.elementAt(this.listCursor); } String text = ""; if (selected instanceof ItemStack) { this.currentLine = ((ItemStack)selected).describe(); text = ((ItemStack)selected).itemType.label; } else if (selected instanceof InventoryItem) { this.currentLine = ((InventoryItem)selected).getColoredLabel(); text = ((InventoryItem)selected).description; if (this.confirmPending) { text = new StringBuffer().append(((InventoryItem)selected).description).append("。<c=").append(colorCodes[5]).append(",-1,1>回收价</c>:").append(((InventoryItem)selected).source.price >> 1).append("。").toString(); } } this.overlay = new TextBox(new StringBuffer().append(this.currentLine).append("\n").append(text).toString(), this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); } else { this.overlay = null; } }

void setSkillTip() { this.frameOffsetX = this.panelX + 42; this.frameOffsetY = this.panelY + 122; this.dragWidth = 120; this.dragHeight = 70; this.currentLine = this.player.getSkillName(this.skillIndex); if (this.player.getSkillDesc(this.skillIndex) != null) { this.overlay = new TextBox(new StringBuffer().append("<c=00ff00,0,1>").append(this.currentLine).append("</c>\n").append(this.player.getSkillDesc(this.skillIndex)).toString(), this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); } else { this.overlay = null; } }

void setStringTip() { this.frameOffsetX = this.panelX + 42; this.frameOffsetY = this.panelY + 122; this.dragWidth = 120; this.dragHeight = 70; String label = null; if (this.labelList.size() > 0) { label = (String)this.labelList.elementAt(this.animFrame2); } if (label != null) { this.overlay = new TextBox(label, this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); } else { this.overlay = null; } }

// sell price is half the item value
void openItemMenu(Vector vector) { if (vector != null && vector.size() < 1) { return; } this.inDialog = true; this.choices = null; this.choiceIndex = 0; if (vector == this.player.inventory.items) { if (this.confirmPending) { Object selected = vector.elementAt(this.columnIndex); if ((selected instanceof ItemStack)) { this.count = 1; this.hudView = (ItemStack)selected; this.menuPrice = this.hudView.itemType.value >> 1; this.dialogType = 0; } else if ((selected instanceof InventoryItem)) { this.dialogType = 1; this.menuPrice = ((InventoryItem)selected).source.price >> 1; } this.choices = new String[2]; this.choices[0] = "出售"; this.choices[1] = "取消"; } else { Object selected = vector.elementAt(this.listCursor); if ((selected instanceof InventoryItem)) { this.choices = new String[3]; this.choices[0] = "装备"; this.choices[1] = "丢弃"; this.choices[2] = "取消"; } else if ((selected instanceof ItemStack)) { if (((ItemStack)selected).itemType.colorCode < 3) { this.choices = new String[4]; this.choices[0] = "食用"; this.choices[1] = "丢弃"; this.choices[2] = "快键"; this.choices[3] = "取消"; } else { this.choices = new String[2]; this.choices[0] = "丢弃"; this.choices[1] = "取消"; } } else { this.choices = new String[2]; this.choices[0] = "丢弃"; this.choices[1] = "取消"; } } } else if (vector == this.enemyList) { Object selected = vector.elementAt(this.columnIndex); if ((selected instanceof ItemStack)) { this.hudView = (ItemStack)selected; this.dialogType = 0; this.count = 1; this.menuPrice = this.hudView.itemType.value; } this.choices = new String[2]; this.choices[0] = "购买"; this.choices[1] = "取消"; } else if (vector == null) { if (this.player.equipment[this.equipSlot] == null) { this.choices = new String[1]; this.choices[0] = "装备"; } else { this.choices = new String[2]; this.choices[0] = "换装"; this.choices[1] = "取下"; } } this.listWidth = font.stringWidth(this.choices[0]) + 6; }

/**
 * Gathers inventory items whose kind equals the selected equipment slot; kind is used as the
 * slot index, matching how handleMenuChoice equips by source.kind.
 */
void openSwapMenu() { this.itemList2 = new Vector(5); for (int i = 0; i < this.player.inventory.items.size(); ++i) { if ((this.player.inventory.items.elementAt(i) instanceof InventoryItem)) { InventoryItem item = (InventoryItem)this.player.inventory.items.elementAt(i); if (item.source.kind == this.equipSlot) { this.itemList2.addElement(item); } } } if (this.itemList2.size() <= 0) { showBox("无可换装备", 0, (byte)1); } else { this.equipPane = 1; this.listCursor = 0; showListTip(this.itemList2); } }

private void handleMenuChoice(Vector vector) { Object selected = vector.elementAt(this.listCursor); this.inDialog = false; this.choices = null; if ((selected instanceof InventoryItem)) { InventoryItem item = (InventoryItem)selected; if (this.choiceIndex == 0) { this.player.setEquipment(item.source.kind, item); this.equipSlot = item.source.kind; this.equipPane = 0; setItemTip(); } else if (this.choiceIndex == 1) { this.player.inventory.removeSpecial(item); } } else if ((selected instanceof ItemStack)) { ItemStack stack = (ItemStack)selected; if (this.choiceIndex == 0 && stack.itemType.colorCode < 3) { useItem(stack); this.player.inventory.removeItem(stack, 1); this.updateSlotCount(stack.itemType, 1, false); } else if (this.choiceIndex == (stack.itemType.colorCode < 3 ? 1 : 0)) { this.player.inventory.removeStack(stack); this.updateSlotCount(stack.itemType, stack.count, false); } else if (this.choiceIndex == 2) { this.inSlotPick = true; this.cursorSlot = 0; } } else if (this.choiceIndex == 0) { this.player.inventory.removeAt(this.listCursor); } if ((selected instanceof InventoryItem) && this.choiceIndex == 0) { return; } if (this.listCursor >= vector.size()) { --this.listCursor; if (this.listCursor < 0) { this.listCursor = 0; } } showListTip(vector); }

void updateTransition() { if (this.captionBox != null) { this.captionBox.update(); if (this.captionBox.finished) { this.captionBox = null; this.captionImage = null; if (this.focusEntity != null) { this.focusEntity = null; } this.state = 12; this.exitRequested = true; Assets.resetKeys(); } } }

void advanceActionQueue() { if (this.activeTextBox != null) { if (this.delayMs > 0L) { return; } if ((this.delayMs == -1L && Assets.isActionPressed(true)) || (this.delayMs == 0L && Assets.hasPendingInput())) { Assets.resetKeys(); this.activeTextBox = null; if (this.pendingBoxes.isEmpty()) { this.state = this.previousState; this.exitRequested = true; } else { this.activeTextBox = (TextBox)this.pendingBoxes.firstElement(); this.pendingBoxes.removeElementAt(0); this.currentLevel = ((Byte)this.pendingKinds.firstElement()).byteValue(); this.pendingKinds.removeElementAt(0); this.delayMs = ((Integer)this.delayQueue.firstElement()).intValue(); this.delayQueue.removeElementAt(0); } } } }

public void updateMenuAction() { if (this.activeMenu != null) { this.activeMenu.handleInput(); } boolean done = false; if (Assets.isActionPressed(true) || Assets.keyPressed(9, true)) { this.chosenAction = this.activeMenu.getSelectedIndex(); done = true; } else if (this.canUseAction && Assets.keyPressed(10, true)) { this.chosenAction = -1; done = true; } if (done) { this.mainBox = null; this.activeMenu = null; this.state = 12; this.exitRequested = true; } }

private void handleGameOverInput() { if (Assets.keyPressed(10, true)) { clearSaveState(); loadCoverImages(); } }

// while the filter is active, draw offscreen first and filter the result onto the screen
public void paintState(Graphics graphics) { Graphics target = graphics; if (this.fading) { target = this.fadeGraphics; } Assets.resetClip(target); switch (this.state) { case 0: paintIntro(target); break; case 1: case 2: if (this.previousState == 5) { target.drawImage(this.backgroundImage, 120, 160, 3); } drawNineSlice(target, this.cursorImage, this.panelX, this.panelY, this.cursorImage.getHeight(), this.cursorImage.getHeight(), this.panelWidth2, this.panelHeight2); if (Assets.isMirrored()) { GfxUtil.drawRegionRotated(target, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8); } else { GfxUtil.drawRegionRotated(target, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8); } this.currentTextBox.draw(target, this.panelX + 10, this.panelY + 20); break; case 3: if (this.previousState == 5) { target.drawImage(this.backgroundImage, 120, 160, 3); } drawSoundSettings(target); break; case 4: paintSoundPrompt(target); break; case 5: paintMainMenu(target); break; case 7: case 8: if (this.previousState == 5) { if (this.backgroundImage != null) { target.drawImage(this.backgroundImage, 120, 160, 3); } } else if (this.previousState == 18) { paintScene(target); } drawSaveSlots(target); break; case 9: drawLoadingScreen(target); break; case 10: paintScene(target); drawStripes(target); break; case 11: paintChoice(target); break; case 12: case 13: case 14: case 15: case 17: case 18: case 19: case 20: case 22: paintScene(target); if (this.state == 18) { paintGameMenu(target); break; } if (this.state == 15) { paintShop(target); break; } if (this.state == 14) { paintCaption(target); break; } if (this.state == 17) { if (this.previousState == 18) { paintGameMenu(target); } paintTextBox(target); break; } if (this.state == 22) { drawGameOver(target); break; } if (this.state == 19 && this.previousState == 18) { paintGameMenu(target); } break; case 16: drawBackHint(target); break; case 24: drawTypewriter(target); break; case 25: case 27: drawExitConfirm(target); break; case 26: drawMoreGamesScreen(target); break; default: break; } if (this.fading) { PixelFilter.filterRegion(this.fadeImage, graphics, 0, 0, 240, 320, this.fadeAlpha2, 0, this.fadeTarget); } }

private void paintSoundPrompt(Graphics graphics) { Assets.drawBackground(graphics, 0); graphics.drawImage(this.endingTitleImage, 240 - this.endingTitleImage.getWidth() >> 1, 25, 0); graphics.drawImage(this.bgImage, 240 - this.bgImage.getWidth() >> 1, 160, 0); if (this.animFrame >= 20) { graphics.drawImage(this.endingSubImage, 240 - this.endingSubImage.getWidth() >> 1, 320 - this.endingSubImage.getHeight() - 25, 0); } }

private void paintIntro(Graphics graphics) { Assets.drawBackground(graphics, 0); graphics.drawImage(this.bgImage, 120, 160, 3); if (this.animFrame < 10) { graphics.drawImage(this.frames[2], 44, 138, 0); graphics.drawImage(this.frames[0], 96, 140, 0); graphics.drawImage(this.frames[1], 146, 140, 0); } else if (this.animFrame < 30) { graphics.drawImage(this.frames[5 + (this.animFrame + 0) % 3], 42, 128, 0); graphics.drawImage(this.frames[5 + (this.animFrame + 1) % 3], 94, 128, 0); graphics.drawImage(this.frames[5 + (this.animFrame + 2) % 3], 146, 126, 0); } else if (this.animFrame < 40) { graphics.drawImage(this.frames[5 + (this.animFrame + 0) % 3], 42, 128, 0); graphics.drawImage(this.frames[2], 96, 136, 0); graphics.drawImage(this.frames[5 + (this.animFrame + 2) % 3], 146, 126, 0); } else { graphics.drawImage(this.frames[3], 46, 132, 0); graphics.drawImage(this.frames[2], 96, 136, 0); graphics.drawImage(this.frames[4], 148, 134, 0); } }

private void paintMainMenu(Graphics graphics) { Assets.drawBackground(graphics, 0); switch (this.fadeStep) { case 0: this.leftPanel.draw(graphics, 0, this.panelWidth, 120, 160); break; case 1: this.leftPanel.draw(graphics, 1, this.panelWidth, 120, 160); attackAnim.draw(graphics, 0, this.panelHeight, 114, 192); break; case 2: graphics.drawImage(this.backgroundImage, 120 + this.panelLeft, 160 + this.panelTop, 3); graphics.setColor(0); graphics.fillRect(0, 0, 240, 160 - this.gridStep); graphics.fillRect(0, 160 + this.gridStep, 240, 160 - this.gridStep); if (this.panelWidth < 20) { attackAnim.draw(graphics, 0, this.panelWidth, 170, 80); } if (this.panelWidth > 9 && this.panelHeight < 20) { attackAnim.draw(graphics, 0, this.panelHeight, 60, 160); } if (this.panelHeight > 9 && this.gridLeft < 20) { attackAnim.draw(graphics, 0, this.gridLeft, 170, 210); } if (this.gridLeft > 9 && this.frameCount < 20) { attackAnim.draw(graphics, 0, this.frameCount, 40, 240); } break; case 3: graphics.drawImage(this.backgroundImage, 120, 160, 3); this.leftPanel.draw(graphics, 2, this.panelWidth, 120, 160); break; case 4: graphics.drawImage(this.backgroundImage, 120, 160, 3); this.leftPanel.draw(graphics, 21, 120, 160); this.leftPanel.draw(graphics, 3, GfxUtil.tickCount, 120, 352 - this.panelWidth); break; case 5: graphics.drawImage(this.backgroundImage, 120, 160, 3); this.leftPanel.draw(graphics, 21, 120, 160); this.leftPanel.draw(graphics, 3, GfxUtil.tickCount, 120, 160); this.mainMenu.draw(graphics, 0, GfxUtil.tickCount, 110, this.panelWidth - 48); break; case 6: graphics.drawImage(this.backgroundImage, 120, 160, 3); this.leftPanel.draw(graphics, 21, 120, 160); this.leftPanel.draw(graphics, 3, GfxUtil.tickCount, 120, 160); this.mainMenu.draw(graphics, 0, GfxUtil.tickCount, 110, 64); this.cursorSprite.draw(graphics, this.angleStep, this.effectLevel, 120, this.offsetY + 7); if (this.angleStep == 0) { GfxUtil.drawRegionRotated(graphics, this.effectImage, 0, this.effectPhase * this.buttonAreaH, this.buttonWidth, this.buttonAreaH, 0, this.offsetX, this.offsetY); } GfxUtil.drawRegionRotated(graphics, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 0, this.leftArrowX + GfxUtil.tickCount % 5, this.arrowY); GfxUtil.drawRegionRotated(graphics, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 2, this.menuCount - GfxUtil.tickCount % 5, this.arrowY); break; default: break; } }
private boolean messageActive;

    // Save slot list; the chosen slot gets the selection marker
    void drawSaveSlots(Graphics g) {
        drawNineSlicePlain(g, this.bigPortrait, this.panelX, this.panelY, this.bigPortrait.getHeight(), this.bigPortrait.getHeight(), this.panelWidth2, this.panelHeight2);
        this.frame.draw(g, 5, 120, 160);
        int rowHeight = 54;
        int rowWidth = 138;
        int left = this.panelX + 33;
        int pad = (rowHeight / 3 - this.fontHeight) >> 1;
        for (int i = 0; i < this.slotTitles.length; i++) {
            int top = this.panelY + 18 + i * (rowHeight + 10) + pad;
            g.setClip(left, top, rowWidth, rowHeight);
            GfxUtil.drawShadowString(g, this.slotTitles[i], left + ((rowWidth - this.font.stringWidth(this.slotTitles[i])) >> 1), top, i == 0 ? 16711680 : -1, 0);
            if (this.saveFlags[i] != -1) {
                GfxUtil.drawShadowString(g, this.saveDescriptions[i], left + ((rowWidth - this.font.stringWidth(this.saveDescriptions[i])) >> 1), top + (rowHeight >> 1) + 2, 16776960, 0);
            } else {
                GfxUtil.drawShadowString(g, "\u6682\u65e0\u5b58\u6863", left + ((rowWidth - this.font.stringWidth("\u6682\u65e0\u5b58\u6863")) >> 1),
                        top + (rowHeight >> 1) + 2, 65280, 0);
            }
            if (i == this.selectedSlot) {
                drawClipped(g, this.cursorImage3, left + rowWidth - 20, top + rowHeight - 30, 0, 0, 18, 16);
            }
        }
        if (Assets.isMirrored()) {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }

    // Music level pips in the upper half, volume percentage in the lower half
    private void drawSoundSettings(Graphics g) {
        int arrowRise = 30;
        int barTop = 10;
        int barLeft = 20;
        drawNineSlice(g, this.cursorImage, this.panelX, this.panelY, this.cursorImage.getHeight(), this.cursorImage.getHeight(), this.panelWidth2, this.panelHeight2);
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight2);
        g.setColor(8929314);
        g.fillRect(this.panelX + 3, this.panelY + this.effectMode * (this.panelHeight2 >> 1) + 3, this.panelWidth2 - 6, (this.panelHeight2 >> 1) - 6);
        for (int i = 0; i < bars.length; i++) {
            bars[i].draw(g, this.panelX + barLeft, this.panelY + (this.panelHeight2 >> 1) * i + barTop);
        }
        Assets.resetClip(g);
        int pipStep = 20;
        int pipX = this.panelX + ((this.panelWidth2 - 3 * pipStep - 9) >> 1);
        int pipY = this.panelY + (this.panelHeight2 >> 1) - arrowRise - 10;
        for (int i = 0; i < 4; i++) {
            drawClipped(g, this.auxImage, pipX + i * pipStep, pipY, i * 9, 0, 9, 14);
            if (i < musicEnabled) {
                drawClipped(g, this.overlayImage, pipX + i * pipStep, pipY, i * 9, 0, 9, 14);
            }
        }
        int leftArrowX = this.panelX + ((this.panelWidth2 - this.font.stringWidth(this.volume + "%")) >> 1) - 10
                - this.arrowIcons[1].getWidth() - GfxUtil.tickCount % 3;
        int rightArrowX = this.panelX + ((this.panelWidth2 + this.font.stringWidth(this.volume + "%")) >> 1) + 10 + GfxUtil.tickCount % 3;
        int volumeY = this.panelY + (this.panelHeight2 >> 2) * 3 + (((this.panelHeight2 >> 2) - this.arrowIcons[1].getHeight()) >> 1);
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight2);
        GfxUtil.drawShadowString(g, this.volume + "%",
                this.panelX + ((this.panelWidth2 - this.font.stringWidth(this.volume + "%")) >> 1),
                volumeY + ((this.arrowIcons[1].getWidth() - this.fontHeight) >> 1), 16776960, 0);
        if (musicEnabled > 0) {
            GfxUtil.drawRegionRotated(g, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 0, pipX - 15 - this.arrowIcons[1].getWidth() - GfxUtil.tickCount % 3,
                    pipY + ((14 - this.arrowIcons[1].getHeight()) >> 1));
        }
        if (musicEnabled < percentSteps.length - 1) {
            GfxUtil.drawRegionRotated(g, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 2, pipX + 24 + pipStep * 3 + GfxUtil.tickCount % 3,
                    pipY + ((14 - this.arrowIcons[1].getHeight()) >> 1));
        }
        if (this.volume > 10) {
            GfxUtil.drawRegionRotated(g, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 0, leftArrowX, volumeY);
        }
        if (this.volume <= 40) {
            GfxUtil.drawRegionRotated(g, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 2, rightArrowX, volumeY);
        }
        if (Assets.isMirrored()) {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }

    void drawMoreGamesScreen(Graphics g) {
        Assets.drawBackground(g, 0);
        g.drawImage(this.backImage, 120, 160, 3);
        int tw = this.font.stringWidth("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f");
        g.setColor(16777215);
        g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", (240 - tw) >> 1, (320 - this.fontHeight * 3) >> 1,
            0);
        g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", (240 - tw) >> 1, (320 - this.fontHeight) >> 1, 0);
        g.drawString("wap.mobilegames.example", (240 - tw) >> 1, (320 + this.fontHeight) >> 1, 0);
        g.drawString("\u786e\u8ba4", 4, 316, 36);
        g.drawString("\u9000\u51fa", 236, 316, 40);
    }

    void drawExitConfirm(Graphics g) {
        Assets.drawBackground(g, 0);
        int tw = this.font.stringWidth("\u662f\u5426\u786e\u8ba4\u9000\u51fa");
        g.setColor(16777215);
        g.drawString("\u662f\u5426\u786e\u8ba4\u9000\u51fa", (240 - tw) >> 1, (320 - this.fontHeight) >> 1, 0);
        g.drawString("\u662f", 4, 316, 36);
        g.drawString("\u5426", 236, 316, 40);
    }

    void drawLoadingScreen(Graphics g) {
        String txt = "\u8f7d\u5165\u4e2d"; // "载入中"
        Assets.drawBackground(g, 0);
        g.setColor(16777215);
        if (this.loadTick % 10 > 2) {
            txt = txt + ".";
        }
        if (this.loadTick % 10 > 5) {
            txt = txt + ".";
        }
        if (this.loadTick % 10 > 8) {
            txt = txt + ".";
        }
        g.drawString(txt, (240 - this.font.stringWidth("\u8f7d\u5165\u4e2d") - 10) >> 1, 210, 0);
        drawClipped(g, this.buttonImages[0], (240 - this.buttonImages[0].getWidth()) >> 1, 270, 0, 0,
                this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight());
        drawClipped(g, this.buttonImages[1], (240 - this.buttonImages[1].getWidth()) >> 1, 270, 0, 0,
                ((this.loadTick * this.buttonImages[1].getWidth()) / 20), this.buttonImages[1].getHeight());
    }

    void drawFrontSprites(Graphics g) {
        if ((this.player.target != null) && (!this.player.target.isDead())) {
            switch (this.player.target.sortId) {
                case 200:
                    if ((this.player.target.skillWindow > 0) || (this.player.target.attackWindow > 0)) {
                        this.player.target.animations[0].draw(g, 0, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                    }
                    break;
                case 201:
                    if (this.player.target.attackWindow > 0) {
                        if (this.player.target.slot == 1) {
                            if (this.player.target.attackPhase == 0) {
                                for (int i = 0; i < this.player.target.targetPoints.length; i++) {
                                    this.player.target.animations[0].draw(g, this.player.target.attackPhase, this.player.target.windowTick, this.player.target.targetPoints[i][0] - this.cameraX, this.player.target.targetPoints[i][1] - this.cameraY);
                                }
                            }
                        } else if (this.player.target.slot == 2) {
                            this.player.target.animation.draw(g, 28, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        }
                    }
                    break;
                case 208:
                case 213:
                    if (this.player.target.slot == 2) {
                        if (this.player.target.chargeTime > 0) {
                            this.player.target.animations[0].draw(g, 0, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        } else if (this.player.target.cooldownB > 0) {
                            this.player.target.animations[0].draw(g, 2, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        } else if (this.player.target.attackWindow > 0) {
                            this.player.target.animations[0].draw(g, BattleActor.attackPhases[0], this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        }
                    }
                    if (this.player.target.attackWindow > 0) {
                        if (this.player.target.slot == 3) {
                            this.player.target.animations[0].draw(g, BattleActor.attackPhases[1], this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        }
                        if (this.player.target.slot == 4) {
                            this.player.target.animations[0].draw(g, BattleActor.attackPhases[2], this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void drawBackSprites(Graphics g) {
        if ((this.player.target != null) && (!this.player.target.isDead()) && (this.player.target.attackWindow > 0) && (this.player.target.windowTick < this.player.target.attackWindow)) {
            switch (this.player.target.sortId) {
                case 201:
                    if (this.player.target.slot == 1) {
                        if (this.player.target.attackPhase > 0) {
                            for (int i = 0; i < this.player.target.targetPoints.length; i++) {
                                this.player.target.animations[0].draw(g, this.player.target.attackPhase, this.player.target.windowTick, this.player.target.targetPoints[i][0] - this.cameraX, this.player.target.targetPoints[i][1] - this.cameraY);
                            }
                        }
                    } else if (this.player.target.slot == 2) {
                        for (int i = 1; i < this.player.target.targetPoints.length; i++) {
                            this.player.target.animation.draw(g, 28, this.player.target.windowTick, this.player.target.targetPoints[i][0] - this.cameraX, this.player.target.targetPoints[i][1] - this.cameraY);
                        }
                    }
                    break;
                case 209:
                    this.player.target.animations[this.player.target.slotIndex].draw(g, this.player.target.attackPhase, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                    break;
                case 200:
                    this.player.target.animations[0].draw(g, this.player.target.attackPhase, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                    break;
                default:
                    break;
            }
        }
    }

    void drawBackHint(Graphics g) {
        Assets.drawBackground(g, 0);
        String txt = "\u8bf7\u6309\u53f3\u8f6f\u952e\u8fd4\u56de"; // "请按右软键返回"
        Assets.resetClip(g);
        GfxUtil.drawShadowString(g, txt, (240 - this.font.stringWidth(txt)) >> 1, (320 - this.fontHeight) >> 1, 16776960, -1);
        if (Assets.isMirrored()) {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }

    void paintScene(Graphics g) {
        if (this.dialog == null) {
            return;
        }
        this.dialog.drawBackLayer(g, 0, 0);
        drawFrontSprites(g);
        drawObjects(g);
        this.dialog.drawFrontLayer(g, 0, 0);
        int i = 0; while (i < this.bulletList.size()) {
            ((Effect) this.bulletList.elementAt(i)).render(g, this.cameraX, this.cameraY, 0, 0);
            i++;
        }
        drawBackSprites(g);
        drawBottomSlots(g);
        Assets.resetClip(g);
        // Only one top-right item is shown per frame. The banner wins over the progress bar, and
        // the scrolling message is drawn only when neither is active and a title has been set.
        if (this.bannerTimer > 0) {
            drawBanner(g);
        } else if (this.isPaused) {
            drawProgressBar(g);
        } else if (this.messageText != null) {
            GfxUtil.drawShadowString(g, this.messageText, 240 + this.messageOffset, 0, 0, 16777215);
        }
        if (this.player.idleCounter > 1 && this.player.idleTicks < 40) {
            GfxUtil.drawImageRotated(g, this.counterIcon, 240 - this.counterIcon.getWidth() - 10, 40, 0);
            drawNumber(g, this.barImages[1], this.player.idleCounter, 240 - this.counterIcon.getWidth() + 15, 36, 3, 1, 1);
        }
        if (this.autoRun) {
            drawMinimap(g);
        }
        drawHud(g, 5);
        if (this.state == 17) {
            return;
        }
        if (this.needsRedraw) {
            if (this.fadeAlpha < 40) {
                this.fadeAlpha = (byte) (this.fadeAlpha + 4);
            } else {
                this.fadeAlpha = 40;
            }
        } else if (this.fadeAlpha > 0) {
            this.fadeAlpha = (byte) (this.fadeAlpha - 2);
        } else {
            this.fadeAlpha = 0;
        }
        if (!this.inSlotPick) {
            drawQuickSlotBar(g, 300);
        }

        if ((this.state == 12) && (this.mapState == 0)) {
            int x = this.font.stringWidth("\u83dc\u5355");
            // Each label stands over the soft key that does what it says, 菜单 (menu) left and 地图
            // (minimap) right; they trade sides when Assets.softKeysSwapped() reports swapped keys.
            if (!Assets.softKeysSwapped()) {
                g.setClip(4, 316 - this.fontHeight, 240, this.fontHeight);
                GfxUtil.drawShadowString(g, "\u83dc\u5355", 4, 316 - this.fontHeight, 0, -1);
                GfxUtil.drawShadowString(g, "\u5730\u56fe", 236 - x, 316 - this.fontHeight, 0, -1);
            } else {
                g.setClip(4, 316 - this.fontHeight, 240, this.fontHeight);
                GfxUtil.drawShadowString(g, "\u5730\u56fe", 4, 316 - this.fontHeight, 0, -1);
                GfxUtil.drawShadowString(g, "\u83dc\u5355", 236 - x, 316 - this.fontHeight, 0, -1);
            }
        }
    }

    void drawDebugText(Graphics g) {
        if (debugText != null) {
            Assets.resetClip(g);
            g.setColor(16711680);
            g.drawString(debugText, (240 - this.font.stringWidth(debugText)) >> 1, 20, 20);
        }
    }

    private void drawMinimap(Graphics g) {
        int ox = (240 - this.mapWidth) >> 1;
        int oy = (320 - this.mapHeight) >> 1;
        int marg = 15;
        if (this.mapWidth > 240 - marg) {
            ox -= ((this.player.posX * this.mapWidth) / this.dialog.width - (this.mapWidth >> 1));
            if (ox > marg) {
                ox = marg;
            } else if ((240 - ox - this.mapWidth) > marg) {
                ox = 240 - this.mapWidth - marg;
            }
        }
        if (this.mapHeight > 320 - marg) {
            // Vertical counterpart of the horizontal scroll, using mapHeight as the minimap
            // height and pixelHeight as the map's pixel height. After scrolling, oy is pinned so
            // neither the top nor the bottom edge leaves a gap wider than the 15-pixel margin.
            oy -= ((this.player.posY * this.mapHeight) / this.dialog.height - (this.mapHeight >> 1));
            if (oy > marg) {
                oy = marg;
            } else if ((320 - oy - this.mapHeight) > marg) {
                oy = 320 - this.mapHeight - marg;
            }
        }
        Assets.resetClip(g);
        GfxUtil.drawPixelsRotated(g, this.mapFlags, ox, oy, this.mapWidth, this.mapHeight, 0, true);
        g.setColor(16777215);
        g.setColor(16776960);
        int pi = ox + ((this.player.posX * this.mapWidth) / this.dialog.width);
        int pj = oy + ((this.player.posY * this.mapHeight) / this.dialog.height);
        if (GfxUtil.tickCount % 6 < 2) {
            g.drawRoundRect(pi - 1, pj - 1, 2, 2, 1, 1);
        } else if (GfxUtil.tickCount % 6 < 4) {
            g.drawRoundRect(pi - 2, pj - 2, 4, 4, 2, 2);
        } else if (GfxUtil.tickCount % 6 < 6) {
            g.drawRoundRect(pi - 3, pj - 3, 6, 6, 4, 4);
        }
        for (int i = 0; i < this.actors2.size(); i++) {
            Entity actor = (Entity) this.actors2.elementAt(i);
            int x = (actor.posX * this.mapWidth) / this.dialog.width;
            int y = (actor.posY * this.mapHeight) / this.dialog.height;
            if (!actor.hidden) {
                if (actor.kind == 10 || actor.kind == 9) {
                    g.setColor(16711680);
                    g.fillRect(ox + x - 1, oy + y - 1, 3, 3);
                } else if (actor.kind == 7) {
                    g.setColor(0);
                    g.fillRect(ox + x - 1, oy + y - 1, 3, 3);
                } else if (actor.kind == 6) {
                    g.setColor(7095536);
                    g.fillRect(ox + x - 2, oy + y - 2, 4, 4);
                } else if (actor.kind == 8) {
                    g.setColor(16777215);
                    g.fillRect(ox + x - 2, oy + y - 2, 4, 4);
                } else if (actor.kind == 5) {
                    g.setColor(16777215);
                    if (GfxUtil.tickCount % 8 < 4) {
                        g.drawRoundRect(ox + x - 2, oy + y - 2, 4, 4, 2, 2);
                    } else {
                        g.drawRoundRect(ox + x - 3, oy + y - 3, 6, 6, 3, 3);
                    }
                }
            }
        }
    }

    private void drawBanner(Graphics g) {
        drawNineSlicePlain(g, this.bigPortrait, 172 - this.bannerSlide, 3, this.bigPortrait.getHeight(), this.bigPortrait.getHeight(), this.bannerSlide << 1, this.bannerHeight);
        g.setClip(113, 3, 118, this.bannerHeight);
        GfxUtil.drawShadowString(g, this.bannerText, 235 - this.bannerTextOffset, 3 + ((this.bannerHeight - this.font.getHeight()) >> 1), -1, 0);
    }

    private void drawProgressBar(Graphics g) {
        if (this.player.hidden) {
            return;
        }
        GfxUtil.drawShadowString(g, this.progressLabel, 240 - this.font.stringWidth(this.progressLabel), 1, 0, 16777215);
        g.setClip(this.bottomBarY, this.lineHeight, 57, 9);
        g.setColor(4013368);
        g.fillRect(this.bottomBarY + 1, this.lineHeight + 1, 55, 7);
        g.setColor(16776960);
        g.fillRect(this.bottomBarY + 1, this.lineHeight + 1, (this.progressValue * 55) / this.progressMax, 7);
        g.setColor(15976556);
        g.drawLine(this.bottomBarY + 1, this.lineHeight + 1, this.bottomBarY + ((this.progressValue * 55) / this.progressMax), this.lineHeight + 1);
        g.drawLine(this.bottomBarY + 1, (this.lineHeight + 8) - 1, this.bottomBarY + ((this.progressValue * 55) / this.progressMax), (this.lineHeight + 8) - 1);
        g.setColor(15960172);
        g.drawLine(this.bottomBarY + 1, this.lineHeight, (this.bottomBarY + 56) - 1, this.lineHeight);
        g.drawLine(this.bottomBarY + 1, this.lineHeight + 8, (this.bottomBarY + 56) - 1, this.lineHeight + 8);
        g.drawLine(this.bottomBarY, this.lineHeight + 1, this.bottomBarY, (this.lineHeight + 8) - 1);
        g.drawLine(this.bottomBarY + 56, this.lineHeight + 1, this.bottomBarY + 56, (this.lineHeight + 8) - 1);
    }

    private void drawBottomSlots(Graphics g) {
        for (int i = 0; i < 3 && this.bottomSlotData[1][i] > 0; i++) {
            this.bottomSlots[i].draw(g, this.bottomSlotData[0][i], (320 - ((i + 1) * this.font.getHeight())) - 45);
        }
    }
    int counter;
    private byte menuOffset;

    /**
     * Draws the active objects: types 4 and 5 first, then the others ordered by posY + footOffset,
     * then types 3 and 12 on top.
     */
    private void drawObjects(Graphics g) {
        int size = activeObjects.size();
        for (int i = 0; i < size; i++) {
            Entity obj = (Entity) activeObjects.elementAt(i);
            if (obj != null && !obj.hidden && (obj.kind == 4 || obj.kind == 5)) {
                obj.render(g, cameraX, cameraY, 0, 0);
            }
        }
        for (int i = 0; i < size; i++) {
            Entity obj = (Entity) activeObjects.elementAt(i);
            if (obj != null && !obj.hidden && obj.kind != 3 && obj.kind != 12 && obj.kind != 4 && obj.kind != 5) {
                // selection sort step: move the remaining object with the lowest foot line into slot i
                int minFoot = obj.posY + obj.footOffset;
                int minIndex = i;
                if (i < size - 1) {
                    for (int j = i + 1; j < size; j++) {
                        Entity other = (Entity) activeObjects.elementAt(j);
                        if (other != null && !other.hidden && other.kind != 3 && other.kind != 12 && other.kind != 4 && other.kind != 5) {
                            int foot = other.posY + other.footOffset;
                            if (foot < minFoot) {
                                minFoot = foot;
                                minIndex = j;
                            }
                        }
                    }
                    if (minIndex != i) {
                        Object swap = activeObjects.elementAt(minIndex);
                        activeObjects.setElementAt(swap, i);
                        activeObjects.setElementAt(obj, minIndex);
                    }
                }
                Entity current = (Entity) activeObjects.elementAt(i);
                if (current.kind == 13) {
                    // blinks once its timer is below 60
                    if (((Pickup) current).timer >= 60 || GfxUtil.tickCount % 4 < 2) {
                        current.render(g, cameraX, cameraY, 0, 0);
                    }
                } else if (current.kind != 10 && current.kind != 9) {
                    current.render(g, cameraX, cameraY, 0, 0);
                } else {
                    current.render(g, cameraX, cameraY, 0, 0);
                    drawIndicator(g, (BattleActor) current);
                }
            }
        }
        for (int i = 0; i < size; i++) {
            Entity obj = (Entity) activeObjects.elementAt(i);
            if (obj != null && !obj.hidden && (obj.kind == 3 || obj.kind == 12)) {
                obj.render(g, cameraX, cameraY, 0, 0);
            }
        }
    }

    void drawIndicator(Graphics g, BattleActor target) {
        if (player.buffActive[4] && !target.isDead()) {
            player.animations[0].draw(g,
                    Hero.attackPhases[3], player.buffTick[4],
                    target.posX - cameraX
                    + (target.width - player.width >> 1),
                    target.posY - cameraY
                    + target.footOffset
                    - player.footOffset);
        }
    }

    public static void drawClipped(Graphics g, Image image, int posx, int posy, int clipx, int clipy, int clipw, int cliph) {
        g.setClip(posx, posy, clipw, cliph);
        g.drawImage(image, posx - clipx, posy - clipy, 20);
    }

    static int drawNumber(Graphics graphics, Image img, long num, int x, int y, int maxLen, int flags, int extraSpacing) {
        if(num < 0) {
            num = 0;
        }
        
        int width = img.getWidth() / 10;
        int xOffset = 0;
        int height = img.getHeight();
        int len = 1;
        
        int drawX = 0;
        
        long[] digits = new long[2];
        
        digits[0] = num;
        digits[1] = 1;

        while((digits[0]) > 9) {
            len++;
            digits[0] /= 10;
            digits[1] *= 10;
        }
        
        if(len > maxLen) {
            for(byte i = 0; i < 4; i++) {
                 drawImageCell(graphics, numberImages[2], x + width * i, y - 1, 1, 0, flags);
            } 
        } else {
            for(int j = 0; j < len; j++) {

                if(j == 0) {                 
                    switch (flags) {
                    case 0:
                        drawX = x + xOffset;
                        break;

                    case 1:
                        drawX = -(width + extraSpacing) * len + x + xOffset;
                        break;

                    case 2:
                        drawX = x - ((width + extraSpacing) * len >> 1) + xOffset;
                        break;
                    }

                    drawClipped( graphics, img, drawX, y, (int)(digits[0] * width), 0, width, height); 

                } else {
                    digits[1] /= 10;

                     switch (flags) {
                        case 0:
                            drawX = (width + extraSpacing) * j + x+ xOffset;
                            break;

                        case 1:
                            drawX = (width + extraSpacing) * (j - len) + x+ xOffset;
                            break;
                        case 2:
                            drawX = x - ((width + extraSpacing) * len >> 1) + (width + extraSpacing) * j + xOffset;
                            break;
                     }

                     drawClipped( graphics, img, drawX, y, (int)((num / digits[1]) % 10 * width),0, width, height);
                }
            }
        }

        return len * (width + 1);
    }

    static int drawImageCell(Graphics graphics, Image img, int x, int y, int count, int index, int num_align) {
        int width = img.getWidth() / count;
        int height = img.getHeight();
        int drawX = 0;

        switch(num_align) {
            case 0:
                drawX = x;
            break;

            case 1:
                drawX = x - width;
            break;
            
            case 2:
                drawX = x - (width >> 1);
            break;
        }
        
        drawClipped(
                        graphics,
                        img,
                        drawX, 
                        y, 
                        index * width, 
                        0, 
                        width, 
                        height
        );

        return width;
    }

    /**
     * Draws two numbers with the digit image, joined by the first cell of the separator image.
     */
    void drawLabelValue(Graphics graphics, Image labelImg, Image numImg, int hp, int mp, int x, int y, int hpArg5, int alignment, int arg8) {
        int len = drawNumber(graphics, labelImg, hp, x, y, hpArg5, alignment, arg8);
        int xOffset = len
                + drawImageCell(graphics, numImg, x + len - 4, y, 2, 0, alignment);
        
        drawNumber(graphics, labelImg, mp, x + xOffset - 5, y, hpArg5, alignment, arg8);
    }

    /**
     * Draws a * 100 / b with c decimal digits, followed by a suffix glyph.
     */
    void drawScaledNumber(Graphics graphics, Image img, long a, long b, int x, int y, int c, int sprite_num, int alignment) {
        String[] numberString = formatRatio(a, b, c);
        int intWidth = drawNumber(graphics, img, (long)Integer.parseInt(numberString[0]), x, y, 3, sprite_num, alignment);
        int xOffset = numberString.length == 1
            ? 0
            :  drawImageCell(graphics, numberImages[1], x + intWidth, y + img.getHeight() - 3, 1,0, sprite_num);

        // A padded fraction ("05") keeps its leading zero, which parsing would drop.
        int zeroWidth = numberString.length > 1 && numberString[1].charAt(0) == '0'
            ? drawNumber(graphics, img, 0L, x + intWidth + xOffset, y, 1, sprite_num, alignment)
            : 0;
        int fractionWidth = numberString.length == 1
            ? 0
            : drawNumber(graphics, img, (long)Integer.parseInt(numberString[1]), x + intWidth + xOffset + zeroWidth,  y, c, sprite_num, alignment);

        drawImageCell(graphics, numberImages[0], x + intWidth + xOffset + zeroWidth + fractionWidth, y, 2, 1, sprite_num);
    }

    String[] formatRatio(long a, long b, int c) {
        long d1 = a * 100;
        
        int scale = 1;
        while(c > 0) { c--; scale *= 10; }
         
        final long whole = b == 0 ? 0 : d1 / b;
        final long fraction = b == 0 ? 0 : d1 % b * scale / b;
    
        String[] result = null;
        
        // A zero fraction returns a single element, which makes callers skip the decimal point.
        // Padding only adds one zero, so it is right for c of at most 2. For example, with c=2 a
        // fraction of 5 becomes "05"; with c=1 it stays "5".
        if(fraction > 0) {      
            result = new String[]{Long.toString(whole),
            fraction < scale / 10 ? "0" + Long.toString(fraction) : Long.toString(fraction)};
        } else {
            result = new String[]{Long.toString(whole)};
        }
        
        return result;
        
    }

    /**
     * Draws a bar filled in proportion to required / max, tiled from cells a third of the image wide.
     */
    public void drawProgressBar(Graphics g, Image image, int required, int max, int barwidth, int posx, int posy, int destx, int desty) {
        if(!(max>=required)||max<=0){
            return;
        }
        int w = image.getWidth() / 3, h = image.getHeight();
        int count = required * barwidth / (max * w);
        int i = 0;
        while(i < count) {
            GfxUtil.drawRegionRotated(g, image, posx, posy, w, h, 0, i
                    * w + destx, desty);
            i++;
        }
        GfxUtil.drawRegionRotated(g, image, posx, posy, required * barwidth / max - i
                * w, h, 0, i * w + destx, desty);
    }

    /**
     * Draws the player's HP and MP bars, their values and the level.
     */
    public void drawHud(Graphics g, int alpha) {
        if(player.hidden) {
            return;
        }
        frame.draw(g, 7, 3, 3);
        drawProgressBar(g, cursorImage2, player.hp, player.maxHp2, 61, 0, 0, 36, 12);
        drawProgressBar(g, cursorImage2, player.mp, player.maxMp, 61, 6, 0, 36, 23);
        drawLabelValue(g, barFillImage, numberImages[0], player.hp, player.maxHp2, 36, 4, 4, 0, 0);
        drawLabelValue(g, barFillImage, numberImages[0], player.mp, player.maxMp, 36, 15, 4, 0, 0);
        drawNumber(g, barImages[0], player.level, 72, 32, 3, 2, 0);
        if(player.flashTimer > 0) {
            final int fH = digitImage.getWidth() / 11;
            GfxUtil.drawImageText(
                g, digitImage, "/"
            + (player.knockbackType), 5, 21 - (10 - player.flashTimer) * 5, fH, 0);
        }
        else if(player.flashTimer2 > 0) {
            final int fH = digitImage.getWidth() / 11;
            GfxUtil.drawImageText(
                g, digitImage, "/"
            + (player.guardTimer), 5, 21 - (40 - player.flashTimer2) * 5, fH, 0);
        }
    }

    /**
     * Draws the slot bar: each filled slot's icon and, when not loaded, its value, plus a button cell per slot.
     */
    public void drawQuickSlotBar(Graphics g, int alpha) {
        int startX = 120;
        int startY = alpha + fadeAlpha;
        frame.draw(g, 8, startX, startY);
        int colWidth = 20;
        int xSpacing = colWidth;
        int res = 57;
        int offset = startX - res;
        int odd = startY - 6;
        int i = 0;
        int xOff = -3;
        for(; i < player.slotSkill.length; i++) {
            int val = player.slotSkill[i];
            if(val > -1) {     
                GfxUtil.drawPixelsRotated(g, player.slotImages[i], offset + i * xSpacing, odd, player.iconWidth, player.iconHeight, 0, true);
                
                if(!player.slotLoaded[i]) {             
                    drawNumber(g, barFillImage, (long)player.slotValue[i], offset + i * xSpacing + 9, odd + 8, 3, 0, 0);
                }             
            }
            drawImageCell(g, buttonImage, offset + i * xSpacing + xOff, odd - 6, 6, i, 0);
        }
    }

    /**
     * Draws a p_width x p_height frame at (color, alpha) from p_x by p_y cells of p_img: corner at 0,
     * top edge at p_x, left edge at 2 * p_x and fill at 3 * p_x; the other sides are flipped copies.
     */
    public void drawNineSlice(Graphics g, Image p_img, int color, int alpha, int p_x, int p_y, int p_width, int p_height) {

        int cos = (p_width - 2 * p_x) / p_x;
        int sin = (p_height - 2 * p_y) / p_y;
        int i = 0;
        int j = 0;
        if(p_width < (2 * p_x)) {
            cos = 0;
        }
        else if(cos * p_x < p_width - (2 * p_x)) {
            i = 1;
        }
        if(p_height < (2 * p_y)) {
            sin = 0;
        }
        else if(sin * p_y < p_height - (2 * p_y)) {
            j = 1;
        }

        for(int i1 = 0; i1 < cos; i1++) {
            for(int j1 = 0; j1 < sin; j1++) {
                GfxUtil.drawRegionRotated(g, p_img, 3 * p_x, 0, p_x, p_y,
                        0, (i1 + 1) * p_x + color, (j1 + 1) * p_y + alpha);
            }
        }

        if(i != 0) {
            for(int k1 = 0; k1 < sin; k1++) {
                GfxUtil.drawRegionRotated(g, p_img, 3 * p_x, 0, p_width
                        - (2 * p_x) - cos * p_x, p_y, 0, (cos
                        + 1)
                        * p_x
                        + color, (k1 + 1) * p_y + alpha);
            }

            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width
                    - (2 * p_x) - cos * p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 0, (cos + 1)
                    * p_x
                    + color, alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width
                    - (2 * p_x) - cos * p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 1, (cos + 1)
                    * p_x
                    + color, p_height >> 1 > p_y
                    ? alpha + p_height - p_y
                    : alpha
                    + (p_height >> 1));
        }
        if(j != 0) {
            for(int l1 = 0; l1 < cos; l1++) {
                GfxUtil.drawRegionRotated(g, p_img, 3 * p_x, 0, p_x, p_height
                        - (2 * p_y) - sin * p_y, 0, (l1
                        + 1)
                        * p_x
                        + color, (sin + 1) * p_y + alpha);
            }

            GfxUtil.drawRegionRotated(g, p_img, p_x << 1, 0, p_width >> 1
                    > p_x
                    ? p_x
                    : p_width >> 1, p_height - (2 * p_y) - sin * p_y, 0, color, (sin + 1)
                    * p_y + alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x << 1, 0, p_width >> 1
                    > p_x
                    ? p_x
                    : p_width >> 1, p_height - (2 * p_y) - sin * p_y, 2, p_width >> 1
                    > p_x
                    ? color + p_width - p_x
                    : color
                    + (p_width >> 1), (sin + 1)
                    * p_y + alpha);
            if(i != 0) {
                GfxUtil.drawRegionRotated(g, p_img, 3 * p_x, 0, p_width
                        - (2 * p_x) - cos * p_x, p_height - (2 * p_y)
                        - sin
                        * p_y, 0, (cos + 1) * p_x + color, (sin + 1)
                        * p_y
                        + alpha);
            }
        }
        for(int i2 = 0; i2 < cos; i2++) {
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 0, (i2 + 1)
                    * p_x
                    + color, alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 1, (i2 + 1)
                    * p_x
                    + color, p_height >> 1 > p_y
                    ? alpha + p_height - p_y
                    : alpha
                    + (p_height >> 1));
        }
        for(int j2 = 0; j2 < sin; j2++) {
            GfxUtil.drawRegionRotated(g, p_img, p_x << 1, 0, p_width >> 1
                    > p_x
                    ? p_x
                    : p_width >> 1, p_y, 0, color, (j2 + 1)
                    * p_y
                    + alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x << 1, 0, p_width >> 1
                    > p_x
                    ? p_x
                    : p_width >> 1, p_y, 2, p_width >> 1
                    > p_x
                    ? color + p_width - p_x
                    : color
                    + (p_width >> 1),
                    (j2 + 1) * p_y
                    + alpha);
        }

        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 0, color,
                alpha);
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 2, p_width >> 1
                > p_x
                ? color + p_width - p_x
                : color
                + (p_width >> 1), alpha);
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 1, color,
                p_height >> 1 > p_y
                ? alpha + p_height - p_y
                : alpha
                + (p_height >> 1));
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 3,
                p_width >> 1 > p_x
                ? color + p_width - p_x
                : color
                + (p_width >> 1), p_height >> 1 > p_y
                ? alpha + p_height - p_y
                : alpha
                + (p_height >> 1));
    }

    /**
     * Draws a p_width x p_height frame at (color, alpha) from p_x by p_y cells of p_img: corners from
     * the cell at 0, every other piece from the cell at p_x.
     */
    public void drawNineSlicePlain(Graphics g, Image p_img, int color, int alpha, int p_x, int p_y, int p_width, int p_height) {

        int cos = (p_width - 2 * p_x) / p_x;
        int sin = (p_height - 2 * p_y) / p_y;
        int i = 0;
        int j = 0;
        if(p_width < (2 * p_x)) {
            cos = 0;
        }
        else if(cos * p_x < p_width - (2 * p_x)) {
            i = 1;
        }
        if(p_height < (2 * p_y)) {
            sin = 0;
        }
        else if(sin * p_y < p_height - (2 * p_y)) {
            j = 1;
        }

        for(int i1 = 0; i1 < cos; i1++) {
            for(int j1 = 0; j1 < sin; j1++) {
                GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_y, 0,
                        (i1 + 1)
                        * p_x
                        + color,
                        (j1 + 1) * p_y
                        + alpha);
            }
        }

        if(i != 0) {
            for(int k1 = 0; k1 < sin; k1++) {
                GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width - (2 * p_x)
                        - cos * p_x, p_y, 0,
                        (cos + 1) * p_x + color, (k1 + 1)
                        * p_y
                        + alpha);
            }

            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width - (2 * p_x)
                    - cos
                    * p_x,
                    p_y, 0, (cos + 1) * p_x + color, alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width - (2 * p_x)
                    - cos
                    * p_x,
                    p_y, 0, (cos + 1) * p_x + color, p_height
                    - p_y + alpha);
        }
        if(j != 0) {
            for(int l1 = 0; l1 < cos; l1++) {
                GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height
                        - (2 * p_y)
                        - sin
                        * p_y, 0, (l1 + 1) * p_x + color, (sin + 1)
                        * p_y
                        + alpha);
            }

            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height
                    - (2 * p_y)
                    - sin * p_y, 0, color, (sin + 1) * p_y + alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height
                    - (2 * p_y)
                    - sin * p_y, 2, p_width - p_x + color, (sin
                    + 1)
                    * p_y
                    + alpha);
            if(i != 0) {
                GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width
                        - (2 * p_x)
                        - cos
                        * p_x,
                        p_height - (2 * p_y) - sin * p_y, 0, (cos + 1)
                        * p_x
                        + color, (sin + 1) * p_y + alpha);
            }
        }
        for(int i2 = 0; i2 < cos; i2++) {
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 0, (i2 + 1)
                    * p_x
                    + color, alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 0, (i2 + 1)
                    * p_x
                    + color, p_height >> 1 > p_y
                    ? alpha + p_height - p_y
                    : alpha
                    + (p_height >> 1));
        }

        for(int j2 = 0; j2 < sin; j2++) {
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width >> 1 > p_x
                    ? p_x
                    : p_width >> 1, p_y, 0, color, (j2 + 1)
                    * p_y
                    + alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width >> 1 > p_x
                    ? p_x
                    : p_width >> 1, p_y, 0, p_width >> 1
                    > p_x
                    ? color + p_width - p_x
                    : color
                    + (p_width >> 1),
                    (j2 + 1) * p_y
                    + alpha);
        }

        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 0, color,
                alpha);
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 2, p_width >> 1 > p_x
                ? color + p_width - p_x
                : color
                + (p_width >> 1),
                alpha);
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 1, color,
                p_height >> 1 > p_y
                ? alpha + p_height - p_y
                : alpha
                + (p_height >> 1));
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 3, p_width >> 1 > p_x
                ? color + p_width - p_x
                : color
                + (p_width >> 1),
                p_height >> 1 > p_y
                ? alpha + p_height - p_y
                : alpha
                + (p_height >> 1));
    }

    public void paintGameMenu(Graphics graphics) {
        if (this.frame == null) {
            return;
        }
        
        this.drawNineSlicePlain(graphics, this.bigPortrait, this.panelX + 9, this.panelY + 8, this.bigPortrait.getHeight(), this.bigPortrait.getHeight(), this.panelWidth2 - 10, this.panelHeight2 - 10);
        this.frame.draw(graphics, this.menuTab, 120, 160);
        switch (this.menuTab) {
            case 0: {
                this.drawNumber(graphics, this.barFillImage, (long) this.player.level, this.panelX + 105, this.panelY + 20, 4, 0, 2);
                this.drawLabelValue(graphics, this.barFillImage, GameCanvas.numberImages[0], this.player.animSpeed, this.player.lastState, this.panelX + 75, this.panelY + 30, 8, 0, 0);
                this.drawProgressBar(graphics, this.cursorImage2, this.player.animSpeed, this.player.lastState, 61, 12, 0, this.panelX + 74, this.panelY + 40);
                this.drawLabelValue(graphics, this.barFillImage, GameCanvas.numberImages[0], this.player.hp, this.player.maxHp, this.panelX + 75, this.panelY + 46, 4, 0, 0);
                this.drawProgressBar(graphics, this.cursorImage2, this.player.hp, this.player.maxHp, 61, 0, 0, this.panelX + 74, this.panelY + 56);
                this.drawLabelValue(graphics, this.barFillImage, GameCanvas.numberImages[0], this.player.mp, this.player.maxMp, this.panelX + 75, this.panelY + 62, 4, 0, 0);
                this.drawProgressBar(graphics, this.cursorImage2, this.player.mp, this.player.maxMp, 61, 6, 0, this.panelX + 74, this.panelY + 72);
                
                this.drawNumber(graphics, this.barFillImage, (long) this.player.attack, this.panelX + 66, this.panelY + 84, 4, 0, 0);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.totalDefense, this.panelX + 66, this.panelY + 99, 4, 0, 0);
                this.drawScaledNumber(graphics, this.barFillImage, this.player.luck, 10000L, this.panelX + 66, this.panelY + 115, 1, 0, 0);
                this.drawScaledNumber(graphics, this.barFillImage, this.player.magic, 10000L, this.panelX + 66, this.panelY + 131, 1, 0, 0);
                this.drawScaledNumber(graphics, this.barFillImage, this.player.speed, 10000L, this.panelX + 132, this.panelY + 115, 1, 0, 0);
                
                // Arrows beside the four attributes, lit while points are left to spend
                if (this.player.hasBonusPoints) {
                    if (this.player.bonusPoints > 0) {
                        this.drawClipped(graphics, this.buffer, this.panelX + 65, this.panelY + 150, 0, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 132, this.panelY + 150, 0, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 65, this.panelY + 168, 0, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 132, this.panelY + 168, 0, 0, 11, 11);
                    } else {
                        this.drawClipped(graphics, this.buffer, this.panelX + 65, this.panelY + 150, 11, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 132, this.panelY + 150, 11, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 65, this.panelY + 168, 11, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 132, this.panelY + 168, 11, 0, 11, 11);
                    }
                }
                
                this.drawNumber(graphics, this.barFillImage, (long) this.player.strength, this.panelX + 78, this.panelY + 152, 4, 0, 1);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.agility, this.panelX + 145, this.panelY + 152, 4, 0, 1);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.intellect, this.panelX + 78, this.panelY + 170, 4, 0, 1);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.spirit, this.panelX + 145, this.panelY + 170, 4, 0, 1);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.bonusPoints, this.panelX + 140, this.panelY + 186, 4, 0, 1);
                
                if (this.focused) {
                    int tempX = 0;
                    int tempY = 0;
                    int iconX;
                    if (this.focusColumn % 2 == 0) {
                        iconX = this.panelX + 69;
                    } else {
                        iconX = this.panelX + 137;
                    }
                    int iconY;
                    if (this.focusColumn < 2) {
                        iconY = this.panelY + 157;
                    } else {
                        iconY = this.panelY + 175;
                    }
                    // Cursor blinks: shown 5 ticks out of 8
                    if (GfxUtil.tickCount % 8 < 5) {
                        this.drawClipped(graphics, this.cursorImage3, iconX, iconY, 0, 0, 18, 16);
                    }
                    
                    if (this.player.hasBonusPoints) {
                        this.drawNineSlice(graphics, this.cursorImage, this.frameOffsetX - 3, this.frameOffsetY - 3,
                                             this.cursorImage.getHeight(), this.cursorImage.getHeight(),
                                             this.dragWidth + 6, this.dragHeight + 6);
                    }
                }
                break;
            }
            case 1: {
                this.drawNumber(graphics, this.barFillImage, (long) this.player.inventory.gold, this.panelX + 70, this.panelY + 71, 9, 0, 1);
                int tempX = 0;
                int tempY = 0;
                
                // The four equipment slots use the same 2x2 layout: an even slot on the left,
                // slots 0 and 1 on top. equipSlot must stay within 0..3 because it indexes
                // equipment.
                for (int slot = 0; slot < 4; ++slot) {
                    int slotX;
                    if (slot % 2 == 0) {
                        slotX = this.panelX + 75;
                    } else {
                        slotX = this.panelX + 139;
                    }
                    int slotY;
                    if (slot < 2) {
                        slotY = this.panelY + 22;
                    } else {
                        slotY = this.panelY + 44;
                    }
                    if (this.player.equipment[slot] != null) {
                        this.drawClipped(graphics, this.hudImageA, slotX, slotY, this.player.equipment[slot].source.icon * 14, 0, 14, 14);
                    }
                    if (this.equipSlot == slot && this.focused && this.equipPane == 0 && GfxUtil.tickCount % 8 < 5) {
                        this.drawClipped(graphics, this.cursorImage3, slotX + 12, slotY + 12, 0, 0, 18, 16);
                    }
                }
                
                if (this.equipPane == 1) {
                    this.drawItemGrid(graphics, this.panelX + 36, this.panelY + 90, 5, 5, 22, 22, this.pageIndex, this.itemList2);
                } else {
                    this.drawItemGrid(graphics, this.panelX + 36, this.panelY + 90, 5, 5, 22, 22, this.pageIndex, this.player.inventory.items);
                }
                
                if (this.pageCount > 1) {
                    this.drawClipped(graphics, this.frameBorder, this.panelX + 153, this.panelY + 91 + this.pageIndex * 95 / (this.pageCount - 1), 0, 0, 8, 8);
                } else {
                    this.drawClipped(graphics, this.frameBorder, this.panelX + 153, this.panelY + 91, 0, 0, 8, 8);
                }
                
                if (this.focused) {
                    switch (this.equipPane) {
                        case 0:
                            int slotX;
                            if (this.equipSlot % 2 == 0) { slotX = this.panelX + 75; } else { slotX = this.panelX + 139; }
                            int slotY;
                            if (this.equipSlot < 2) { slotY = this.panelY + 22; } else { slotY = this.panelY + 44; }
                            if (this.player.equipment[this.equipSlot] != null) {
                                this.drawNineSlice(graphics, this.cursorImage, this.frameOffsetX - 3, this.frameOffsetY - 3,
                                                     this.cursorImage.getHeight(), this.cursorImage.getHeight(),
                                                     this.dragWidth + 6, this.dragHeight + 6);
                                break;
                            } else {
                                break;
                            }
                        case 1:
                        case 2:
                            if (GfxUtil.tickCount % 8 < 5) {
                                if (this.pageIndex >= 5) {
                                    this.drawClipped(graphics, this.cursorImage3, this.panelX + 46 + this.listCursor % 5 * 22, this.panelY + 100 + 88, 0, 0, 18, 16);
                                } else {
                                    this.drawClipped(graphics, this.cursorImage3, this.panelX + 46 + this.listCursor % 5 * 22, this.panelY + 100 + this.pageIndex * 22, 0, 0, 18, 16);
                                }
                            }
                            this.drawNineSlice(graphics, this.cursorImage, this.frameOffsetX - 3, this.frameOffsetY - 3,
                                                 this.cursorImage.getHeight(), this.cursorImage.getHeight(),
                                                 this.dragWidth + 6, this.dragHeight + 6);
                            break;
                    }
                    if (this.inDialog) {
                        this.drawTextLines(graphics, this.choices, this.listWidth, 4 + GameCanvas.fontHeight, this.frameOffsetX + this.dragWidth + 6, this.frameOffsetY + (this.dragHeight - (4 + GameCanvas.fontHeight) * this.choices.length >> 1), this.choiceIndex, 16739328, -1, 0);
                    }
                }
                break;
            }
            case 2:
                this.player.animation.draw(graphics, this.chapter, GfxUtil.tickCount, this.panelX + 112, this.panelY + 90);
                graphics.setColor(-1);
                
                for (int row = 0; row < this.player.learnedSkills.size(); ++row) {
                    if (this.player.isSkillReady(row)) {
                        this.drawClipped(graphics, this.player.skillIcons, this.panelX + 48, this.panelY + 20 + row * 20,
                                           this.player.getSkillIndex(row) * this.player.skillIcons.getHeight(), 0,
                                           this.player.skillIcons.getHeight(), this.player.skillIcons.getHeight());
                    }
                    if (this.focused && row == this.skillIndex && GfxUtil.tickCount % 8 < 5 && !this.inSlotPick) {
                        this.drawClipped(graphics, this.cursorImage3, this.panelX + 58, this.panelY + 30 + row * 20, 0, 0, 18, 16);
                    }
                }
                break;
                
            case 3: {
                int gap = 1;
                int rowHeight = 22;
                
                // Four visible rows; past the third entry the list scrolls and the selection stays on the last row
                for (int row = 0; row < 4; ++row) {
                    if (this.animFrame2 > 3) {
                        if (row == 3 && this.focused) {
                            graphics.setColor(16776960);
                        } else {
                            graphics.setColor(-1);
                        }
                        // The text is drawn on the line its clip starts at, as in the unscrolled
                        // branch below.
                        this.currentLine = (String)this.itemList.elementAt(row + this.animFrame2 - 3);
                        graphics.setClip(this.panelX + 36 + (114 - GameCanvas.font.stringWidth(this.currentLine) >> 1), this.panelY + 21 + (rowHeight - GameCanvas.fontHeight >> 1) + row * (gap + rowHeight), GameCanvas.font.stringWidth(this.currentLine), GameCanvas.fontHeight);
                        graphics.drawString(this.currentLine, this.panelX + 36 + (114 - GameCanvas.font.stringWidth(this.currentLine) >> 1), this.panelY + 21 + (rowHeight - GameCanvas.fontHeight >> 1) + row * (gap + rowHeight), 0);
                    } else {
                        if (row == this.animFrame2 && this.focused) {
                            graphics.setColor(16776960);
                        } else {
                            graphics.setColor(-1);
                        }
                        
                        if (row < this.labelList.size()) {
                            this.currentLine = (String)this.itemList.elementAt(row);
                            graphics.setClip(this.panelX + 36 + (114 - GameCanvas.font.stringWidth(this.currentLine) >> 1), this.panelY + 21 + (rowHeight - GameCanvas.fontHeight >> 1) + row * (gap + rowHeight), GameCanvas.font.stringWidth(this.currentLine), GameCanvas.fontHeight);
                            graphics.drawString(this.currentLine, this.panelX + 36 + (114 - GameCanvas.font.stringWidth(this.currentLine) >> 1), this.panelY + 21 + (rowHeight - GameCanvas.fontHeight >> 1) + row * (gap + rowHeight), 0);
                        }
                    }
                }
                
                if (this.labelList.size() > 1) {
                    this.drawClipped(graphics, this.frameBorder, this.panelX + 157, this.panelY + 21 + this.animFrame2 * 81 / (this.labelList.size() - 1), 0, 0, 8, 8);
                } else {
                    this.drawClipped(graphics, this.frameBorder, this.panelX + 157, this.panelY + 21, 0, 0, 8, 8);
                }
                
                if (this.focused) {
                    if (this.animFrame2 < 3) {
                        this.drawClipped(graphics, this.cursorImage3, this.panelX + 146, this.panelY + 30 + this.animFrame2 * 23, 0, 0, 18, 16);
                    } else {
                        this.drawClipped(graphics, this.cursorImage3, this.panelX + 146, this.panelY + 30 + 69, 0, 0, 18, 16);
                    }
                }
                break;
            }
                
            case 4: {
                int gap = 11;
                int boxWidth = 108;
                int rowHeight = 22;
                int width = this.fxImages[0].getWidth();
                int frameHeight = this.fxImages[0].getHeight() / 5;
                
                for (int row = 0; row < 5; ++row) {
                    this.drawClipped(graphics, this.fxImages[1], this.panelX + 43 + (boxWidth - width >> 1), this.panelY + 28 + (rowHeight - frameHeight >> 1) + (rowHeight + gap) * row, 0, frameHeight * row, width, frameHeight);
                    
                    if (row == this.focusRow) {
                        this.drawClipped(graphics, this.fxImages[0], this.panelX + 43 + (boxWidth - width >> 1), this.panelY + 28 + (rowHeight - frameHeight >> 1) + (rowHeight + gap) * row, 0, frameHeight * row, width, frameHeight);
                        if (this.focused) {
                            this.drawClipped(graphics, this.cursorImage3, this.panelX + 135, this.panelY + (GfxUtil.tickCount % 8 < 5 ? 38 : 39) + (rowHeight + gap) * row, 0, 0, 18, 16);
                        }
                    }
                }
                break;
            }
        }
        
        if (this.overlay != null) {
            this.overlay.draw(graphics, this.frameOffsetX, this.frameOffsetY);
        }
        
        if (this.inSlotPick) {
            this.needsRedraw = false;
            this.drawQuickSlotBar(graphics, 300);
            int barX = 63 + this.cursorSlot * 20;
            int barY = 294;
            
            if (GfxUtil.tickCount % 8 < 5) {
                if (this.menuTab == 1) {
                    ItemStack item = (ItemStack)this.player.inventory.items.elementAt(this.listCursor);
                    this.drawClipped(graphics, this.player.itemIcon, barX, barY, item.itemType.tier * this.player.itemIcon.getHeight(), 0, this.player.itemIcon.getHeight(), this.player.itemIcon.getHeight());
                } else if (this.menuTab == 2) {
                    this.drawClipped(graphics, this.player.skillIcons, barX, barY, this.player.getSkillIndex(this.skillIndex) * this.player.skillIcons.getHeight(), 0, this.player.skillIcons.getHeight(), this.player.skillIcons.getHeight());
                }
            }
        }
        
        if (Assets.isMirrored()) {
            GfxUtil.drawRegionRotated(graphics, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(graphics, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }
    
    void drawCenteredLines(Graphics graphics, String[] lines, int width, int height) {
        drawTextLines(graphics, lines, width, height, 240 - width >> 1, 320 - height * lines.length >> 1, this.choiceIndex, 16739328, 14091113, -1);
    }
    
    void drawTextLines(Graphics graphics, String[] lines, int width, int height, int x, int y, int selected, int selectedColor, int normalColor, int shadowColor) {
        for (int i = 0; i < lines.length; ++i) {
            this.drawNineSlice(graphics, this.cursorImage, x, y + i * height, this.cursorImage.getHeight(), this.cursorImage.getHeight(), width, height);
            graphics.setClip(x, y + i * height, width, height);
            GfxUtil.drawShadowString(graphics, lines[i], x + (width - GameCanvas.font.stringWidth(lines[i]) >> 1), y + i * height + (height - GameCanvas.font.getHeight() >> 1), (selected == i) ? selectedColor : normalColor, shadowColor);
        }
    }
    
    // Draws the vector's entries as a grid of icons; once scroll passes the last visible row, the rows shift up to keep it in view
    void drawItemGrid(Graphics graphics, int x, int y, int columns, int rows, int cellWidth, int cellHeight, int scroll, Vector vector) {
        int size = vector.size();
        if (size <= 0) {
            return;
        }
        
        for (int index = 0; index < size; ++index) {
            Object item = vector.elementAt(index);
            int col = index % columns;
            int row = index / columns;
            
            if (item instanceof ItemStack) {
                byte tier = ((ItemStack)item).itemType.tier;
                int count = ((ItemStack)item).count;
                
                if (scroll > rows - 1) {
                    if (row >= scroll - (rows - 1) && row <= scroll) {
                        this.drawClipped(graphics, this.hudImageB, x + col * cellWidth, y + (row - scroll + (rows - 1)) * cellHeight, 14 * tier, 0, 14, 14);
                        if (vector != this.enemyList) {
                            this.drawNumber(graphics, this.barFillImage, (long) count, x + (col + 1) * cellWidth - 2, y + (row - scroll + (rows - 1)) * cellHeight + 13, 4, 1, 1);
                        }
                    }
                } else if (row < rows) {
                    this.drawClipped(graphics, this.hudImageB, x + col * cellWidth, y + row * cellHeight, 14 * tier, 0, 14, 14);
                    if (vector != this.enemyList) {
                        this.drawNumber(graphics, this.barFillImage, (long) count, x + (col + 1) * cellWidth - 2, y + row * cellHeight + 14 - this.barFillImage.getHeight() + 2, 4, 1, 1);
                    }
                }
            } else if (item instanceof InventoryItem) {
                byte tier = ((InventoryItem)item).source.icon;
                if (scroll > rows - 1) {
                    if (row >= scroll - (rows - 1) && row <= scroll) {
                        this.drawClipped(graphics, this.hudImageA, x + col * cellWidth, y + (row - scroll + (rows - 1)) * cellHeight, 14 * tier, 0, 14, 14);
                    }
                } else if (row < rows) {
                    this.drawClipped(graphics, this.hudImageA, x + col * cellWidth, y + row * cellHeight, 14 * tier, 0, 14, 14);
                }
            }
        }
    }
    
    void paintShop(Graphics graphics) {
        this.drawNineSlicePlain(graphics, this.bigPortrait, this.panelX, this.panelY, this.bigPortrait.getHeight(), this.bigPortrait.getHeight(), this.panelWidth2, this.panelHeight2);
        this.frame.draw(graphics, 6, 120, 160);
        
        this.drawItemGrid(graphics, this.panelX + 38, this.panelY + 20, 5, 4, 20, 19, this.confirmPending ? 0 : this.pageIndex, this.enemyList);
        this.drawItemGrid(graphics, this.panelX + 21, this.panelY + 122, 5, 4, 20, 19, this.confirmPending ? this.pageIndex : 0, this.player.inventory.items);
        
        if (!this.confirmPending) {
            if (this.pageCount > 1) {
                this.drawClipped(graphics, this.frameBorder, this.panelX + 146, this.panelY + 21 + this.pageIndex * 62 / (this.pageCount - 1), 0, 0, 8, 8);
            } else {
                this.drawClipped(graphics, this.frameBorder, this.panelX + 146, this.panelY + 21, 0, 0, 8, 8);
            }
            this.drawClipped(graphics, this.frameBorder, this.panelX + 129, this.panelY + 123, 0, 0, 8, 8);
        } else {
            if (this.pageCount > 1) {
                this.drawClipped(graphics, this.frameBorder, this.panelX + 129, this.panelY + 123 + this.pageIndex * 62 / (this.pageCount - 1), 0, 0, 8, 8);
            } else {
                this.drawClipped(graphics, this.frameBorder, this.panelX + 129, this.panelY + 123, 0, 0, 8, 8);
            }
            this.drawClipped(graphics, this.frameBorder, this.panelX + 146, this.panelY + 21, 0, 0, 8, 8);
        }
        
        if (GfxUtil.tickCount % 8 < 5) {
            if (!this.confirmPending) {
                this.drawClipped(graphics, this.cursorImage3, this.panelX + 48 + this.columnIndex % 5 * 20, this.panelY + 30 + this.pageIndex * 19, 0, 0, 18, 16);
            } else {
                this.drawClipped(graphics, this.cursorImage3, this.panelX + 31 + this.columnIndex % 5 * 20, this.panelY + 132 + this.pageIndex * 19, 0, 0, 18, 16);
            }
        }
        
        this.drawNumber(graphics, this.barFillImage, (long) this.player.inventory.gold, this.panelX + 47, this.panelY + 107, 8, 0, 1);
        
        if (this.inDialog) {
            int lineH = 4 + GameCanvas.fontHeight;
            
            if (this.dialogType == 0 || this.dialogType == 2) {
                String line1 = new StringBuffer().append("\u603b\u4ef7\uff1a").append(this.menuPrice).toString();
                String line2 = new StringBuffer().append("\u6570\u91cf\uff1a").append(this.count).toString();
                int x1 = 240 - GameCanvas.font.stringWidth(line1) >> 1;
                int x2 = 240 - GameCanvas.font.stringWidth(line2) >> 1;
                int boxW = GameCanvas.font.stringWidth(line1) + 30;
                int boxX = 240 - boxW >> 1;
                int boxY = 320 - (lineH << 2) >> 1;
                
                this.drawNineSlice(graphics, this.cursorImage, boxX, boxY, this.cursorImage.getHeight(), this.cursorImage.getHeight(), boxW, lineH << 1);
                graphics.setClip(boxX, boxY, boxW, lineH << 1);
                
                int textY = boxY + (lineH - GameCanvas.font.getHeight() >> 1);
                GfxUtil.drawShadowString(graphics, line1, x1, textY, 15460705, 0);
                GfxUtil.drawShadowString(graphics, line2, x2, textY + lineH, 255, -1);
                
                this.drawTextLines(graphics, this.choices, this.listWidth + 16, lineH, 240 - this.listWidth - 10 >> 1, boxY + (lineH << 1) + 5, this.choiceIndex, 16739328, 14091113, -1);
                
                // Arrows on both sides of the quantity line, wiggling with the tick counter
                GfxUtil.drawRegionRotated(graphics, this.arrowIcons[0], 0, 0, this.arrowIcons[0].getWidth(), this.arrowIcons[0].getHeight(), 2, (240 + GameCanvas.font.stringWidth(line2) >> 1) + 3 + GfxUtil.tickCount % 3, textY + lineH + 7);
                GfxUtil.drawRegionRotated(graphics, this.arrowIcons[0], 0, 0, this.arrowIcons[0].getWidth(), this.arrowIcons[0].getHeight(), 0, x2 - this.arrowIcons[0].getWidth() - 3 - GfxUtil.tickCount % 3, textY + lineH + 7);
            } else if (this.dialogType == 1) {
                this.drawCenteredLines(graphics, this.choices, this.listWidth, lineH);
            }
        } else if (this.overlay != null) {
            this.drawNineSlice(graphics, this.cursorImage, this.frameOffsetX - 3, this.frameOffsetY - 3, this.cursorImage.getHeight(), this.cursorImage.getHeight(), this.dragWidth + 6, this.dragHeight + 6);
            this.overlay.draw(graphics, this.frameOffsetX, this.frameOffsetY);
        }
        
        if (Assets.isMirrored()) {
            GfxUtil.drawRegionRotated(graphics, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(graphics, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }
    
    void paintCaption(Graphics graphics) {
        if (this.captionBox != null) {
            int lineH = GameCanvas.fontHeight + 4;
            if ((lineH & 0x1) != 0x0) {
                ++lineH;
            }
            
            int boxH = this.captionBox.getHeight() + 8 + lineH / 2;
            int boxTop = 320 - boxH;
            
            if (this.captionImage != null) {
                int nameX = 240 - this.captionImage.getWidth();
                if (this.captionOnly || this.caption.equals("\u9f99\u5ef6")) {
                    nameX = 1;
                }
                
                if (this.captionOnly && !this.caption.equals("\u9f99\u5ef6")) {
                    GfxUtil.drawRegionRotated(graphics, this.captionImage, 0, 0, this.captionImage.getWidth(), this.captionImage.getHeight(), 2, nameX, boxTop - this.captionImage.getHeight());
                } else {
                    this.drawClipped(graphics, this.captionImage, nameX, boxTop - this.captionImage.getHeight(), 0, 0, this.captionImage.getWidth(), this.captionImage.getHeight());
                }
            }
            
            this.drawClipped(graphics, this.footerImage, 1, boxTop - this.footerImage.getHeight(), 0, 0, this.footerImage.getWidth(), this.footerImage.getHeight());
            this.drawNineSlice(graphics, this.cursorImage, 0, boxTop, this.cursorImage.getHeight(), this.cursorImage.getHeight(), 240, boxH);
            Assets.resetClip(graphics);
            
            GfxUtil.drawOutlinedString(graphics, this.caption, (80 - GameCanvas.font.stringWidth(this.caption) >> 1) + 2, boxTop - 28 + (30 - GameCanvas.fontHeight >> 1), -1, 0, (byte)1);
            this.captionBox.draw(graphics, 10, boxTop + 4 + GameCanvas.fontHeight / 2);
        }
    }
    
    void paintTextBox(Graphics graphics) {
        if (this.activeTextBox != null) {
            int tempX = 0;
            int tempY = 0;
            Assets.resetClip(graphics);
            
            if (this.currentLevel == 0) {
                Assets.drawBackground(graphics, 0);
                this.activeTextBox.draw(graphics, 10, 25);
            } else if (this.currentLevel == 1) {
                int textX = 10;
                int boxWidth;
                if (this.activeTextBox.maxHeight < this.activeTextBox.getHeight()) {
                    boxWidth = this.activeTextBox.maxHeight;
                } else {
                    boxWidth = this.activeTextBox.getHeight();
                }
                int textY = (320 - boxWidth >> 1) - 10;
                
                this.drawNineSlice(graphics, this.cursorImage, 0, textY - 5, this.cursorImage.getHeight(), this.cursorImage.getHeight(), 240, boxWidth + 10);
                this.activeTextBox.draw(graphics, textX, textY);
            }
        }
    }
	

	public void paintChoice(Graphics g){
		paintScene(g);
		int textBoxY;
		if(mainBox!=null){			
			int boxWidth=mainBox.getWidth();
			int boxHeight=mainBox.getHeight();
			int dialogX=(240-boxWidth)>>1;
			int dialogY=50;
			textBoxY=dialogY+boxHeight+30; 
			drawNineSlice(g,cursorImage,dialogX-10,dialogY-10,cursorImage.getHeight(),cursorImage.getHeight(),boxWidth+20,boxHeight+20);
			Assets.resetClip(g);
			mainBox.draw(g,dialogX,dialogY);
		}else{
			textBoxY=80;
		}
		if(activeMenu!=null){
			Assets.resetClip(g);
			int menuWidth=activeMenu.getWidth(),menuHeight=activeMenu.getHeight();
			int dialogX=(240-menuWidth)>>1;
			drawNineSlice(g, cursorImage, dialogX-30, textBoxY-15,cursorImage.getHeight(),cursorImage.getHeight(), menuWidth+60, menuHeight+30);
			drawMenu(g,activeMenu,dialogX,textBoxY,(byte)0);
		}
		if(canUseAction){
		}
	}

	public void drawMenu(Graphics graphics,Animator menu,int x,int y,byte y2){
		if(menu.getItemCount()<=0)return;
		Assets.resetClip(graphics);
		int[] a0={13947468,0,2};
		int[] a2={16777215,0,2};
		int menuWidth=menu.getWidth();
		int menuHeight=menu.getHeight();
		int posX=x,posY=y;

		graphics.setColor(0x83699F);
		int rowH=menu.getRowHeight();
		int llY=posY + menu.getSelectedRowOffset() * rowH;
		graphics.drawRect(posX - 5,llY,menuWidth+9,rowH-1);

		graphics.fillRect(posX - 3,llY+2,menuWidth+6,rowH-4);

		menu.draw(graphics, posX, posY, a0, a2, y2);
		drawScrollBar(graphics, menu,posX, posY, menuWidth, menuHeight);
	}
	private void drawScrollBar(Graphics g,Animator menu,int x,int y,int w, int h){
		Assets.resetClip(g);
		int gapBarMenu=7;
		int barX=x+w+gapBarMenu,barY=y;
		int barWidth=6;
		int barHeight=h;
		GfxUtil.fillBox(g,barX,barY,barWidth,barHeight,0xD2D6CD,-1,true);

		int innerW=4;
		int innerH=barHeight-2;
		int thumbH=innerH/menu.getItemCount();
		if(thumbH<3){thumbH=3;}
		int innerX=1;
		int thumbY= menu.getSelectedIndex() * innerH/menu.getItemCount();
		if(thumbY+thumbH>innerH){
			thumbY=innerH-thumbH;
		}
		GfxUtil.fillBox(g,barX+innerX,barY+thumbY+1,innerW,thumbH,0x575C65,-1,true);
	}
	//按编号调用脚本函数，参数依次从vector中读取
	public ScriptValue callFunction(Vector vector, int function) throws Exception{
		switch(function) {
		case 32:
			showMessage(ScriptRunner.readString(vector),ScriptRunner.readBool(vector));
			break;
		case 33:
			setTitle(ScriptRunner.readString(vector));
			break;
		case 34:
			startStage(ScriptRunner.readBool(vector));
			break;
		case 35:
			loadMap(ScriptRunner.readString(vector));
			break;
		case 36:
			setMapScript(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readString(vector));
			break;
		case 37:
			removeMapScript(ScriptRunner.readString(vector));
			break;
		case 38:
			moveHeroTo(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),parseDirection(ScriptRunner.readString(vector)));
			break;
		case 39:
			setCaption(ScriptRunner.readString(vector),ScriptRunner.readString(vector),ScriptRunner.readString(vector),ScriptRunner.readBool(vector));
			break;
		case 40:
			showTextTimed(ScriptRunner.readString(vector),ScriptRunner.readInt(vector));
			break;
		case 41:
			showText(ScriptRunner.readString(vector));
			break;
		case 42:{
			String path=ScriptRunner.readString(vector);
			if(!path.equals(coverMidPath)){
				coverMidPath=path;
				playCoverMusic();
			}
			break;
		}
		case 43:
			stopMusic();
			break;
		case 44:
			keyReceived(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 45:
			showOptions(ScriptRunner.readString(vector),(OptionList) ScriptRunner.getValue(vector),ScriptRunner.readBool(vector));
			break;
		case 46:
			return new Reply(getSelectedOption());
		case 48:
			createSprite(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),parseDirection(ScriptRunner.readString(vector)),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 49:
			removeSprite(ScriptRunner.readInt(vector));
			break;
		case 50:
			setSpriteDirection(ScriptRunner.readInt(vector),parseDirection(ScriptRunner.readString(vector)));
			break;
		case 51:
			startHeroMove(parseDirection(ScriptRunner.readString(vector)),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 52:
			setSpriteTarget(ScriptRunner.readInt(vector),parseDirection(ScriptRunner.readString(vector)),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 53:
			setSpritesTargets((OptionList) ScriptRunner.getValue(vector),parseDirection(ScriptRunner.readString(vector)),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 54:
			setSpriteTargets((OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector));
			break;
		case 55:
			setSpriteText(ScriptRunner.readInt(vector),ScriptRunner.readString(vector),ScriptRunner.readInt(vector));
			break;
		case 56:
			clearSpriteText(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 57:
			setSpriteFollow(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 58:
			spawnSprite(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector),ScriptRunner.readInt(vector));
			break;
		case 59:
			deactivateSprite(ScriptRunner.readInt(vector));
			break;
		case 60:
			setActorValue(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 61:
			setSpriteCoords(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 62:
			setSpriteLevel(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 63:
			setSpriteAnimating(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 64:
			centerOn(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 65:
			scrollHorizontally(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 66:
			scrollBy(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 67:
			setCameraTarget(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 68:
			setCameraFrozen(ScriptRunner.readBool(vector));
			break;
		case 69:
			placeSprite(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 70:
			refreshMap();
			break;
		case 71:
			beginWait(ScriptRunner.readInt(vector));
			break;
		case 80:
			addMoney(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 81:
			addSkill(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 82:
			active=ScriptRunner.readBool(vector);
			break;
		case 83:
			addItem(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 84:
			equipItem(ScriptRunner.readInt(vector));
			break;
		case 85:
			selectItem(ScriptRunner.readInt(vector));
			break;
		case 86:
			unequipSlot(ScriptRunner.readInt(vector));
			break;
		case 87:
			heroLearnSkill(ScriptRunner.readInt(vector));
			break;
		case 88:
			heroForgetSkill(ScriptRunner.readInt(vector));
			break;
		case 89:
			return new Reply(getStat(ScriptRunner.readInt(vector)));
		case 90:
			addTask(ScriptRunner.readString(vector),ScriptRunner.readString(vector));
			break;
		case 91:
			showHint(ScriptRunner.readString(vector));
			break;
		case 92:
			addMessage(ScriptRunner.readString(vector));
			break;
		case 93:
			loadText(ScriptRunner.readString(vector),ScriptRunner.readBool(vector));
			break;
		case 94:
			autoRun=ScriptRunner.readBool(vector);
			break;
		case 95:
			heroUseSlot(ScriptRunner.readInt(vector));
			break;
		case 96:
			resetLayout();
			break;
		case 97:
			setSlotBarHidden(ScriptRunner.readBool(vector));
			break;
		case 98:
			setSpriteDying(ScriptRunner.readInt(vector));
			break;
		case 99:
			clearObjects();
			break;
		case 100:
			cheatMode=ScriptRunner.readBool(vector);
			break;
		case 101:
			flagB=ScriptRunner.readBool(vector);
			break;
		case 102:
			Assets.playSound(ScriptRunner.readInt(vector));
			waitSound();
			Assets.stopSound();
			break;
		case 103:
			Assets.playSound((new int[]{9,9,10})[ScriptRunner.readInt(vector)]);
			waitSound();
			Assets.stopSound();
			break;
		case 104:
			// Saving always writes slot 0, using the hero's role and the current title text.
			saveFlags[0]=(byte)Hero.roleIndex;
			saveDescriptions[0]=messageText;
			saveSlotInfo("FL_recordTitle");
			saveGameState(new StringBuffer().append("FL").append(playerNames[0]).toString());
			break;
		case 105:
			openShop();
			break;
		case 106:
			addEventRecord(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 107:
			replaceHero(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 108:
			startFade(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 109:
			spawnSprites((OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector));
			break;
		case 110:
			setSpriteLocked(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 112:
			return new Reply(getYear());
		case 113:
			return new Reply(getMonth());
		case 114:
			return new Reply(getDay());
		case 115:
			return new Reply(getHour());
		case 116:
			return new Reply(getMinute());
		default:
			throw new Exception(new StringBuffer().append("No Such Func In Lib: ").append(function).toString());
		}
		return null;
	}
	
	private byte parseDirection(String alignStr){
		String alignValue=alignStr.toLowerCase();
		if(alignValue.compareTo("u")==0){ return 0;}
		if(alignValue.compareTo("l")==0){ return 2;}
		if(alignValue.compareTo("r")==0){ return 3;}
		return 1;
	}
	void checkTaskEvents(Entity event){
		if(ScriptRunner.getVariable(eventKeys[0]).getInt()==2023){

			if(lastCommand<10){
				if(ScriptRunner.getVariable(eventKeys[1]).getInt()==203&&GfxUtil.randomInRange(0,100)<30){
					lastCommand++;
					addMessage("获得一颗僵尸牙！");
					
				}
			}else{
				showMessage("taskover202.s",false);
			}
		}
		if(ScriptRunner.getVariable(eventKeys[0]).getInt()==2031){
			if(ScriptRunner.getVariable(eventKeys[1]).getInt()==203){
				event.finished=true;	
			}		
			Entity actor;
			int allDone=1;
			for(int i=0;i<actors2.size();i++){
				actor=(Entity)actors2.elementAt(i);
				if(actor.kind==9&&!actor.finished){
					allDone=0;
					break;
				}
			}
			
			if(allDone!=0){
				ScriptRunner.setVariable(eventKeys[0],new Reply(2032));
				showMessage("203.s",true);
			}
			return;
		}		
	}
	void drawStripes(Graphics graphics){
		final int height=20;
		int num=320/(height);
		graphics.setColor(0x000000);
		for(int i=0;i<num;i++){
			graphics.setClip(i%2==0?scrollOffset:scrollIndex,i*(height+1),240,height-2);
			graphics.fillRect(i%2==0?scrollOffset:scrollIndex,i*(height+1),240,height-2);
			
		}
	}
	void updateStripes(){
		if(dialogOpen){
			if(scrollOffset<-20){
				scrollOffset+=20;
			}else{
				scrollOffset=0;
			}
			if(scrollIndex>20){
				scrollIndex-=20;
			}else{
				scrollIndex=0;
				state=22;
			}			
		}else{
			if(scrollOffset>-180){
				scrollOffset-=60;
			}else{
				scrollOffset=-240;
			}
			if(scrollIndex<180){
				scrollIndex+=60;
			}else{
				scrollIndex=240;			
				state=12;
				if(mapState==2){
					exitRequested=true;
				}
			}			
		}
	}
	public void showMessage(String message,boolean modal){
		this.pendingScript=message;
		if(modal){
			inMenu=false;
			loadTick=0;
			state=9;
			repaint();
			serviceRepaints();			
		}
		isPaused=false;
	}
	public void setTitle(String text) {
		Assets.clear();
		playAreaH=0;	
		messageText=text;
		playAreaW=font.stringWidth(text);
		messageOffset=-playAreaW;
		try {loadTitleImage();} catch (Exception e) {e.printStackTrace();}
		selectedRow=-1;
		frameCounter=-1;
		scrollIndex=0;
		scrollOffset=0;
		
	
	}
	public void startStage(boolean autoPlay) {
		Assets.clear();
		currentStageId=ScriptRunner.getVariable(eventKeys[1]).getInt();

		loadStage(String.valueOf(currentStageId)+".sm");
		this.heroAlive=true;
		loadImages();
		
		isPaused=false;
		inMenu=true;
		this.autoPlay=autoPlay;
		dialogOpen=false;
		this.player.actionType=1;
	
		if(mapState==1){
			recordStore.refresh();
		}		
		
	}
	public void loadMap(String caption) {
		dialog=new TileMap(240,320);
		dialog.load(caption,true);
	}
	public void startFade(int direction, int speed) {
		fading = true;
		fadeImage = Image.createImage(240, 320);
		fadeGraphics = fadeImage.getGraphics();
	    fadeAlpha2 = 0;
	    fadeSpeed = (byte)speed;
	    fadeTarget = (byte)direction; 
	    recordStore.refresh();
	}
	
	void updateFade() {
		if (fading){
			if(fadeAlpha2<=127-fadeSpeed){
				fadeAlpha2+=fadeSpeed;
			}else{
				fading=false;
				fadeGraphics=null;
				fadeImage=null;
				exitRequested = true;
			}
		}
	}
	private Image loadPicture(String pic,String np){
		String name=null;
		if(np!=null&&!np.equals("")){
			name=new StringBuffer().append(np).append(".p").toString();
		}else{
			if(pic.equals("\u9f99\u5EF6")){
				name="zj.p";
			}else if(pic.equals("\u5251\u5FB7\u5B50")){
				name="jdz.p";
			}else if(pic.equals("\u5B8B\u5FB7\u4E66")){
				name="dsx.p";
			}else if(pic.equals("\u5B8B\u5FB7\u4E66\u9B54\u5316")){
				name="dsx.p";
			}else if(pic.equals("\u4E5D\u5E7D\u9B54\u541B")){
				name="jymj.p";
			}else if(pic.equals("\u80E1\u59EC")){
				name="hcgz2.p";
			}else if(pic.equals("\u534A\u85CF")){
				name="bz.p";
			}else if(pic.equals("\u8273\u7389")){
				name="yy.p";
			}else if(pic.equals("\u91D1\u5F64")){
				name="sm.p";
			}else if(pic.equals("\u5251\u9B54\u5B50")){
				name="jmz.p";
			}
		}
		Image image=null;
		if(name!=null){
			try{
				image=GfxUtil.loadPackedImage(new StringBuffer().append("/pic/").append(name).toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			image=null;
		}
		return image;
	}
	
	public void setCaption(String name,String text,String face,boolean b){
		this.caption=name;
		captionImage=loadPicture(name,face);
		captionBox=new TextBox(text,210,2,font,font.getHeight(),captionFont,16);
		captionOnly=b;
		state=14;
		if(recordStore!=null){
			recordStore.refresh();
		}
	}	
	
	
	public void showText(String text) {
		showBox(text, 0, (byte)0);
		recordStore.refresh();
	}
	
	public void showTextTimed(String message, int delay) {
		showBox(message, delay, (byte)1);
		recordStore.refresh();
	}
	
	public void addTask(String caption,String text){
		itemList.addElement(caption);
		labelList.addElement(text);
		addMessage("当前任务已更新。请使用左软键查看");
	}
	
	public void showOptions(String question, OptionList options, boolean canUse) {
		String[] optionStrings=new String[options.size()];
		for(int i=0;i<optionStrings.length;i++){
			optionStrings[i]=((StringValue)options.get(i)).text();
		}
		showMenu(question,optionStrings,canUse);
		recordStore.refresh();
	}
	
	public int getSelectedOption() {
		return chosenAction;
	}

	public void showMenu(String caption, String[]items, boolean canUse) {
		if(caption==null){
			mainBox=null;
		}else if(caption.length()==0){
			mainBox=null;
		}else{
			mainBox=new TextBox(caption,180,80,font.getHeight()/3,font.getHeight(),font);
		}
		int y=fontHeight+5;
		activeMenu=new Animator(items,120,y,3,font,true);
		canUseAction=canUse;
		chosenAction=-1;
		state=11;
	}


	
	void showBox(String text,int delay,byte kind){
		TextBox textBox=null;
		if(kind==0){
			textBox=new TextBox(text,220,270,font.getHeight()/10,font.getHeight(),font);
		}else if(kind==1){
			textBox=new TextBox(text,220,106,font.getHeight()/10,font.getHeight(),font);
			textBox.enableAutoScroll();
		}
		if(activeTextBox==null){
			activeTextBox=textBox;
			currentLevel=kind;
			delayMs=delay;
			dialogDelay=0;
		}else{
			pendingBoxes.addElement(textBox);
			pendingKinds.addElement(new Byte(kind));
			delayQueue.addElement(new Integer(delay));
		}
		if(state!=17){
			previousState=state;			
		}
		state=17;	
	}
	public void stopMusic() {
		if(musicEnabled>0&&soundPlayer!=null){
			soundPlayer.close();
			soundPlayer=null;
		}
	}


	public void keyReceived(int numericCode, int keys, boolean isDigit) {
		if(dialog!=null){
			dialog.onKey(numericCode,keys,isDigit);
		}
	}

	public void addMoney(int amount,boolean show) {
		player.inventory.gold+= amount;
		if(player.inventory.gold>99999999) {
			player.inventory.gold=99999999;
		}
		if(player.inventory.gold<0) {
			player.inventory.gold=0;
		}
		if(show){
			if(amount>0){
				showBox(new StringBuffer().append("得到  <c=").append(colorCodes[3]).append(",0,1>").append(amount).append("G").toString(),0,(byte)1);
			}else{
				showBox(new StringBuffer().append("失去  <c=").append(colorCodes[3]).append(",0,1>").append(amount).append("G").toString(),0,(byte)1);
			}	
			recordStore.refresh();	
		}
	}
	public void addItem(int itemIndex, boolean show) {
		player.inventory.addSpecial(new InventoryItem(effectTypes[itemIndex]));
		if(show){
			showBox(new StringBuffer().append("得到 <c=").append(colorCodes[3]).append(",0,1>").append(effectTypes[itemIndex].name).toString(),0,(byte)1);
		}
	}
	public void equipItem(int itemIndex) {
		 player.inventory.addSpecial(new InventoryItem(effectTypes[itemIndex])); 
	}
	
	public void selectItem(int slotIndex) {
		  if(slotIndex>=0){
		   InventoryItem itemReference=null;
		   Object item=null;
		   for(int i=0;i<player.inventory.items.size();i++){
		    item=player.inventory.items.elementAt(i);
		    if((item instanceof InventoryItem)){
		     if(((InventoryItem)item).source.id==slotIndex){
		      itemReference=(InventoryItem)item;
		      break;
		     }
		    }
		   }
		   if(itemReference!=null){
		    player.setEquipment(effectTypes[slotIndex].kind,itemReference);
		   }
		  }else{
		   player.setEquipment((byte)0,(InventoryItem)null);
		  }
	}

	public void unequipSlot(int index) {
		if(player.equipment[index]!=null) {
			player.setEquipment((byte)index,(InventoryItem)null);
		}
	}
	public void addSkill(int buffIndex, int quantity, boolean show) {
		player.inventory.addItem(buffTypes[buffIndex],quantity);
		updateSlotCount(buffTypes[buffIndex], quantity, true);
		if(show){
			showBox(new StringBuffer().append("得到 <c=").append(colorCodes[3]).append(",-1,1>").append(quantity).append("</c>个").append("<c=").append(colorCodes[5]).append(",-1,1>").append(buffTypes[buffIndex].name).append("!").toString(),0,(byte)1);
			if(recordStore!=null){
				recordStore.refresh();
			}
		}
	}
	public int getStat(int type) {
		return 0;
	}

	public void showHint(String text) {
		showNotice(text);
	}

	public void setActorValue(int actorId, int value) {
		Entity actor=findSprite(actorId);
		if(actor!=null){
			actor.tag=value;
		}
	}

	public void centerOn(int tilecol, int tilerow, int speed, boolean rememberCamera) {
		this.menuFocus = (byte) 0;
		this.scrollSpeedX = speed;
		this.scrollSpeedY = speed;

		int x = tilecol - 240 / 2;
		int y = tilerow - 120;

		if (x < 0) {
			x = 0;
		}

		if (x > this.dialog.width - 240) {
			x = this.dialog.width - 240;
		}

		if (y < 0) {
			y = 0;
		}

		if (y > this.dialog.height - 320) {
			y = this.dialog.height - 320;
		}

		this.targetX = x;
		this.targetY = y;
		if (rememberCamera) {
			this.mapOffsetX = this.cameraX;
			this.mapOffsetY = this.cameraY;
		}
		this.state = 13;
		this.recordStore.refresh();
	}

	public void scrollHorizontally(int speed, boolean returnBack) {
		this.menuFocus = 0;
		this.targetX = this.mapOffsetX;;
		this.targetY = this.mapOffsetY;
		this.scrollSpeedX = speed;
		this.scrollSpeedY = speed;

		if (returnBack) {
			this.mapOffsetX = this.cameraX;
			this.mapOffsetY = this.cameraY;
		}
		this.state = 13;
		this.recordStore.refresh();
	}

	public void scrollBy(int tilecol, int tilerow, int speed, boolean rememberCamera) {
		this.menuFocus = (byte) 1;
		
		if (tilecol > 0) {
			this.scrollSpeedX = speed;
		} else {
			this.scrollSpeedX = -speed;
		}
		
		if (tilecol == 0) {
			this.scrollSpeedX = 0;
		}

		if (tilerow > 0) {
			this.scrollSpeedY = speed;
		} else {
			this.scrollSpeedY = -speed;
		}
		
		if (tilerow == 0) {
			this.scrollSpeedY = 0;
		}
		
		if (Math.abs(tilecol) > Math.abs(tilerow)) {
			this.lastKey = Math.abs(tilecol) / speed;
		} else {
			this.lastKey = Math.abs(tilerow) / speed;
		}
			
		
		this.elapsedFrames = 0;
		if (rememberCamera) {
			this.mapOffsetX = this.cameraX;
			this.mapOffsetY = this.cameraY;
		}
		this.state = 13;
		this.recordStore.refresh();
	}

	public void beginWait(int ms) {
		if (this.state != 19) {
			this.dragStartX = 0;
			this.dragStartY = ms;
			this.previousState = this.state;
			this.state = 19;
			this.recordStore.refresh();
		}
	}

	public void setCameraTarget(int px, int py) {
		this.mapOffsetX = this.cameraX;
		this.mapOffsetY = this.cameraY;
		this.cameraX = px - 240 / 2;
		this.cameraY = py - 320 / 2;
		this.dialog.scrollTo(
			this.cameraX < 0 ? 0 : this.cameraX, 
			this.cameraY < 0 ? 0 : this.cameraY
		);
	}

	private void setCameraFrozen(boolean paused) {
		this.busy = paused;
	}

	public void placeSprite(int value, int tilerow, int slot) {
		if (this.dialog != null) {
			if (value == -1) {
				this.dialog.placeEntity(1000000000, tilerow, (byte) (slot & 255));
			} else {
				this.dialog.placeEntity(value / cellSize, tilerow, (byte) (slot & 255));
			}
		}
	}

	public void refreshMap() {
		if (this.dialog != null) {
			this.dialog.refresh();
		}
	}

	// tileid = 对应坐标GID为index的方块上的动作事件
	// action = 脚本
	public void setMapScript(int tileid, int index, String action) {
		boolean isExsit = false;
		if (action == null) {
			action = "";
		}

		for (int i = 0; i < this.mapScripts.size(); ++i) {
			MapScript mapScript = (MapScript) this.mapScripts.elementAt(i);
			if (mapScript.x == tileid && mapScript.y == index) {
				isExsit = true;
				if (action.length() == 0) {
					this.mapScripts.removeElementAt(i);
				} else {
					mapScript.script = action;
				}
				break;
			}
		}

		if (!isExsit && action.length() > 0) {
			System.out.println("mapScript=" + action);
			this.mapScripts.addElement(new MapScript(tileid, index, action));
		}
	}

	// 删除指定的地图脚本
	public void removeMapScript(String script) {
		for (int i = 0; i < this.mapScripts.size(); ++i) {
			if (((MapScript)this.mapScripts.elementAt(i)).script.equals(script)) {
				this.mapScripts.removeElementAt(i);
				System.out.println("mapScripts=" + script);
				--i;
			}
		}
	}

	// 返回指定的地图脚本
	public String getMapScript(int posX, int posY) {
		for (int i = 0; i < this.mapScripts.size(); ++i) {
			MapScript mapScript = (MapScript) this.mapScripts.elementAt(i);
			if (mapScript.x == posX && mapScript.y == posY) {
				return mapScript.script;
			}
		}

		return null;
	}


	void heroLearnSkill(int skillId) {
		player.learnSkill(skillId);
	}

	void heroForgetSkill(int skillId) {
		player.forgetSkill(skillId);
	}

	void heroUseSlot(int slot) {
		player.autoMode = true;
		player.useSlot(slot);
		this.recordStore.refresh();
	}

	void spawnSprite(int groupId, int animCode, boolean visible, int slot) {
		this.actors = new Entity[1];
		this.actors[0] = findSprite(groupId);
		this.actors[0].animCode = animCode;
		this.actors[0].actionType = (byte) (animCode >> 2);
		this.actors[0].visible = visible;
		this.actors[0].currentFrame = 0;
		this.actors[0].active = true;
		if (slot >= 0) {
			if (this.actors[0].kind == 10 || this.actors[0].kind == 9) {
				if (this.actors[0].actionType >= 5) {
					((BattleActor) this.actors[0]).setSlot(slot);
				}
			}
		} else {
			this.actors[0].remove = true;
		}
		this.recordStore.refresh();
	}

	void spawnSprites(OptionList spriteIds, OptionList animCodes, OptionList visible, OptionList slots) {
		int size = spriteIds.size();
		this.actors = new Entity[size];

		for (int i = 0; i < size; ++i) {
			this.actors[i] = findSprite(((Reply) spriteIds.get(i)).getInt());
			this.actors[i].animCode = ((Reply) animCodes.get(i)).getInt();
			this.actors[i].visible = ((BoolValue) visible.get(i)).value();
			this.actors[i].currentFrame = 0;
			this.actors[i].active = true;
			int slot = ((Reply) slots.get(i)).getInt();
			if (slot >= 0) {
				if (this.actors[i].kind == 10 || this.actors[i].kind == 9) {
					((BattleActor) this.actors[i]).setSlot(slot);
				}
			} else {
				this.actors[i].remove = true;
			}
		}
		this.recordStore.refresh();
	}

	void deactivateSprite(int spriteId) {
		Entity sprite = findSprite(spriteId);
		sprite.visible = false;
		sprite.remove = false;
		sprite.active = false;
		sprite.resetState();
	}

	void setSpriteDying(int spriteId) {
		findSprite(spriteId).setAction((byte) 4);
	}

	void setSpriteAnimating(int spriteId, boolean animating) {
		Entity sprite = findSprite(spriteId);
		sprite.animating = animating;
		if (animating) {
			sprite.resetState();
		}
	}

	void openShop() {
		if (this.enemyList.size() <= 0) {
			for (int i = 0; i < buffTypes.length; ++i) {
				this.enemyList.addElement(new ItemStack(buffTypes[i], 1));
			}
		}

		this.inDialog = false;
		this.columnIndex = 0;
		showListTip(this.enemyList);
		this.state = 15;
	}

	private void setSpriteCoords(int spriteId, int posX, int posY) {
		Entity sprite = findSprite(spriteId);
		sprite.posX = posX;
		sprite.posY = posY;
	}

	public void createSprite(int groupId, int sortId, byte direction, int posX, int posY) {
		try {
			this.currentStageId = ScriptRunner.getVariable(eventKeys[1]).getInt();

			ItemType type = null;

			// If nothing matches, type stays null and the sort id is reported; the same holds for
			// the template searches below.
			for(int i = 0; i < itemTypes.length; ++i) {
				if (itemTypes[i].id == sortId) {
					type = itemTypes[i];
					break;
				}
			}

			if (type == null) {
				throw new Exception("No Such SortID: " + sortId);
			}

			Object entity = null;

			switch(type.kind) {
				case 0:
				case 9:
					ActorTemplate template = null;

					for(int i = 0; i < monsterTypes.length; ++i) {
						if (monsterTypes[i].id == sortId) {
							template = monsterTypes[i];
							break;
						}
					}

					if (template == null) {
						throw new Exception("No Such SortID: " + sortId);
					}

					entity = new BattleActor(groupId, template, posX, posY);
					break;
				case 10:
					ActorTemplate template2 = null;

					for(int i = 0; i < monsterTypes.length; ++i) {
						if (monsterTypes[i].id == sortId) {
							template2 = monsterTypes[i];
							break;
						}
					}

					if (template2 == null) {
						throw new Exception("No Such SortID: " + sortId);
					}

					entity = new BattleActor(groupId, template2, posX, posY);
					break;
				default:
					entity = new Pickup(groupId, type, posX, posY);
					((Pickup) entity).setSlot(direction);
			}

			if (entity != null) {
				((Entity) entity).setDirection(direction);
				addObject((Entity) entity);
			}

		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	void setSpriteLevel(int groupId, int speed) {
		for (int i = 0; i < this.actors2.size(); ++i) {
			Entity entity = (Entity) this.actors2.elementAt(i);
			if (entity.id == groupId) {
				((BattleActor) entity).level = (short) ((byte) speed);
				((BattleActor) entity).loadFrameStats();
			}
		}
	}

	// 主角当前像素
	public void moveHeroTo(int posX, int posY, byte direction) {
		this.player.posX = posX;
		this.player.posY = posY;
		this.player.setDirection(direction);
		this.player.resetState();
		this.updateCamera();
	}

	public void replaceHero(int spriteId, int value) {
		this.player.releaseResources();
		this.actors2.removeElement(this.player);
		this.createHero(spriteId, (short) value);

		for (int i = 0; i < this.player.slotSkill.length; ++i) {
			this.player.slotSkill[i] = -1;
		}
	}

	public void setSpriteDirection(int spriteId, byte direction) {
		Entity entity = this.findSprite(spriteId);
		if (entity != null) {
			entity.setDirection(direction);
		}
	}

	public void setSlotBarHidden(boolean lockInput) {
		this.needsRedraw = lockInput;
	}

	// 分配 5 块地方
	private void allocateSprites(int spriteCount) {
		this.actors = new Entity[spriteCount];
		this.entityXs = new int[spriteCount];
		this.entityYs = new int[spriteCount];
		this.entityHps = new int[spriteCount];
		this.entityStates = new int[spriteCount];
	}

	public void setSpriteTarget(int groupId, int posX, int posY, int direction) {
		allocateSprites(1);
		this.actors[0] = this.findSprite(groupId);
		
		this.entityXs[0] = posX;
		this.entityYs[0] = posY;
		this.entityHps[0] = direction;
		this.entityStates[0] = 0;
		this.state = 20;
		this.recordStore.refresh();
	}

	public void setSpriteTargets(OptionList spriteIds, OptionList posXs, OptionList posYs, OptionList directions) {
		int size = spriteIds.size();
		allocateSprites(size);

		for (int i = 0; i < size; ++i) {
			this.actors[i] = this.findSprite(((Reply) spriteIds.get(i)).getInt());
			this.entityXs[i] = this.parseDirection(((StringValue) posXs.get(i)).text());
			this.entityYs[i] = ((Reply) posYs.get(i)).getInt();
			this.entityHps[i] = ((Reply) directions.get(i)).getInt();
			this.entityStates[i] = 0;
		}
		this.state = 20;
		this.recordStore.refresh();
	}

	public void setSpritesTargets(OptionList spriteIds, int targetX,int targetY, int direction) {

		int size = spriteIds.size();
		this.allocateSprites(size);

		for (int i = 0; i < size; ++i) {

			this.actors[i] = this.findSprite(((Reply) spriteIds.get(i)).getInt());
			this.entityXs[i] = targetX;
			this.entityYs[i] = targetY;
			this.entityHps[i] = direction;
			this.entityStates[i] = 0;
		}
		this.state = 20;
		this.recordStore.refresh();
	}

	private void setHeroTarget(int posX, int posY, int direction, boolean autoDisable) {
		
		allocateSprites(1);
		this.actors[0] = this.player;
		this.entityXs[0] = posX;
		this.entityYs[0] = posY;
		this.entityHps[0] = direction;
		this.entityStates[0] = 0;
		this.autoScroll = autoDisable;
		this.state = 20;
	}

	public void startHeroMove(int posX, int posY, int speed, boolean autoDisable) {
		this.setHeroTarget(posX, posY, speed, autoDisable);
		this.recordStore.refresh();
	}

	private Entity findSprite(int spriteId) {
		if (spriteId == -1) {
			return this.player;
		} else {
			for (int i = this.actors2.size() - 1; i >= 0; --i) {
				Entity entity = (Entity) this.actors2.elementAt(i);
				if (entity != null && entity.id == spriteId) {
					return entity;
				}
			}
			return null;
		}
	}

	// 这里是暂停角色的行动
	private void setSpriteLocked(int spriteId, boolean locked) {
		this.findSprite(spriteId).locked = locked;
	}

	private void removeSprite(int spriteId) {
		for (int i = this.actors2.size() - 1; i >= 0; --i) {
			Entity entity = (Entity) this.actors2.elementAt(i);
			if (entity != null && entity.id == spriteId) {
				this.actors2.removeElementAt(i);
				return;
			}
		}
	}

	public void setSpriteText(int spriteId, String text, int index) {
		Entity entity = this.findSprite(spriteId);
		if (entity != null) {
			if (text != null && text.length() == 0) {
				text = null;
			}

			if (index == 0) {
				entity.script = text;
			} else if (index == 1) {
				entity.message = text;
			} else {
				entity.textC = text;
			}
		}
	}

	public void clearSpriteText(int spriteId, int textIndex) {
		Entity entity = this.findSprite(spriteId);
		if (entity != null) {
			if (textIndex == 0) {
				entity.script = null;
			} else if (textIndex == 1) {
				entity.message = null;
			} else {
				entity.textC = null;
			}
		}
	}

	// 同一 stageId 和 eventId 的记录只加入一次
	void addEventRecord(int stageId, int eventId, int value) {
		int[] record = new int[3];
		record[0] = stageId;
		record[1] = eventId;
		record[2] = value;
		int size = this.choiceList.size();
		int checkState = 0;
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				int[] recordValue = (int[]) this.choiceList.elementAt(i);
				if (recordValue[0] == record[0] && recordValue[1] == record[1]) {
					checkState = 1;
					break;
				}
			}
			if (checkState == 0) {
				this.choiceList.addElement(record);
				return;
			}
			return;
		} else {
			this.choiceList.addElement(record);
		}
	}
	
	void setSpriteFollow(int spriteId, boolean follow) {
		BattleActor actor = (BattleActor) this.findSprite(spriteId);
		this.followPlayer = follow;
		this.bindToPlayer(actor);

	}

	void resetLayout() {
		this.resetTargets();
		this.resetScrollSpeed();
	}

	private void resetTargets() {
		this.targetX = 0;
		this.targetY = 0;
	}

	private void resetScrollSpeed() {
		this.scrollSpeedX = 0;
		this.scrollSpeedY = 0;
	}

	/** Blocks the script until the sound started by Assets.playSound has played out. */
	private void waitSound() {
		while (Assets.isSoundPlaying()) {
			try {
				Thread.sleep(cellSize);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The stage title is drawn as text from messageText, so there is no image to load. */
	private void loadTitleImage() {
	}

	private static RuntimeException rethrow(Throwable t) {
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		return new RuntimeException(t.toString());
	}

	void loadText(String text, boolean full) {
		this.textLines = GfxUtil.wrapText(text, 220, font);
		this.autoAdvance = full;
		this.state = 24;
		this.charX = 0;
		this.lineIndex = 0;
		this.recordStore.refresh();
	}

    public int getYear() {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.YEAR);
    }
    
    public int getMonth() {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.MONTH) + 1;
    }
    
    public int getDay() {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.DAY_OF_MONTH);
    }
    
    public int getHour() {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.HOUR_OF_DAY);
    }
    
    public int getMinute() {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.MINUTE);
    }

	private void loadSlotInfo(String storeName) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			// An empty store leaves the default titles, empty descriptions and -1 flags in place.
			// This early return closes the store first.
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return;
			}

			byte[] buffer = store.getRecord(1);
			ByteArrayInputStream in = new ByteArrayInputStream(buffer);
			DataInputStream data = new DataInputStream(in);

			int i;
			for (i = 0; i < this.slotTitles.length; ++i) {
				this.slotTitles[i] = data.readUTF();
			}
			for (i = 0; i < this.saveDescriptions.length; ++i) {
				this.saveDescriptions[i] = data.readUTF();
			}
			for (i = 0; i < this.saveFlags.length; ++i) {
				this.saveFlags[i] = data.readByte();
			}

			data.close();
			in.close();
			store.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveSlotInfo(String storeName) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);

			int i;
			for (i = 0; i < this.slotTitles.length; ++i) {
				data.writeUTF(this.slotTitles[i]);
			}
			for (i = 0; i < this.saveDescriptions.length; ++i) {
				data.writeUTF(this.saveDescriptions[i]);
			}
			for (i = 0; i < this.saveFlags.length; ++i) {
				data.writeByte(this.saveFlags[i]);
			}

			byte[] buffer = out.toByteArray();
			if (store.getNumRecords() == 0) {
				store.addRecord(buffer, 0, buffer.length);
			} else {
				store.setRecord(1, buffer, 0, buffer.length);
			}

			data.close();
			out.close();
			store.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadGameState(String storeName) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return;
			}

			byte[] buffer = store.getRecord(1);
			ByteArrayInputStream in = new ByteArrayInputStream(buffer);
			DataInputStream data = new DataInputStream(in);

			this.player = Hero.load(data);
			// The loaded hero replaces the old stage's actors and map scripts in the world.
			this.actors2.removeAllElements();
			this.mapScripts.removeAllElements();
			this.player.loadResources();
			addObject(this.player);

			int count = data.readInt();
			for (int i = 0; i < count; ++i) {
				String key = data.readUTF();
				Reply value = new Reply(data.readInt());
				ScriptRunner.setVariable(key, value);
			}

			count = data.readInt();
			for (int i = 0; i < count; ++i) {
				this.itemList.addElement(data.readUTF());
				this.labelList.addElement(data.readUTF());
			}

			musicEnabled = data.readByte();
			this.volume = data.readByte();
			this.canMove = data.readBoolean();

			data.close();
			in.close();
			store.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveGameState(String storeName) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			this.player.save(data);
			Object[] vars = ScriptRunner.getVariables();
			int count = vars.length / 2;
			data.writeInt(count);

			int i;
			for (i = 0; i < count; ++i) {
				data.writeUTF((String) vars[i * 2]);
				data.writeInt(((Reply) vars[i * 2 + 1]).getInt());
			}

			data.writeInt(this.itemList.size());
			for (i = 0; i < this.itemList.size(); ++i) {
				data.writeUTF((String) this.itemList.elementAt(i));
				data.writeUTF((String) this.labelList.elementAt(i));
			}

			data.writeByte(musicEnabled);
			data.writeByte(this.volume);
			data.writeBoolean(this.canMove);

			byte[] buffer = out.toByteArray();
			if (store.getNumRecords() == 0) {
				store.addRecord(buffer, 0, buffer.length);
			} else {
				store.setRecord(1, buffer, 0, buffer.length);
			}

			data.close();
			out.close();
			store.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取物体
	private Entity findIdleSelectable() {
		for (int i = 0; i < this.activeObjects.size(); ++i) {
			Entity entity = (Entity) this.activeObjects.elementAt(i);
			if ((entity.kind == 7 || entity.kind == 6 || entity.kind == 8) && !entity.locked && this.player.collidesWith(entity)) {
				return entity;
			}
		}
		return null;
	}

	private void loadSortInfos(String filePath) throws IOException {
		InputStream inputStream = this.getClass().getResourceAsStream(filePath);
		DataInputStream in = new DataInputStream(inputStream);
		int count = in.readInt();
		itemTypes = new ItemType[count];

		int i;
		for(i = 0; i < count; ++i) {
			itemTypes[i] = new ItemType();
			itemTypes[i].id = in.readShort();
			itemTypes[i].name = in.readUTF();
			itemTypes[i].description = in.readUTF();
			String[] pairs = GfxUtil.splitString(in.readUTF(), ';');
			itemTypes[i].actionNames = new String[pairs.length];
			itemTypes[i].actionParams = new String[pairs.length];

			for(int j = 0; j < pairs.length; ++j) {
				String[] pair = GfxUtil.splitString(pairs[j], ',');
				itemTypes[i].actionNames[j] = pair[0];
				if (pair.length > 1) {
					itemTypes[i].actionParams[j] = pair[1];
				} else {
					itemTypes[i].actionParams[j] = "0";
				}
			}

			itemTypes[i].kind = in.readByte();
			itemTypes[i].readAttributes();
		}

		in.close();
		inputStream.close();
	}

    private void loadRoleTemplates(String s)
            throws IOException {
        java.io.InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int i = datainputstream.readInt();
        unitStates = new RoleTemplate[i];
        for (int j = 0; j < i; j++) {
            unitStates[j] = new RoleTemplate();
            unitStates[j].id = datainputstream.readShort();
            unitStates[j].name = datainputstream.readUTF();
            unitStates[j].description = datainputstream.readUTF();
            String entries[] = GfxUtil.splitString(datainputstream.readUTF(), ';');
            unitStates[j].actionNames = new String[entries.length];
            unitStates[j].actionParams = new String[entries.length];
            for (int k = 0; k < entries.length; k++) {
                String pair[] = GfxUtil.splitString(entries[k], ',');
                unitStates[j].actionNames[k] = pair[0];
                if (pair.length > 1)
                    unitStates[j].actionParams[k] = pair[1];
                else
                    unitStates[j].actionParams[k] = "0";
            }

            unitStates[j].baseStrength = datainputstream.readShort();
            unitStates[j].baseAgility = datainputstream.readShort();
            unitStates[j].baseIntellect = datainputstream.readShort();
            unitStates[j].baseSpirit = datainputstream.readShort();
            String values[] = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].hpGrowth = new short[values.length];
            for (int k = 0; k < values.length; k++)
                unitStates[j].hpGrowth[k] = Short.parseShort(values[k]);

            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].mpGrowth = new short[values.length];
            for (int k = 0; k < values.length; k++)
                unitStates[j].mpGrowth[k] = Short.parseShort(values[k]);

            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].attackGrowth = new short[values.length];
            for (int k = 0; k < values.length; k++)
                unitStates[j].attackGrowth[k] = Short.parseShort(values[k]);

            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].defenseGrowth = new short[values.length];
            for (int k = 0; k < values.length; k++)
                unitStates[j].defenseGrowth[k] = Short.parseShort(values[k]);

            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].attackSkill = Integer.parseInt(values[0]);
            unitStates[j].attackSkillLevel = Short.parseShort(values[1]);
            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].guardSkill = Integer.parseInt(values[0]);
            unitStates[j].guardSkillLevel = Short.parseShort(values[1]);
            unitStates[j].passiveSkill = datainputstream.readInt();
            unitStates[j].specialSkill = datainputstream.readInt();
            unitStates[j].hitSkill = datainputstream.readInt();
            unitStates[j].skills = new int[1];
            unitStates[j].skillLevels = new short[1];
            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].skills[0] = Integer.parseInt(values[0]);
            unitStates[j].skillLevels[0] = Short.parseShort(values[1]);
            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].deathSkill = Integer.parseInt(values[0]);
            unitStates[j].deathSkillLevel = Short.parseShort(values[1]);
        }

        datainputstream.close();
        inputstream.close();
    }

    private void loadEnemyTemplates(String s)
            throws IOException {
        // monster entries start at the item type with id 200
        int i = 0;
        for (int j = 0; j < itemTypes.length; j++)
            if (itemTypes[j].id == 200) {
                i = j;
                break;
            }

        java.io.InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int k = datainputstream.readInt();
        monsterTypes = new ActorTemplate[k];
        for (int l = 0; l < k; l++) {
            monsterTypes[l] = new ActorTemplate();
            monsterTypes[l].id = datainputstream.readShort();
            monsterTypes[l].name = itemTypes[i + l].name;
            monsterTypes[l].description = itemTypes[i + l].description;
            monsterTypes[l].actionNames = itemTypes[i + l].actionNames;
            monsterTypes[l].actionParams = itemTypes[i + l].actionParams;
            monsterTypes[l].sprite = itemTypes[i + l].sprite;
            monsterTypes[l].readAttributes();
            monsterTypes[l].kind = itemTypes[i + l].kind;
            String parts[] = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].attackSkill = Integer.parseInt(parts[0]);
            if (parts.length > 1)
                monsterTypes[l].attackSkillLevel = Short.parseShort(parts[1]);
            monsterTypes[l].aiType = datainputstream.readByte();
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].specialSkill = Integer.parseInt(parts[0]);
            if (parts.length > 1)
                monsterTypes[l].specialSkillLevel = Short.parseShort(parts[1]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].hitSkill = Integer.parseInt(parts[0]);
            if (parts.length > 1)
                monsterTypes[l].hitSkillLevel = Short.parseShort(parts[1]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].passiveSkill = Integer.parseInt(parts[0]);
            if (parts.length > 1)
                monsterTypes[l].passiveSkillLevel = Short.parseShort(parts[1]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ';');
            monsterTypes[l].ranges = new short[parts.length];
            monsterTypes[l].attackRanges = new byte[parts.length];
            monsterTypes[l].attackRates = new byte[parts.length];
            for (int m = 0; m < parts.length; m++)
                if (parts[m].length() > 0) {
                    String triple[] = GfxUtil.splitString(parts[m], ',');
                    monsterTypes[l].ranges[m] = Short.parseShort(triple[0]);
                    monsterTypes[l].attackRanges[m] = Byte.parseByte(triple[1]);
                    monsterTypes[l].attackRates[m] = Byte.parseByte(triple[2]);
                }

            parts = GfxUtil.splitString(datainputstream.readUTF(), ';');
            monsterTypes[l].skills = new int[parts.length];
            monsterTypes[l].skillLevels = new short[parts.length];
            for (int m = 0; m < parts.length; m++)
                if (parts[m].length() > 0) {
                    String pair[] = GfxUtil.splitString(parts[m], ',');
                    monsterTypes[l].skills[m] = Integer.parseInt(pair[0]);
                    monsterTypes[l].skillLevels[m] = Short.parseShort(pair[1]);
                }

            parts = GfxUtil.splitString(datainputstream.readUTF(), ';');
            monsterTypes[l].skillCooldowns = new short[parts.length];
            for (int m = 0; m < parts.length; m++)
                monsterTypes[l].skillCooldowns[m] = Short.parseShort(parts[m]);

            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].deathSkill = Integer.parseInt(parts[0]);
            monsterTypes[l].deathSkillLevel = Short.parseShort(parts[1]);
            monsterTypes[l].defenseBase = datainputstream.readShort();
            monsterTypes[l].attackBase = datainputstream.readInt();
            monsterTypes[l].moveSpeed = datainputstream.readShort();
            monsterTypes[l].ownerType = datainputstream.readByte();
            monsterTypes[l].canFire = datainputstream.readByte() == 1;
            monsterTypes[l].element = datainputstream.readByte();
        }

        datainputstream.close();
        inputstream.close();
    }

    private void loadEquipTypes(String s)
            throws IOException {
        java.io.InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int i = datainputstream.readInt();
        effectTypes = new EffectType[i];
        for (int j = 0; j < i; j++) {
            effectTypes[j] = new EffectType();
            effectTypes[j].id = datainputstream.readByte();
            effectTypes[j].name = datainputstream.readUTF();
            effectTypes[j].kind = datainputstream.readByte();
            effectTypes[j].typeName = datainputstream.readUTF();
            effectTypes[j].description = datainputstream.readUTF();
            effectTypes[j].category = datainputstream.readByte();
            effectTypes[j].price = datainputstream.readInt();
            effectTypes[j].requiredLevel = datainputstream.readShort();
            effectTypes[j].durability = datainputstream.readShort();
            String parts[] = null;
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            if (parts[0].length() > 0) {
                effectTypes[j].attackMin = Short.parseShort(parts[0]);
                if (parts.length > 1)
                    effectTypes[j].attackMax = Short.parseShort(parts[1]);
            }
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].hpBonus = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].mpBonus = Short.parseShort(parts[1]);
            if (parts.length > 2)
                effectTypes[j].hpRegen = Short.parseShort(parts[2]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].attackBonus = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].defenseBonus = Short.parseShort(parts[1]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].strengthBonus = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].agilityBonus = Short.parseShort(parts[1]);
            if (parts.length > 2)
                effectTypes[j].wisdomBonus = Short.parseShort(parts[2]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].critBonus = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].hitBonus = Short.parseShort(parts[1]);
            effectTypes[j].dodgeBonus = datainputstream.readShort();
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].fireResist = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].iceResist = Short.parseShort(parts[1]);
            if (parts.length > 2)
                effectTypes[j].thunderResist = Short.parseShort(parts[2]);
            if (parts.length > 3)
                effectTypes[j].poisonResist = Short.parseShort(parts[3]);
            effectTypes[j].effectId = datainputstream.readShort();
            effectTypes[j].effectChance = datainputstream.readShort();
            effectTypes[j].effectDuration = datainputstream.readShort();
            effectTypes[j].icon = datainputstream.readByte();
        }

        datainputstream.close();
        inputstream.close();
    }

    private void loadItemDefs(String s)
            throws IOException {
        java.io.InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int i = datainputstream.readInt();
        buffTypes = new ItemDef[i];
        for (int j = 0; j < i; j++) {
            buffTypes[j] = new ItemDef();
            buffTypes[j].id = datainputstream.readByte();
            buffTypes[j].name = datainputstream.readUTF();
            buffTypes[j].colorCode = datainputstream.readByte();
            buffTypes[j].label = datainputstream.readUTF();
            buffTypes[j].value = datainputstream.readInt();
            buffTypes[j].weight = datainputstream.readByte();
            buffTypes[j].rarity = datainputstream.readByte();
            buffTypes[j].tier = datainputstream.readByte();
        }

        datainputstream.close();
        inputstream.close();
    }

    private void clearObjects() {
        mapScripts.removeAllElements();
        activeObjects.removeAllElements();
        enemies.removeAllElements();
        bullets.removeAllElements();
        chestList.removeAllElements();
        drops.removeAllElements();
        bulletList.removeAllElements();
        choiceList.removeAllElements();
        for (int i = 0; i < actors2.size(); i++) {
            Entity entity = (Entity) actors2.elementAt(i);
            if (entity != null)
                if (entity.kind == 13)
                    deadObjects.addElement(entity);
                else
                    entity.releaseResources();
        }

        Assets.cache.clear();
        actors2.removeAllElements();
        if (!player.alive) {
            player.revive();
            player.resetState();
        }
        addObject(player);
        for (int j = 0; j < deadObjects.size(); j++) {
            Pickup pickup = (Pickup) deadObjects.elementAt(j);
            addObject(new Pickup(-100 - j, pickup.kind, pickup.icon, pickup.posX > dialog.width - pickup.width ? dialog.width - pickup.width : pickup.posX, pickup.posY > dialog.height - pickup.height ? dialog.height - pickup.height : pickup.posY, (byte) 8, (byte) 10, 300, (byte) GfxUtil.randomInRange(0, 2), pickup.item));
        }

        deadObjects.removeAllElements();
    }

    private void loadImages() {
        shanghaiImage = GfxUtil.loadPackedImage(picPath + "shanghai.p");
        baojiImage = GfxUtil.loadPackedImage(picPath + "baoji.p");
        sharedImageA = GfxUtil.loadPackedImage(picPath + "ui_15.p");
        counterIcon = GfxUtil.loadPackedImage(picPath + "lian.p");
        attackAnim = Entity.loadAnimation("attack", new String[]
                {
                        "attack"
                });
        debuffAnim = Entity.loadAnimation("debuff", new String[]
                {
                        "debuff"
                });
    }

    public void addObject(Entity entity) {
        actors2.addElement(entity);
    }

    public void addMessage(String s) {
        for (int i = 1; i >= 0; i--)
            if (bottomSlotData[1][i] > 0) {
                TextBox textbox = bottomSlots[i + 1];
                bottomSlots[i + 1] = bottomSlots[i];
                bottomSlots[i] = textbox;
                bottomSlotData[0][i + 1] = bottomSlotData[0][i];
                bottomSlotData[1][i + 1] = bottomSlotData[1][i];
            }

        bottomSlots[0].setText(s);
        bottomSlotData[0][0] = -bottomSlots[0].getWidth();
        bottomSlotData[1][0] = menuBaseY;
    }

    void dropItems(BattleActor baseactor) {
        if (!active)
            return;
        int i = 0;
        Vector vector = new Vector(9);
        if (!followPlayer)
            vector.addElement(new Integer(baseactor.rollDefense()));
        if (baseactor.kind == 10) {
            for (i = 0; i < choiceList.size(); i++) {
                int drop[] = (int[]) choiceList.elementAt(i);
                if (drop[0] == baseactor.id && GfxUtil.randomInRange(0, 100) < drop[2])
                    vector.addElement(new InventoryItem(effectTypes[drop[1]]));
            }

        } else {
            int j = GfxUtil.randomInRange(0, 2);
            switch (baseactor.sortId) {
                case 200:
                    if (j == 0 && GfxUtil.randomInRange(0, 100) < 1)
                        vector.addElement(new InventoryItem(effectTypes[22]));
                    if (j == 1 && GfxUtil.randomInRange(0, 100) < 2)
                        vector.addElement(new InventoryItem(effectTypes[16]));
                    break;

                case 203:
                    if (j == 0 && GfxUtil.randomInRange(0, 100) < 1)
                        vector.addElement(new InventoryItem(effectTypes[24]));
                    if (j == 1 && GfxUtil.randomInRange(0, 100) < 3)
                        vector.addElement(new InventoryItem(effectTypes[10]));
                    break;

                case 204:
                    if (GfxUtil.randomInRange(0, 100) < 2)
                        vector.addElement(new InventoryItem(effectTypes[21]));
                    break;

                case 210:
                    if (j == 0 && GfxUtil.randomInRange(0, 100) < 2)
                        vector.addElement(new InventoryItem(effectTypes[15]));
                    if (j == 1 && GfxUtil.randomInRange(0, 100) < 1)
                        vector.addElement(new InventoryItem(effectTypes[5]));
                    break;

                case 212:
                    if (GfxUtil.randomInRange(0, 100) < 2)
                        vector.addElement(new InventoryItem(effectTypes[26]));
                    break;
            }
        }
        if (vector.size() < 9 && GfxUtil.randomInRange(0, 100) < 5) {
            i = GfxUtil.randomInRange(0, 3);
            if (baseactor.level < 10) {
                if (i < 2)
                    vector.addElement(new ItemStack(buffTypes[0], 1));
                else
                    vector.addElement(new ItemStack(buffTypes[3], 1));
            } else if (baseactor.level < 20) {
                if (i == 0)
                    vector.addElement(new ItemStack(buffTypes[1], 1));
                else if (i == 1)
                    vector.addElement(new ItemStack(buffTypes[4], 1));
                else
                    vector.addElement(new ItemStack(buffTypes[6], 1));
            } else if (baseactor.level < 30) {
                if (i == 0)
                    vector.addElement(new ItemStack(buffTypes[1], 1));
                else if (i == 1)
                    vector.addElement(new ItemStack(buffTypes[5], 1));
                else
                    vector.addElement(new ItemStack(buffTypes[7], 1));
            } else if (i == 0)
                vector.addElement(new ItemStack(buffTypes[2], 1));
            else if (i == 1)
                vector.addElement(new ItemStack(buffTypes[5], 1));
            else
                vector.addElement(new ItemStack(buffTypes[8], 1));
        }
        int count = vector.size();
        if (count > 0) {
            int slotCount = count != 1 ? 9 : 0;
            if (slotCount != 0) {
                // spread several drops over random cells of a 3x3 grid around the actor
                Vector slots = new Vector(9);
                for (int n = 0; n < 9; n++)
                    slots.addElement(new Integer(n));

                for (int attempt = 0; attempt < 9; attempt++) {
                    int slotIndex = GfxUtil.randomInRange(0, slots.size());
                    Integer slot = (Integer) slots.elementAt(slotIndex);
                    slots.removeElementAt(slotIndex);
                    int dropX = baseactor.posX + (baseactor.width - player.iconWidth >> 1) + (slot.intValue() % 3 - 1) * 30;
                    int dropY = baseactor.posY + (baseactor.height - player.iconHeight >> 1) + (slot.intValue() / 3 - 1) * 30;
                    if (dropX < 15)
                        dropX = 15;
                    if (dropX > dialog.width - 15)
                        dropX = dialog.width - 15;
                    if (dropY < 15)
                        dropY = 15;
                    if (dropY > dialog.height - 15)
                        dropY = dialog.height - 15;
                    count--;
                    Object loot = vector.elementAt(count);
                    byte icon = loot instanceof ItemStack ? ((ItemStack) loot).itemType.tier : loot instanceof InventoryItem ? ((InventoryItem) loot).source.icon : -1;
                    addObject(new Pickup(-100 - count, (byte) 13, icon, dropX, dropY, (byte) 8, (byte) 10, 300, followPlayer ? (byte) 2 : (byte) GfxUtil.randomInRange(0, 2), vector.elementAt(count)));
                    if (count <= 0)
                        break;
                }
            } else {
                Object loot = vector.elementAt(0);
                byte icon = loot instanceof ItemStack ? ((ItemStack) loot).itemType.tier : loot instanceof InventoryItem ? ((InventoryItem) loot).source.icon : -1;
                addObject(new Pickup(-100 - count, (byte) 13, icon, baseactor.posX + (baseactor.width - player.iconWidth >> 1), baseactor.posY + (baseactor.height - player.iconHeight >> 1), (byte) 8, (byte) 10, 300, followPlayer ? (byte) 2 : (byte) GfxUtil.randomInRange(0, 2), vector.elementAt(0)));
            }
        }
    }

    void gameOver() {
        if (ScriptRunner.getVariable(eventKeys[0]).getInt() == 5001) {
            showMessage("fightover1.s", false);
            player.status = 1;
        } else {
            player.resetState();
            player.defeated = true;
            backdrop = Animation.load(actionPath + "gameover.n", new Image[]
                    {
                            GfxUtil.loadPackedImage(actionPath + "gameover.p")
                    });
            dialogOpen = true;
            gameOverTimer = 0;
            gameOverFrame = (byte) (backdrop.sequences[0].size - 1);
            state = 22;
        }
    }

    void drawTypewriter(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int yStart = (320 - textLines.length * fontHeight) >> 1;
        for (int i = 0; i < textLines.length; i++) {
            if (i < lineIndex)
                g.setClip(10, yStart + fontHeight * i, 220, fontHeight);
            else if (i == lineIndex)
                g.setClip(10, yStart + fontHeight * i, charX, fontHeight);
            g.setColor(0xffffff);
            g.drawString(textLines[i], 10, yStart + fontHeight * i, 0);
        }
    }

    void updateTypewriter() {
        if (lineIndex < textLines.length) {
            if (charX > 216 || charX >= font.stringWidth(textLines[lineIndex])) {
                lineIndex++;
                charX = 0;
            } else {
                charX += 2;
            }
        } else if (lineIndex < textLines.length + cellGap) {
            lineIndex++;
        } else {
            if (autoAdvance)
                state = 12;
            if (mapState == 2)
                exitRequested = true;
        }
    }

    void skipTypewriter() {
        if (Assets.isActionPressed(true)) {
            if (lineIndex < textLines.length) {
                lineIndex++;
                charX = 0;
            }
        }
    }
    private byte introState;

    private void drawGameOver(Graphics g) {
        backdrop.draw(g, originX, gameOverTimer, 120, 160);
        if (Assets.isMirrored()) {
            GfxUtil.drawRegionRotated(g, cornerIcon, 0, 0, cornerIcon.getWidth(), cornerIcon.getHeight(), 0,
                    240-cornerIcon.getWidth() - 8 - (GfxUtil.frameCounter/4)%3,
                    320 - cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(g, cornerIcon, 0, 0, cornerIcon.getWidth(), cornerIcon.getHeight(), 2,
                    8 + (GfxUtil.frameCounter/4)%3,
                    320 - cornerIcon.getHeight() - 8);
        }
    }

    public int sin(int degrees) {
        // 1. Normalisation der Eingabe auf den Bereich 0 bis 359
        degrees = degrees % 360;
        if (degrees < 0) degrees += 360;

        // 2. Bestimmung des Quadranten und Lookup in die SIN_TABLE (0 bis 90 Grad)
        // Die Skalierung 10^5 (100000) resultiert aus der Genauigkeit der Tabelle.

        if (degrees <= 90) {
            // 1. Quadrant: 0 bis 90 Grad (Positiv)
            return quarterSine(degrees) ;
        } else if (degrees <= 180) {
            // 2. Quadrant: 90 bis 180 Grad (Positiv)
            // sin(180 - x)
            return quarterSine(180 - degrees) ;
        } else if (degrees <= 270) {
            // 3. Quadrant: 180 bis 270 Grad (Negativ)
            // sin(x - 180) -> Negiere das Ergebnis
            return -quarterSine(degrees - 180);
        } else { // degrees <= 359
            // 4. Quadrant: 270 bis 359 Grad (Negativ)
            // sin(360 - x) -> Negiere das Ergebnis
            return -quarterSine(360 - degrees) ;
        }
    }

    // Da die Alternative cosinus(x) = sin(x+90) ist, können wir den Cosinus
    // ganz einfach implementieren:
    public int cos(int degrees) {
        return sin(degrees + 90);
    }

    private int quarterSine(int positiveAngle){
        return sineTable[positiveAngle/3];
    }
}
