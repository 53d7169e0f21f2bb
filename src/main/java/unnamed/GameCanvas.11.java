package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable, Selectable {

	public static GameCanvas instance;

	// 游戏主线程
	private Thread gameThread;

	// 字体
	static Font font = Assets.font;

	private byte state;

	private byte previousState;

	private byte menuIndex;

	private Animation leftPanel;

	private Animation mainMenu;

	private Animation cursorSprite;

	private byte fadeStep;

	private int panelLeft;

	private int panelTop;

	private int panelWidth;

	private byte effectPhase;

	private byte effectMode;

	private byte angleStep;

	private byte effectLevel;

	int buttonAreaH;

	int offsetX;

	int offsetY;

	int leftArrowX;

	int menuCount;

	private Image[] frames;

	private Image bgImage;

	private Image overlayImage;

	static String coverMidPath = "/cover.mid";

	static byte musicEnabled;

	static final byte[] percentSteps = { 0, 25, 50, 75, 100 };

	// 音量百分比
	byte volume = 50;

	static TextBox[] bars = new TextBox[2];

	private String[] slotTitles = {"自动存档", "玩家存档", "玩家存档"};

	private String[] saveDescriptions = {"", "", ""};

	private byte[] saveFlags = { -1, -1, -1 };

	private Image[] buttonImages;

	// 加载的地图
	public Dialog dialog;

	public int cameraX;

	public int cameraY;

	private int frameCount2;

	RecordStore2 recordStore;

	private byte menuFocus;

	// 移动速度
	private int scrollSpeedX;
	private int scrollSpeedY;

	private int targetX;
	private int targetY;

	private int mapOffsetX;
	private int mapOffsetY;

	private int elapsedFrames;

	private int lastKey;

	// 暂停
	private boolean paused;

	private int dragStartX;

	private int dragStartY;

	private final int barWidth = 126;

	private int bannerTextOffset;

	private int menuBaseY = 35;

	String[] textLines;

	int charX = 0;

	int lineIndex = 0;

	boolean autoAdvance;

	private boolean active;

	Vector choiceList = new Vector(8);

	private Vector mapScripts = new Vector(5);

	private byte dialogState;

	private short columnIndex;

	private boolean inDialog;

	private Vector itemList;

	private Vector labelList;

	private Vector enemyList;

	static ItemType[] itemTypes;

	static ActorTemplate[] monsterTypes;

	static ItemDef[] buffTypes;

	// 角色们
	private Vector actors2 = new Vector(100, 20);

	// 可操作的物体们
	private Vector activeObjects = new Vector(10, 5);

	private int currentStageId;

	// 主角
	public Hero player;

	private boolean needsRedraw;

	boolean canMove;

	// 全局变量
	static String[] eventKeys = { "event", "stageID" };

	public static int cellSize = 50;

	boolean followPlayer;

	// 动作事件的对象
	private Entity[] actors;

	// 动作事件的目标坐标
	private int[] entityXs;

	private int[] entityYs;

	private int[] entityHps;

	private int[] entityStates;

	private boolean pendingStop;

	public void centerOn(int tilecol, int tilerow, int speed, boolean rememberCamera) {
		this.menuFocus = (byte) 0;
		this.scrollSpeedX = speed;
		this.scrollSpeedY = speed;

		// The target is the top-left of a 240x320 view, centred horizontally on the given pixel.
		// Vertically it sits 120 above the pixel, not 160. It is then clamped inside the map: with
		// dialog.width 600 and x 500, x becomes 600-240 = 360.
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
		// State 13 is the camera-scroll state. menuFocus 0 means scroll to an absolute target,
		// while scrollBy sets 1 for relative stepping.
		this.state = 13;
		this.recordStore.refresh();
	}

	public void scrollHorizontally(int speed, boolean returnBack) {
		this.menuFocus = 0;
		// The camera returns to the position saved by an earlier call with rememberCamera or
		// returnBack set. When returnBack is true, the current camera becomes the new return
		// point.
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
		
		// A zero distance overrides the sign test below and stops that axis. Otherwise the speed
		// takes the sign of the distance.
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
		
		// The step count comes from the longer axis. For example, 100 pixels at speed 4 gives 25
		// frames. Integer division drops any remainder, and a speed of 0 throws.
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
		// Nested waits are ignored, so previousState always holds the state from before the first
		// wait. dragStartY holds the duration and dragStartX the elapsed count.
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
		// The camera is centred on the point, but only the scroll passed to the map is clamped at
		// 0. cameraX and cameraY themselves may stay negative.
		this.cameraX = px - 240 / 2;
		this.cameraY = py - 320 / 2;
		this.dialog.scrollTo(
			this.cameraX < 0 ? 0 : this.cameraX, 
			this.cameraY < 0 ? 0 : this.cameraY
		);
	}

	private void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void placeSprite(int value, int tilerow, int slot) {
		if (this.dialog != null) {
			if (value == -1) {
				// -1 passes a huge column so the entity is put off the map. Other values are
				// converted from pixels to cells: 120 / 50 = 2.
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
				// An empty or null script removes an existing entry for that cell. A non-empty one
				// replaces the text, so each (x, y) pair holds at most one script.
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
				// Stepping back after a removal re-checks the element that shifted into slot i, so
				// consecutive matches are all removed.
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


	void heroStop(int skillId) {
		player.learnSkill(skillId);
	}

	void heroStart(int skillId) {
		player.forgetSkill(skillId);
	}

	void heroJump(int slot) {
		player.autoMode = true;
		player.useSlot(slot);
		this.recordStore.refresh();
	}

	void spawnSprite(int groupId, int animCode, boolean visible, int slot) {
		this.actors = new Entity[1];
		// findSprite returns null for an unknown id, and the assignments below would then throw.
		this.actors[0] = findSprite(groupId);
		this.actors[0].animCode = animCode;
		// frameIndex is animCode shifted right by 2, so 21 gives 5. Only battle actors of kind 9
		// or 10 whose frameIndex is 5 or more get a slot. A negative slot marks the sprite for
		// removal instead.
		this.actors[0].frameIndex = (byte) (animCode >> 2);
		this.actors[0].visible = visible;
		this.actors[0].layer = 0;
		this.actors[0].active = true;
		if (slot >= 0) {
			if (this.actors[0].kind == 10 || this.actors[0].kind == 9) {
				if (this.actors[0].frameIndex >= 5) {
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
			this.actors[i] = findSprite(((IdValue) spriteIds.get(i)).value());
			this.actors[i].animCode = ((IdValue) animCodes.get(i)).value();
			this.actors[i].visible = ((BoolValue) visible.get(i)).value();
			this.actors[i].layer = 0;
			this.actors[i].active = true;
			int slot = ((IdValue) slots.get(i)).value();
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
		sprite.activate();
	}

	void setSpriteMode(int spriteId) {
		findSprite(spriteId).setAction((byte) 4);
	}

	void setSpriteAnimating(int spriteId, boolean animating) {
		Entity sprite = findSprite(spriteId);
		sprite.animating = animating;
		if (animating) {
			sprite.activate();
		}
	}

	void openMenu() {
		// The buff list is filled once, on first open, with one stack of each buff type.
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
			this.currentStageId = RecordStore2.getVariable(eventKeys[1]).value();

			ItemType type = null;

			// If nothing matches, type is left at the last element, not null. So the null check
			// only catches an empty itemTypes array, and the same holds for the template searches
			// below.
			for(int i = 0; i < itemTypes.length; ++i) {
				type = itemTypes[i];
				if (type.id == sortId) {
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
						template = monsterTypes[i];
						if (template.id == sortId) {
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
						template2 = monsterTypes[i];
						if (template2.id == sortId) {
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
			throw rethrow$(throwable);
		}
	}

	void setSpriteSpeed(int groupId, int speed) {
		for (int i = 0; i < this.actors2.size(); ++i) {
			Entity entity = (Entity) this.actors2.elementAt(i);
			if (entity.groupId == groupId) {
				((BattleActor) entity).level = (short) ((byte) speed);
				((BattleActor) entity).loadFrameStats();
			}
		}
	}

	// 主角当前像素
	public void moveHeroTo(int posX, int posY, byte direction) {
		this.player.targetCol = posX;
		this.player.targetRow = posY;
		this.player.setDirection(direction);
		this.player.activate();
		this.updateCamera();
	}

	public void replaceHero(int spriteId, int value) {
		this.player.releaseResources();
		this.actors2.removeElement(this.player);
		this.setHeroSlot(spriteId, (short) value);

		for (int i = 0; i < this.player.slotSkill.length; ++i) {
			this.player.slotSkill[i] = -1;
		}
	}

	public void setSpriteOrder(int spriteId, byte direction) {
		Entity entity = this.findSprite(spriteId);
		if (entity != null) {
			entity.setDirection(direction);
		}
	}

	public void setLockInput(boolean lockInput) {
		this.needsRedraw = lockInput;
	}

	// 分配 5 块地方
	private void allocateSprites(int spriteCount) {
		// The five arrays are parallel per index: target entity, x, y, direction and progress
		// state. State 20 then walks them all.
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
			this.actors[i] = this.findSprite(((IdValue) spriteIds.get(i)).value());
			this.entityXs[i] = this.parseAlign(((StringValue) posXs.get(i)).text());
			this.entityYs[i] = ((IdValue) posYs.get(i)).value();
			this.entityHps[i] = ((IdValue) directions.get(i)).value();
			this.entityStates[i] = 0;
		}
		this.state = 20;
		this.recordStore.refresh();
	}

	public void setSpritesTargets(OptionList spriteIds, int targetX,int targetY, int direction) {

		int size = spriteIds.size();
		this.allocateSprites(size);

		for (int i = 0; i < size; ++i) {

			this.actors[i] = this.findSprite(((IdValue) spriteIds.get(i)).value());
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
		this.pendingStop = autoDisable;
		this.state = 20;
	}

	public void startHeroMove(int posX, int posY, int speed, boolean autoDisable) {
		this.setHeroTarget(posX, posY, speed, autoDisable);
		this.recordStore.refresh();
	}

	/**
	 * -1 always means the hero. The search runs from the end, so the latest-added sprite with a
	 * duplicate id wins. The result is null when no sprite matches.
	 */
	private Entity findSprite(int spriteId) {
		if (spriteId == -1) {
			return this.player;
		} else {
			for (int i = this.actors2.size() - 1; i >= 0; --i) {
				Entity entity = (Entity) this.actors2.elementAt(i);
				if (entity != null && entity.spriteId == spriteId) {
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
			if (entity != null && entity.spriteId == spriteId) {
				this.actors2.removeElementAt(i);
				return;
			}
		}
	}

	public void setSpriteText(int spriteId, String text, int index) {
		Entity entity = this.findSprite(spriteId);
		if (entity != null) {
			// An empty string is stored as null, so clearing and setting "" have the same effect.
			// Any index other than 0 or 1 writes textC.
			if (text != null && text.length() == 0) {
				text = null;
			}

			if (index == 0) {
				entity.textA = text;
			} else if (index == 1) {
				entity.textB = text;
			} else {
				entity.textC = text;
			}
		}
	}

	public void clearSpriteText(int spriteId, int textIndex) {
		Entity entity = this.findSprite(spriteId);
		if (entity != null) {
			if (textIndex == 0) {
				entity.textA = null;
			} else if (textIndex == 1) {
				entity.textB = null;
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
		// Only the first value is kept for a given stage and event pair. Later values for the same
		// pair are dropped, not updated.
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

	void loadText(String text, boolean full) {
		// Text is wrapped to 220 pixels wide. State 24 then reveals it, starting from the first
		// character of the first line.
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
        // Calendar months start at 0, so 1 is added to give 1 to 12.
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
			// This early return also skips closeRecordStore, so that open stays unmatched.
			if (store.getNumRecords() == 0) {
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
			// The first save adds the record, which becomes id 1 in a new store. Later saves
			// overwrite id 1, so the store only ever holds one record.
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
				return;
			}

			byte[] buffer = store.getRecord(1);
			ByteArrayInputStream in = new ByteArrayInputStream(buffer);
			DataInputStream data = new DataInputStream(in);

			// The field order here must match saveGameState exactly: hero, variable count and
			// key/int pairs, item/label pair count and strings, then the music byte, volume byte
			// and move flag.
			this.player = Hero.load(data);

			int count = data.readInt();
			for (int i = 0; i < count; ++i) {
				String key = data.readUTF();
				IdValue value = new IdValue(data.readInt());
				RecordStore2.setVariable(key, value);
			}

			// itemList and labelList are appended to, not cleared, so loading twice without
			// emptying them doubles the entries. Each entry reads one item string and then one
			// label string, which keeps the two lists the same length.
			count = data.readInt();
			for (int i = 0; i < count; ++i) {
				this.itemList.addElement(data.readUTF());
				this.labelList.addElement(data.readUTF());
			}

			musicEnabled = data.readByte();
			// volume is written with writeByte and read back as a signed byte. The values 0 to 100
			// from percentSteps round-trip unchanged.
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
			Object[] vars = RecordStore2.getVariables();
			// getVariables returns keys and values interleaved, key at even index, value after it.
			// So the pair count is half the array length: 6 entries mean 3 variables.
			int count = vars.length / 2;
			data.writeInt(count);

			int i;
			for (i = 0; i < count; ++i) {
				data.writeUTF((String) vars[i * 2]);
				data.writeInt(((IdValue) vars[i * 2 + 1]).value());
			}

			data.writeInt(this.itemList.size());
			// labelList is indexed with the same i as itemList, so the two must hold the same
			// number of elements or elementAt throws.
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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取物体
	private Entity findIdleSelectable() {
		for (int i = 0; i < this.activeObjects.size(); ++i) {
			Entity entity = (Entity) this.activeObjects.elementAt(i);
			// Only kinds 6, 7 and 8 are selectable, and only if unlocked and reachable by the
			// hero. The first match in list order is returned.
			if ((entity.kind == 7 || entity.kind == 6 || entity.kind == 8) && !entity.locked && this.player.canTarget(entity)) {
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
			itemTypes[i].label = in.readUTF();
			// Attributes are stored as "name,value;name,value". A pair without a value defaults to
			// "0", so "hp,5;key" gives hp=5 and key=0.
			String[] pairs = GfxUtil.splitString(in.readUTF(), ';');
			itemTypes[i].names = new String[pairs.length];
			itemTypes[i].values = new String[pairs.length];

			for(int j = 0; j < pairs.length; ++j) {
				String[] pair = GfxUtil.splitString(pairs[j], ',');
				itemTypes[i].names[j] = pair[0];
				if (pair.length > 1) {
					itemTypes[i].values[j] = pair[1];
				} else {
					itemTypes[i].values[j] = "0";
				}
			}

			// kind is read last, after the attribute string. This matches the field order in the
			// resource file.
			itemTypes[i].kind = in.readByte();
		}

		in.close();
		inputStream.close();
	}
}
