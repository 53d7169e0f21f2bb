/*
 * Data record extending ItemType that holds an actor's combat stats, rewards, sprite geometry,
 * animation frame lists and weakness and resistance bytes, with no behavior of its own.
 */
package unnamed;

public class ActorTemplate extends ItemType {	
	public int maxHp;
	public int moveSpeed;
	public int[] abilityIds;
	public int baseAttack;
	public int baseDefense;
	public int expReward;
	public int goldReward;
	public byte rank;
	public short spriteWidth;
	public short spriteHeight;
	public short[] frameIds;
	public short spriteX;
	public short spriteY;
	public short hitRadius;
	public short attackRange;
	public short cooldown;
	public byte element;
	public short[] hitFrames;
	public short[] deathFrames;
	public byte[] weaknesses;
	public byte[] resistances;
	public byte tier;
	public boolean flying;
	public int dropId;
	public short spawnWeight;
}
