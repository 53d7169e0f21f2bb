/*
 * Battle effect spawned by a BattleActor owner. The constructor turns a direction mode and speed
 * into a fixed velocity and picks an animation action. initFromOwner or initFromSpec then sets the
 * stats the effect carries, and onHit damages the actor it strikes. Each update advances the
 * animation and ends timed effects when their lifetime runs out. In state 1 it also steers toward
 * a target on a 12-position clock dial.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Effect extends BattleActor {
	public byte direction;
	public byte targetDirection;
	public byte offsetX;
	public byte offsetY;
	public byte frameCounter;
	public byte frameLimit;
	public byte animCounter;
	public byte animLimit;
	public byte speed;
	public byte state;
	BattleActor owner;
	private Entity target;
	public boolean looping;
	public boolean flipped;
	boolean hasSpec;
	byte effectKind;
	public boolean piercing;

	public Effect(BattleActor owner, int startX, int startY, byte mode, byte speed,
			Animation anim, int actionId) {
		this(startX, startY);
		this.owner = owner;
		state = 0;
		this.mode = mode;
		// Modes 0 to 3 move along one axis. Two-digit modes move diagonally with the minor axis at
		// half speed, so mode 11 with speed 6 gives velX -6 and velY -3. For an odd speed, -5 >> 1
		// gives -3.
		switch (this.mode) {
		case 0:
			velX = -speed;
			break;
		case 1:
			velX = speed;
			break;
		case 2:
			velY = -speed;
			break;
		case 3:
			velY = speed;
			break;
		case 11:
			velX = -speed;
			velY = -speed >> 1;
			break;
		case 12:
			velX = -speed;
			velY = speed >> 1;
			break;
		case 21:
			velX = speed;
			velY = -speed >> 1;
			break;
		case 22:
			velX = speed;
			velY = speed >> 1;
			break;
		case 31:
			velX = -speed >> 1;
			velY = -speed;
			break;
		case 32:
			velX = speed >> 1;
			velY = -speed;
			break;
		case 41:
			velX = -speed >> 1;
			velY = speed;
			break;
		case 42:
			velX = speed >> 1;
			velY = speed;
		}
		this.animation = anim;
		frame = anim.frames[actionId];
		applyFrame();
	}

	private Effect(int posX, int posY) {
		super.posX = posX;
		super.posY = posY;
		kind = 11;
	}

	/**
	 * Copies the owner's combat modifiers, so owner must already be set by the public constructor.
	 */
	void initFromOwner(int power, byte effectKind) {
		hasSpec = false;
		this.power = power;
		this.effectKind = effectKind;
		hitThreshold = owner.hitThreshold;
		stunChance = owner.stunChance;
		silenceChance = owner.silenceChance;
		poisonChance = owner.poisonChance;
		slowChance = owner.slowChance;
		attackPower = owner.attackPower;
		silenceRate = owner.silenceRate;
		defense = owner.defense;
		moveSpeed = owner.moveSpeed;
	}

	void initFromSpec(int power, byte effectKind, String[] spec) {
		hasSpec = true;
		this.power = power;
		this.effectKind = effectKind;
		// Spec entries are parsed as shorts by position, and only when the owner is a Hero. A
		// non-numeric entry throws NumberFormatException.
		if (owner instanceof Hero) {
			switch (effectKind) {
			case 1:
				silenceRate = 100;
				defense = Short.parseShort(spec[0]);
				moveSpeed = Short.parseShort(spec[1]);
				break;
			case 2:
				stunChance = 100;
				silenceChance = Short.parseShort(spec[0]);
				break;
			case 3:
				poisonChance = 100;
				slowChance = Short.parseShort(spec[0]);
				attackPower = Short.parseShort(spec[1]);
				break;
			case 4:
				slowRate = Short.parseShort(spec[0]);
				break;
			case 5:
				baseAttack = Short.parseShort(spec[0]);
			}
		}
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public void onHit(BattleActor effect) {
		// An effect built without a spec can miss; on a miss the target is marked and stunned but
		// takes no damage.
		if (!hasSpec)
			if (effect.rollMiss()) {
				effect.setMarkTimer(1);
				effect.stun();
				return;
			}
		// Without a spec, power is reduced by the victim's attack for a hero (kind 0) and by
		// baseCost for any other actor.
		int power = 0;
		if (hasSpec) {
			power = this.power;
		} else {
			if(effect.kind == 0){
				Hero victim = (Hero)effect;
				power = this.power - victim.attack;
			}else{
				power = this.power - effect.baseCost;
			}
		}
		// Adds a random spread of 5 percent of power: power 100 calls randomInRange(-5, 5). Below
		// power 20 integer division makes the spread zero, and a negative total becomes 1.
		int damage = power + GfxUtil.randomInRange(-(power * 5) / 100, (power * 5) / 100);
		if (damage < 0) {
			damage = 1;
		}
		if (!effect.isDead()) {
			effect.setAction((byte) 2);
		}
		effect.showDamage(damage);
		effect.resetAura();
		effect.stun();
	}

	private void setTargetDirection(byte direction) {
		targetDirection = direction;
	}

	public void turn(byte increment) {
		// Direction is a dial position from 1 to 12 and wraps, so +1 from 12 gives 1.
		direction += increment;
		if (direction > 12)
			direction = 1;
		else if (direction < 1)
			direction = 12;
		updateOffsets();
	}

	private byte computeTurnStep() {
		if (direction == targetDirection)
			return 0;
		// Takes the shorter way round: from 11 to 2 the gap is 9, which exceeds 6, so it steps +1
		// through 12.
		if (direction > targetDirection) {
			if (direction - targetDirection > 6) {
				return 1;
			}
			return -1;
		}
		if (targetDirection - direction > 6)
			return -1;
		return 1;
	}

	private void updateOffsets() {
		// Scales the dial offsets by speed / 3, so speed 6 facing 2 gives (4, -2).
		offsetX = (byte) ((speed / 3) * getDirOffsetX(direction));
		offsetY = (byte) ((speed / 3) * getDirOffsetY(direction));
	}

	/**
	 * Positions 12, 3, 6 and 9 map to (0, -3), (3, 0), (0, 3) and (-3, 0), with y growing
	 * downward.
	 */
	public static byte getDirOffsetX(byte direction) {
		int offset = 0;
		switch (direction) {
		case 12:
		case 6:
			offset = 0;
			break;
		case 1:
		case 5:
			offset = 1;
			break;
		case 2:
		case 4:
			offset = 2;
			break;
		case 3:
			offset = 3;
			break;
		case 11:
		case 7:
			offset = -1;
			break;
		case 10:
		case 8:
			offset = -2;
			break;
		case 9:
			offset = -3;
			break;
		}
		return (byte) offset;
	}

	public static byte getDirOffsetY(byte direction) {
		int offset = 0;
		switch (direction) {
		case 12:
			offset = -3;
			break;
		case 1:
		case 11:
			offset = -2;
			break;
		case 2:
		case 10:
			offset = -1;
			break;
		case 3:
		case 9:
			offset = 0;
			break;
		case 4:
		case 8:
			offset = 1;
			break;
		case 5:
		case 7:
			offset = 2;
			break;
		case 6:
			offset = 3;
			break;
		}
		return (byte) offset;
	}

	/**
	 * Compares |dx| and |dy| through sums and differences. For example, dx 5 and dy -2 give dx +
	 * dy = 3 > 0, so the result is 2. A zero vector returns 12.
	 */
	public static byte directionTo(int sourceX, int sourceY, Entity entity) {
		int dx = entity.posX - sourceX;
		int dy = entity.posY - sourceY;
		if (dx == 0) {
			if (dy > 0) {
				return 6;
			}
			return 12;
		}
		if (dy == 0) {
			if (dx > 0) {
				return 3;
			}
			return 9;
		}
		if (dx < 0) {
			if (dy > 0) {
				if (dx + dy >= 0) {
					return 7;
				}
				return 8;
			}
			if (dx - dy >= 0) {
				return 11;
			}
			return 10;
		}
		if (dy > 0) {
			if (dx - dy > 0) {
				return 4;
			}
			return 5;
		}
		if (dx + dy > 0) {
			return 2;
		}
		return 1;
	}

	public void update() {
		if(finished){
			return;
		}
		// A lifeTime of 0 disables the countdown.
		if(timed && lifeTime > 0){
			lifeCounter++;
			if(lifeCounter >= lifeTime){
				lifeCounter = 0;
				lifeTime = 0;
				finished = true;
			}
		}		
		updateFrame();
		switch(state){
		case 1:
			// Homing stops when the target has finished or is timed, or when the owner is dead.
			// Otherwise the heading is refreshed every frameLimit + 1 ticks, and the effect turns
			// one step every animLimit + 1 ticks.
			if(target.finished || target.timed || owner.isDead()){
				finished = true;
				return;
			}
			frameCounter ++;
			if(frameCounter > frameLimit){
				frameCounter = 0;
				byte direction = directionTo(posX, posY, target);
				setTargetDirection(direction);
			}
			animCounter++;
			if(animCounter > animLimit){
				animCounter = 0;
				turn(computeTurnStep());
			}
			break;
		}
	}
	
	public void updateFrame() {
		advanceFrame();
		applyFrame();
	}

	public void advanceFrame() {
		if(finished){
			return;
		}
		currentFrame++;
		// The index wraps to 0, but with looping set the effect finishes after that one pass
		// instead.
		if (currentFrame >= frame.length) {
			currentFrame = 0;
			if(looping){
				finished = true;
			}
		}
	}

	public void applyFrame() {
		image = animation.images[frame.frameIndices[currentFrame]];
		frameDuration = frame.frameDurations[currentFrame];
		frameOffset = frame.offsetsX[currentFrame];
	}
	
	public void render(Graphics g, int offsetX, int offsetY, int lineAboveBottom, int extraOffset){
		if(finished){
			return;
		}
		offsetX = (posX - offsetX) + lineAboveBottom;
		offsetY = (posY - offsetY) + extraOffset;
		animation.draw(g, image, offsetX, offsetY);
	}

	public void setHidden(boolean hidden) {
		this.piercing = hidden;
	}
}
