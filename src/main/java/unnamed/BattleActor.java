/*
 * Runs one combat actor built from an ActorTemplate: its level-scaled stats, its animation state,
 * its AI, its attacks, the damage it takes and how it is drawn. Each tick, update() runs first
 * updateFrame(), which samples the current sequence through applyFrame(). On fixed frames of skill
 * actions it calls spawnAttackEffects(), which either spawns Effect objects or opens timed
 * windows. updateTimers() then runs those windows, testing the hero's hurt boxes against attack
 * hit boxes placed at targetPoints and applying damage through applyHit(). tryHitTarget() chooses
 * a skill or falls back to tickWander(), and showDamage() feeds HP loss, death and the floating
 * numbers drawn by render(). All the attack windows share one counter, windowTick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An Entity subclass whose behaviour is mostly selected by sortId (the template id), with per-id
 * branches spread through the animation and attack code.
 */
public class BattleActor extends Entity {

    /**
     * Source of every base stat, range, cooldown and rate; the main constructor and most methods
     * dereference it, so it must be set before use.
     */
    public ActorTemplate template;
    /**
     * Copied from the current frame's usedFlags in applyFrame; canHit reads it on the attacking
     * side as "this frame can strike".
     */
    public boolean blocking;
    /**
     * Copied from the current frame's dirtyFlags in applyFrame; on the defending side it gates
     * canHit and isHitting, and showDamage clears it on each hit until the next frame is sampled.
     */
    public boolean hitEnabled;
    /**
     * Indexed by skill; starts all false, so every skill first has to count its full cooldown in
     * update() before tryHitTarget can pick it.
     */
    public boolean[] skillReady;
    /**
     * Ticks counted since the skill was last used; update() raises it toward
     * template.skillCooldowns[i] and tryHitTarget resets it to 0.
     */
    public int[] skillCooldown;
    /**
     * Counts ticks toward template.actionInterval in tickWander; a new wander direction is chosen
     * only when it reaches the interval.
     */
    public int frameTimer;
    /**
     * Set by markIfNear when a point falls inside template.markRange of the centre; only
     * clearState resets it.
     */
    boolean marked;
    /**
     * Seeded from the template; for sortId 204 it goes false at frame 6 of action 7 and true again
     * at frame 6 of action 8.
     */
    boolean canFire;
    /**
     * Three-slot queue of floating damage numbers, slot 0 newest; each entry starts at 10 ticks
     * and update() counts it down to 0.
     */
    public int[] damageTimers = new int[]{0, 0, 0};
    /**
     * frame.bounds.y captured when the hit lands, so the floating number keeps its anchor while
     * the sprite changes frames.
     */
    public int spriteHeight;
    public int[] damageValues = new int[]{0, 0, 0};
    public boolean[] damageIsCrit = new boolean[]{false, false, false};
    /**
     * Set on the target by dealDamage/applyHit just before showDamage, which copies it into
     * damageIsCrit[0].
     */
    public boolean critical;
    /**
     * For kind 10 this counts toward the 80-tick regeneration in update(); showDamage resets it,
     * so regeneration needs 80 ticks without a hit.
     */
    public int stateTimer;
    public int flashTimer;
    public byte knockbackType;
    /**
     * Length in ticks of the GameCanvas.attackAnim sequence 0 overlay, while auraFrame counts up
     * to it.
     */
    public int auraDuration;
    public int auraFrame;
    /**
     * Two independent mark icons (index 0 or 1) shown for 10 ticks each; render moves them up one
     * pixel per tick as they count down.
     */
    public int[] markTimers = new int[2];
    /**
     * While positive, canHit and isHitting refuse to hit this actor, so setting it to 10 after a
     * hit gives a 10-tick grace period.
     */
    public int stunTimer;
    /**
     * Only advanced by update() while moveState is 2, which otherwise skips every other per-tick
     * step.
     */
    public int effectDuration;
    public int effectFrame;
    /**
     * Scales the derived stats; at 0 or below loadFrameStats and setSlot use the template base
     * values unchanged.
     */
    short level;
    int hp;
    int maxHp;
    /**
     * These three thresholds are compared against rolls taken from 0 to 10000, so 10000 stands for
     * certainty.
     */
    int evadeThreshold;
    int hitThreshold;
    int dodgeThreshold;
    /**
     * Read when a hero's attack value is rebuilt after a hit (baseValue plus three bonus arrays at
     * index 2).
     */
    int baseValue;
    int baseCost;
    byte ownerType;
    int animSpeed;
    int lastState;
    public short baseAttack;
    /**
     * Percent chances read by the roll methods, where 0 and 100 are decided without drawing a
     * random number.
     */
    public short stunChance;
    public short silenceChance;
    public short poisonChance;
    public short slowChance;
    public short attackPower;
    public short silenceRate;
    public short defense;
    public short moveSpeed;
    public short slowRate;
    public short rangeValue;
    /**
     * Five status channels that run in parallel: startBuff uses 0, startSlow 1, startDebuff 2,
     * startPoison 3 and knockBack 4.
     */
    int[] effectTimers = new int[5];
    /**
     * Channel length in ticks; a channel is running while this is above 0, and update() zeroes it
     * on expiry.
     */
    int[] effectDurations = new int[5];
    /**
     * Amount passed to showDamage each time the channel's timer reaches a multiple of
     * GameCanvas.cellGap.
     */
    short[] effectParams = new short[5];
    /**
     * Raised when channel 1 expires, for one play of GameCanvas.debuffAnim sequence 5 drawn by
     * render.
     */
    boolean hasSpecial;
    int specialDuration;
    int specialTimer;
    /**
     * Skill index set by setSlot; -1 until a skill is chosen. Branches for sortId 200 and 201
     * index animations[slot - 1], so there it must be at least 1.
     */
    int slot = -1;
    /**
     * Level-scaled power of the chosen skill, used as raw damage by dealDamage and applyHit and as
     * the power handed to spawned effects.
     */
    int slotOffset;
    final int[][] frameOffsets =
            new int[][]{
                {6, -50, 0},
                {10, -40, 1},
                {14, -30, 2},
                {18, -20, 3},
                {14, -10, 4},
                {10, 0, 5},
                {6, 10, 6},
                {2, 0, 7},
                {-2, -10, 8},
                {-6, -20, 9},
                {-2, -30, 10},
                {2, -40, 11}
            };
    /**
     * Extra attack animations loaded by initAnimations for sortIds 200, 201, 208, 209 and 213
     * only; null for every other actor.
     */
    Animation[] animations;
    /**
     * skillWindow, attackWindow, chargeTime and cooldownB are tick lengths that all count on
     * windowTick, and each transition between them resets windowTick to 0.
     */
    int skillWindow;
    int attackWindow;
    int windowTick;
    /**
     * Origins (x, y) at which the attack animation's hit boxes are placed when isHitting tests the
     * hero; several points test several copies of the attack.
     */
    int[][] targetPoints;
    /**
     * Index into animations used by sortId 209, taken from slot - 1 when its attack starts.
     */
    int slotIndex;
    /**
     * Sequence index inside the attack animation that isHitting samples during the attack window.
     */
    int attackPhase;
    /**
     * Sequence indexes used by sortIds 208/213: entry 0 follows the slot 2 charge, and entries 1
     * to 3 belong to slots 3, 4 and 5.
     */
    public static final byte[] attackPhases = new byte[]{1, 3, 4, 5};
    /**
     * Length of the slot 2 charge for sortIds 208/213; when it runs out, updateTimers opens a
     * 40-tick attack window.
     */
    int chargeTime;
    /**
     * Pause after the post-charge attack of sortIds 208/213, set to the length of animations[0]
     * sequence 2; while it runs, action 7 stays on its last frame.
     */
    int cooldownB;
    /**
     * Teleport destination for sortId 204, chosen at frame 1 of action 7 and applied when
     * skillWindow runs out.
     */
    int targetX;
    int targetY;

    /**
     * Creates a bare active actor with no template; methods that read template or animation need
     * those set first.
     */
    public BattleActor() {
        active = true;
    }

    /**
     * Copies the template's identity, sprite and position, then builds the stats, the idle frame
     * and the extra animations in that order. level is still 0 here, so loadFrameStats gives the
     * plain template base values.
     */
    public BattleActor(int id, ActorTemplate template, int x, int y) {
        this.id = id;
        kind = template.kind;
        this.template = template;
        sortId = this.template.id;
        setFrameData(this.template.spriteId, this.template.frameCount, this.template.frameSize);
        canFire = template.canFire;
        homeX = x;
        posX = x;
        homeY = y;
        posY = y;
        active = true;
        frameTimer = template.actionInterval >> 1;
        // Both skill arrays take their length from template.skillCooldowns, which update() also
        // loops over, so the two must stay the same length.
        skillCooldown = new int[template.skillCooldowns.length];
        skillReady = new boolean[template.skillCooldowns.length];
        loadFrameStats();
        // resetState calls applyFrame, which samples animation.sequences, so the sprite data from
        // setFrameData has to be in place before this call.
        resetState();
        initAnimations();
    }

    /**
     * Loads the extra attack animations by sortId: one for 200, 201, 208 and 213, and two for 209.
     * For any other id animations stays null.
     */
    void initAnimations() {
        if (sortId == 200) {
            animations = new Animation[1];
            animations[0] = loadAnimation("leidian", new String[]{"leidian"});
        } else if (sortId == 201) {
            animations = new Animation[1];
            animations[0] = loadAnimation("m_ldl", new String[]{"m_ldl"});
        } else if (sortId == 209) {
            animations = new Animation[2];
            animations[0] = loadAnimation("m_hqs", new String[]{"m_hqs"});
            animations[1] = loadAnimation("m_phs", new String[]{"m_phs"});
        } else if (sortId == 213 || sortId == 208) {
            animations = new Animation[1];
            animations[0] = loadAnimation("m_jz", new String[]{"m_jz"});
        }
    }

    /**
     * Each stat is base + (level - 1) * perLevel when level > 0. For example attackSkill 100,
     * attackSkillLevel 20 and level 3 give maxHp 140, and hp is refilled to that.
     */
    public void loadFrameStats() {
        ownerType = template.ownerType;
        hp = (maxHp = template.attackSkill + (level > 0 ? (level - 1) * template.attackSkillLevel : 0));
        evadeThreshold = template.specialSkill + (level > 0 ? (level - 1) * template.specialSkillLevel : 0);
        hitThreshold = template.hitSkill + (level > 0 ? (level - 1) * template.hitSkillLevel : 0);
        dodgeThreshold = template.passiveSkill + (level > 0 ? (level - 1) * template.passiveSkillLevel : 0);
        baseCost = template.deathSkill + (level > 0 ? (level - 1) * template.deathSkillLevel : 0);
    }

    /**
     * Stores the skill index and derives its power the same way as the stats: with skills[slot]
     * 50, skillLevels[slot] 10 and level 4, slotOffset is 80.
     */
    public void setSlot(int slot) {
        this.slot = slot;
        slotOffset =
                template.skills[slot] + (level > 0 ? (level - 1) * template.skillLevels[slot] : 0);
    }

    /**
     * Returns to action 0, frame 0, moveState 0 and a restarted frameTimer, then samples that
     * frame so velocity and hit flags match.
     */
    public void resetState() {
        currentFrame = 0;
        frameTimer = 0;
        actionType = 0;
        moveState = 0;
        applyFrame();
    }

    /**
     * Clears the owner link on the main and extra animations before dropping them, so those
     * animations no longer refer back to this actor.
     */
    public void releaseResources() {
        if (animation != null) {
            animation.owner = null;
            animation = null;
        }
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                    animations[i].owner = null;
                    animations[i] = null;
                }
            }
            animations = null;
        }
    }

    /**
     * Setting the action that is already running returns at once, so repeated calls don't restart
     * it. A dead actor accepts only action 4, but the frame index is still reset to 0.
     */
    public void setAction(byte newAction) {
        if (actionType == newAction) {
            return;
        }
        if (newAction == 4 || !isDead()) {
            actionType = newAction;
        }
        currentFrame = 0;
        // Actions 0 and 1 leave moveState at 0; tryHitTarget and the cooldown countdown in
        // update() run only in that state.
        if (actionType != 0 && actionType != 1) {
            moveState = 1;
        } else {
            moveState = 0;
        }
        // Clamps the action for ids whose sheets hold fewer actions (sequence index is action * 4
        // + direction): for 201 action 8 becomes 6, for 209 anything above 6 becomes 5, and for
        // 208/213 anything above 7 becomes 7.
        if (sortId != 201) {
            if (sortId == 209) {
                if (actionType > 6) {
                    actionType = 5;
                }
            } else if (sortId == 208 | sortId == 213) {
                if (actionType > 7) {
                    actionType = 7;
                }
            }
        } else {
            if (actionType > 6) {
                actionType = 6;
            }
        }
        applyFrame();
    }

    /**
     * Admits every action id, so the check in tryHitTarget never vetoes a skill.
     */
    public boolean isAllowed(byte actionId) {
        return true;
    }

    /**
     * Moves one frame on per tick. Before the last frame it samples the frame and runs the frame
     * triggers; at the last frame the action decides whether to loop, hold, chain or end.
     */
    public void updateFrame() {
        if (locked) {
            return;
        }
        if (currentFrame < sequence.size - 1) {
            if (animating) {
                sequence = animation.sequences[animCode];
                frame = animation.frames[sequence.values[currentFrame]];
            } else {
                // applyFrame and spawnAttackEffects see currentFrame before the increment, so a
                // trigger written for frame 10 fires while frame 10 is being shown.
                applyFrame();
                if (actionType >= 5) {
                    spawnAttackEffects();
                }
            }
            currentFrame++;
            return;
        }
        // A free-playing animation rewinds to frame 0 here, unless visible (the script's keep the
        // last frame flag, as in Entity.stepInPlace) holds it on its last frame.
        if (animating) {
            if (!visible) {
                currentFrame = 0;
            }
            sequence = animation.sequences[animCode];
            frame = animation.frames[sequence.values[currentFrame]];
            return;
        }
        switch (actionType) {
            case 0: {
                currentFrame = 0;
                applyFrame();
                break;
            }
            // For sortId 204 a walk ends in idle only when facing 1 or 3; facing 0 or 2 leaves
            // currentFrame on the last frame, which the following applyFrame re-samples.
            case 1: {
                if (sortId == 204) {
                    switch (direction) {
                        case 1:
                        case 3: {
                            resetState();
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    currentFrame = 0;
                }
                applyFrame();
                break;
            }
            case 6: {
                // sortId 200 keeps its cast pose on the last frame while its warning or attack
                // window runs, and returns to idle once both are 0.
                if (sortId == 200) {
                    if (skillWindow > 0 || attackWindow > 0) {
                        currentFrame = sequence.size - 1;
                        applyFrame();
                        break;
                    }
                    resetState();
                    break;
                }
                resetState();
                break;
            }
            case 7: {
                // sortId 207 grabs the hero at the end of action 7: it marks itself as the hero's
                // target, jumps to the hero's position and plays action 9 through a 10-tick skill
                // window.
                if (sortId == 207) {
                    ((Hero) GameCanvas.instance.player).target = this;
                    skillWindow = 10;
                    windowTick = 0;
                    posX = ((Hero) GameCanvas.instance.player).posX;
                    posY = ((Hero) GameCanvas.instance.player).posY;
                    setAction((byte) 9);
                    break;
                }
                if (sortId == 204) {
                    if (skillWindow > 0) {
                        currentFrame = sequence.size - 1;
                        applyFrame();
                        break;
                    }
                    resetState();
                    break;
                }
                // Holds the last frame without re-sampling while any window of the 208/213 attack
                // chain runs.
                if (sortId == 208 || sortId == 213) {
                    if (chargeTime > 0 || cooldownB > 0 || attackWindow > 0) {
                        currentFrame = sequence.size - 1;
                        break;
                    }
                    resetState();
                    break;
                }
                resetState();
                break;
            }
            // Action 9 loops from frame 0 until skillWindow runs out; after that it stays on its
            // last frame until updateTimers switches to action 10.
            case 9: {
                if (skillWindow > 0) {
                    currentFrame = 0;
                    applyFrame();
                    break;
                }
                break;
            }
            // The end of the death action calls respawn, which sends the actor home and resets its
            // state.
            case 4: {
                respawn();
                break;
            }
            default: {
                resetState();
                break;
            }
        }
    }

    /**
     * Chooses the sequence, the frame and the per-frame movement and hit flags. The sequence index
     * is actionType * 4 + direction: action 6 facing 2 uses sequence 26. sortId 207 maps actions 9
     * and up to sequence 36 and beyond (9 to 36, 10 to 37).
     */
    public void applyFrame() {
        boolean flag = false;
        Sequence table1 = null;
        try {
            if (sortId == 207 && actionType >= 9) {
                sequence = animation.sequences[36 + (actionType - 9)];
            } else {
                sequence = animation.sequences[(actionType << 2) + direction];
            }
            // Only idle or walking actors, when not disabled and not sortId 204, can show the
            // previous facing's frame.
            if (moveState == 0 && !disabled && sortId != 204) {
                table1 = animation.sequences[(actionType << 2) + prevDirection];
                // Certain turns keep showing the previous direction's frame
                if (direction != prevDirection) {
                    // After the turns 2 to 0, 3 to 1, 1 to 2 and 0 to 3, the frame is taken from
                    // the previous direction's sequence at the same index, while velocity and
                    // flags still come from the new one.
                    if (direction == 0 && prevDirection == 2) {
                        flag = true;
                    } else if (direction == 1 && prevDirection == 3) {
                        flag = true;
                    } else if (direction == 2 && prevDirection == 1) {
                        flag = true;
                    } else if (direction == 3 && prevDirection == 0) {
                        flag = true;
                    }
                }
            }
            if (flag) {
                frame = animation.frames[table1.values[currentFrame]];
            } else {
                frame = animation.frames[sequence.values[currentFrame]];
            }
            // Per-frame step that moveByVelocity applies and that attackTarget and tickWander
            // compare against.
            velX = sequence.counts[currentFrame];
            velY = sequence.keys[currentFrame];
            blocking = sequence.usedFlags[currentFrame];
            hitEnabled = sequence.dirtyFlags[currentFrame];
        } catch (Exception ex) {
            System.out.println("ID=" + id);
            System.out.println("sortID=" + sortId);
            System.out.println("actID=" + actionType);
            System.out.println("curDir=" + direction);
            System.out.println("curFrameIndex=" + currentFrame);
            System.out.println("frameNum=" + sequence.size);
            ex.printStackTrace();
        }
    }

    /**
     * Runs the timed windows in a fixed order each tick: charge, then cooldown, then skill
     * warning, then attack. Each stage's expiry can start the next one, resetting the shared
     * windowTick.
     */
    private void updateTimers() {
        // When the charge runs out, a 40-tick attack window opens using sequence attackPhases[0].
        if (chargeTime > 0) {
            if (windowTick < chargeTime) {
                windowTick++;
            } else {
                chargeTime = 0;
                windowTick = 0;
                attackWindow = 40;
                attackPhase = attackPhases[0];
            }
        }
        if (cooldownB > 0) {
            if (windowTick < cooldownB) {
                windowTick++;
            } else {
                cooldownB = 0;
                windowTick = 0;
            }
        }
        // When the warning window runs out: sortId 200 opens its strike window, sortId 204
        // teleports to targetX/targetY and plays action 8, and sortId 207 plays action 10.
        if (skillWindow > 0) {
            if (windowTick < skillWindow) {
                windowTick++;
            } else {
                windowTick = 0;
                skillWindow = 0;
                if (sortId == 200) {
                    // The strike lasts one tick less than the length of sequence 1 of the chosen
                    // extra animation, which is the attackPhase set when the cast started.
                    attackWindow = animations[slot - 1].sequences[1].size - 1;
                } else if (sortId == 204) {
                    posX = targetX;
                    posY = targetY;
                    setAction((byte) 8);
                } else if (sortId == 207) {
                    setAction((byte) 10);
                }
            }
        }
        if (attackWindow > 0) {
            if (windowTick < attackWindow) {
                windowTick++;
                // A hero with a running stunTimer can't be hit. Because applyHit sets that timer
                // to 10, even the multi-point branches below land at most one hit per tick,
                // followed by a 10-tick gap.
                if (((Hero) GameCanvas.instance.player).stunTimer <= 0) {
                    if (sortId == 200) {
                        if (isHitting(GameCanvas.instance.player, animations[slot - 1], attackPhase,
                                windowTick, targetPoints[0][0], targetPoints[0][1])) {
                            applyHit(((Hero) GameCanvas.instance.player), slotOffset);
                        }
                    } else if (sortId == 201) {
                        if (slot == 1) {
                            for (int i = 0; i < targetPoints.length; i++) {
                                if (isHitting(GameCanvas.instance.player, animations[slot - 1], attackPhase, windowTick,
                                        targetPoints[i][0], targetPoints[i][1])) {
                                    applyHit(GameCanvas.instance.player, slotOffset);
                                }
                            }
                        } else if (slot == 2) {
                            // Slot 2 of sortId 201 tests the actor's own animation sequence 28 at
                            // all eight points set up in spawnAttackEffects.
                            for (int i = 0; i < targetPoints.length; i++) {
                                if (isHitting(GameCanvas.instance.player, animation, 28, windowTick, targetPoints[i][0],
                                        targetPoints[i][1])) {
                                    applyHit(GameCanvas.instance.player, slotOffset);
                                }
                            }
                        }
                    } else if (sortId == 209) {
                        if (isHitting(GameCanvas.instance.player, animations[slotIndex], attackPhase,
                                windowTick, targetPoints[0][0], targetPoints[0][1])) {
                            applyHit(GameCanvas.instance.player, slotOffset);
                        }
                    } else if ((sortId == 208 || sortId == 213)
                            && isHitting(GameCanvas.instance.player, animations[0], attackPhase, windowTick,
                                    targetPoints[0][0], targetPoints[0][1])) {
                        applyHit(GameCanvas.instance.player, slotOffset);
                    }
                }
            } else {
                ((Hero) GameCanvas.instance.player).target = null;
                windowTick = 0;
                attackWindow = 0;
                if (sortId == 208 || sortId == 213) {
                    // In the 208/213 chain, the post-charge strike is followed by the cooldown
                    // window. The slot 5 strike instead ends by clearing GameCanvas.cheatMode,
                    // which the cast had set.
                    if (attackPhase == attackPhases[0]) {
                        cooldownB = animations[0].sequences[2].size - 1;
                    } else if (attackPhase == attackPhases[3]) {
                        GameCanvas.instance.cheatMode = false;
                        System.out.println("over");
                    }
                }
            }
        }
    }

    /**
     * Fires the setup for a skill action at one chosen frame, either opening attack windows with
     * targetPoints or spawning Effect objects. Actions come from setAction(5 + skill), so action 6
     * is skill index 1 and action 7 is skill index 2.
     */
    void spawnAttackEffects() {
        if (actionType == 6) {
            if (sortId == 200) {
                // sortId 200 fixes the hero's position at frame 10 and starts a 10-tick warning;
                // the strike then lands on that fixed spot even if the hero has moved.
                if (currentFrame == 10) {
                    ((Hero) GameCanvas.instance.player).target = this;
                    skillWindow = 10;
                    windowTick = 0;
                    attackPhase = 1;
                    targetPoints = new int[1][2];
                    targetPoints[0][0] = ((Hero) GameCanvas.instance.player).posX;
                    targetPoints[0][1] = ((Hero) GameCanvas.instance.player).posY;
                }
            } else if (sortId == 201) {
                if (currentFrame == 1) {
                    if (slot == 1) {
                        ((Hero) GameCanvas.instance.player).target = this;
                        windowTick = 0;
                        // The facing picks the attack sequence. Two copies of it are placed 25 px
                        // to either side: on the x axis when facing 0 or 1, on the y axis when
                        // facing 2 or 3.
                        attackPhase = direction;
                        attackWindow = animations[slot - 1].sequences[attackPhase].size - 1;
                        targetPoints = new int[2][2];
                        if (direction == 0) {
                            targetPoints[0][0] = posX - 25;
                            targetPoints[0][1] = posY;
                            targetPoints[1][0] = posX + 25;
                            targetPoints[1][1] = posY;
                        } else if (direction == 1) {
                            targetPoints[0][0] = posX - 25;
                            targetPoints[0][1] = posY;
                            targetPoints[1][0] = posX + 25;
                            targetPoints[1][1] = posY;
                        } else if (direction == 2) {
                            targetPoints[0][0] = posX;
                            targetPoints[0][1] = posY - 25;
                            targetPoints[1][0] = posX;
                            targetPoints[1][1] = posY + 25;
                        } else if (direction == 3) {
                            targetPoints[0][0] = posX;
                            targetPoints[0][1] = posY - 25;
                            targetPoints[1][0] = posX;
                            targetPoints[1][1] = posY + 25;
                        }
                    } else if (slot == 2) {
                        ((Hero) GameCanvas.instance.player).target = this;
                        windowTick = 0;
                        attackWindow = animation.sequences[28].size - 1;
                        // Eight strike points ring the actor at fixed offsets: up, down, left,
                        // right and the four diagonals, all tested with sequence 28.
                        targetPoints = new int[8][2];
                        targetPoints[0][0] = posX - 6;
                        targetPoints[0][1] = posY - 58;
                        targetPoints[1][0] = posX - 6;
                        targetPoints[1][1] = posY + 54;
                        targetPoints[2][0] = posX - 58;
                        targetPoints[2][1] = posY - 10;
                        targetPoints[3][0] = posX + 53;
                        targetPoints[3][1] = posY - 10;
                        targetPoints[4][0] = posX - 46;
                        targetPoints[4][1] = posY - 46;
                        targetPoints[5][0] = posX + 42;
                        targetPoints[5][1] = posY - 46;
                        targetPoints[6][0] = posX - 46;
                        targetPoints[6][1] = posY + 42;
                        targetPoints[7][0] = posX + 42;
                        targetPoints[7][1] = posY + 42;
                    } else {
                        // Any other slot spawns twelve sequence 29 effects in four groups of three
                        // (the straight layer plus two others), placed above, at, left of and
                        // right of the actor.
                        spawnEffect(this, animation, 29, posX, posY - 36, (byte) 0, (byte) 8, true, true, false);
                        spawnEffect(this, animation, 29, posX, posY - 36, (byte) 11, (byte) 8, true, true, false);
                        spawnEffect(this, animation, 29, posX, posY - 36, (byte) 12, (byte) 8, true, true, false);
                        spawnEffect(this, animation, 29, posX, posY - 24, (byte) 1, (byte) 8, true, true, false);
                        spawnEffect(this, animation, 29, posX, posY - 24, (byte) 21, (byte) 8, true, true,
                                false);
                        spawnEffect(this, animation, 29, posX, posY - 24, (byte) 22, (byte) 8, true, true,
                                false);
                        spawnEffect(this, animation, 29, posX - 16, posY - 35, (byte) 2, (byte) 8, true, true,
                                false);
                        spawnEffect(this, animation, 29, posX - 16, posY - 35, (byte) 31, (byte) 8, true,
                                true, false);
                        spawnEffect(this, animation, 29, posX - 16, posY - 35, (byte) 32, (byte) 8, true,
                                true, false);
                        spawnEffect(this, animation, 29, posX + 16, posY - 35, (byte) 3, (byte) 8, true, true,
                                false);
                        spawnEffect(this, animation, 29, posX + 16, posY - 35, (byte) 41, (byte) 8, true, true,
                                false);
                        spawnEffect(this, animation, 29, posX + 16, posY - 35, (byte) 42, (byte) 8, true, true,
                                false);
                    }
                }
            } else if (sortId != 203 && sortId != 205) {
                if (sortId == 204) {
                    if (currentFrame == 1) {
                        // Compares centres, not corners. Within 8 px on the facing's cross axis
                        // the straight layer (0 to 3) is used; otherwise the layer for the side
                        // the hero is on.
                        int heroCenterX = ((Hero) GameCanvas.instance.player).posX + (((Hero) GameCanvas.instance.player).width >> 1);
                        int heroCenterY = ((Hero) GameCanvas.instance.player).posY + (((Hero) GameCanvas.instance.player).height >> 1);
                        int centerX = posX + (width >> 1);
                        int centerY = posY + (height >> 1);
                        int dx = Math.abs(centerX - heroCenterX);
                        int dy = Math.abs(centerY - heroCenterY);
                        switch (direction) {
                            case 0: {
                                if (dx <= 8) {
                                    spawnEffect(this, animation, 36, posX, posY - 36, (byte)
                                            0, (byte) 8, false, true, false);
                                } else if (centerX < heroCenterX) {
                                    spawnEffect(this, animation, 36, posX, posY - 36, (byte) 12, (byte) 8, false, true, false);
                                } else {
                                    spawnEffect(this, animation, 36, posX, posY - 36, (byte) 11, (byte) 8, false, true, false);
                                }
                                break;
                            }
                            case 1: {
                                if (dx <= 8) {
                                    spawnEffect(this, animation, 36, posX, posY - 24, (byte) 1, (byte) 8, false, true, false);
                                } else if (centerX < heroCenterX) {
                                    spawnEffect(this, animation, 36, posX, posY - 36, (byte) 22, (byte) 8, false, true, false);
                                } else {
                                    spawnEffect(this, animation, 36, posX, posY - 36, (byte) 21, (byte) 8, false, true, false);
                                }
                                break;
                            }
                            case 2: {
                                if (dy <= 8) {
                                    spawnEffect(this, animation, 36, posX - 16, posY - 16, (byte) 2, (byte) 8, false, true, false);
                                } else if (centerY < heroCenterY) {
                                    spawnEffect(this, animation, 36, posX, posY - 36, (byte) 32, (byte) 8, false, true, false);
                                } else {
                                    spawnEffect(this, animation, 36, posX, posY - 36, (byte) 31, (byte) 8, false, true, false);
                                }
                                break;
                            }
                            case 3: {
                                if (dy <= 8) {
                                    spawnEffect(this, animation, 36, posX + 16, posY - 16, (byte) 3, (byte) 8, false, true, false);
                                } else if (centerY < heroCenterY) {
                                    spawnEffect(this, animation, 36, posX, posY - 36, (byte) 42, (byte) 8, false, true, false);
                                } else {
                                    spawnEffect(this, animation, 36, posX, posY - 36, (byte) 41, (byte) 8, false, true, false);
                                }
                                break;
                            }
                        }
                    }
                } else if (sortId == 209) {
                    if (currentFrame == 1) {
                        ((Hero) GameCanvas.instance.player).target = this;
                        // sortId 209 strikes at its own position with sequence 0 of the extra
                        // animation for this slot.
                        slotIndex = slot - 1;
                        attackWindow = animations[slotIndex].sequences[0].size - 1;
                        windowTick = 0;
                        attackPhase = 0;
                        targetPoints = new int[1][2];
                        targetPoints[0][0] = posX;
                        targetPoints[0][1] = posY;
                    }
                } else if (sortId == 212 && currentFrame == 23) {
                    ((Hero) GameCanvas.instance.player).target = this;
                    switch (direction) {
                        case 0: {
                            spawnEffect(this, animation, 28, posX, posY - 36, (byte) 0, (byte) 8, false, true, true);
                            break;
                        }
                        case 1: {
                            spawnEffect(this, animation, 28, posX, posY + 20, (byte) 1, (byte) 8, false, true, true);
                            break;
                        }
                        case 2: {
                            spawnEffect(this, animation, 28, posX - 36, posY, (byte) 2, (byte) 8, false, true, true);
                            break;
                        }
                        case 3: {
                            spawnEffect(this, animation, 28, posX + 36, posY, (byte) 3, (byte) 8, false, true, true);
                            break;
                        }
                    }
                }
            } else if (currentFrame == 7) {
                switch (direction) {
                    case 0: {
                        spawnEffect(this, animation, 30, posX, posY - 36, (byte) 0, (byte) 8, false, true, false);
                        break;
                    }
                    case 1: {
                        spawnEffect(this, animation, 30, posX, posY - 24, (byte) 1, (byte) 8, false, true, false);
                        break;
                    }
                    case 2: {
                        spawnEffect(this, animation, 28, posX - 16, posY - 16, (byte) 2, (byte) 8, false, true, false);
                        break;
                    }
                    case 3: {
                        spawnEffect(this, animation, 28, posX + 16, posY - 16, (byte) 3, (byte) 8, false, true, false);
                        break;
                    }
                }
            }
        } else if (actionType == 7) {
            // sortId 204 picks, at frame 1 of action 7, one of eight spots around the hero (55 px
            // up or down, 45 px sideways, or 40 by 50 diagonally) and starts a 40-tick warning
            // before the teleport.
            if (sortId == 204) {
                if (currentFrame == 1) {
                    skillWindow = 40;
                    switch (GfxUtil.randomInRange(0, 8)) {
                        case 0: {
                            targetX = ((Hero) GameCanvas.instance.player).posX;
                            targetY = ((Hero) GameCanvas.instance.player).posY - 55;
                            break;
                        }
                        case 1: {
                            targetX = ((Hero) GameCanvas.instance.player).posX;
                            targetY = ((Hero) GameCanvas.instance.player).posY + 55;
                            break;
                        }
                        case 2: {
                            targetX = ((Hero) GameCanvas.instance.player).posX - 45;
                            targetY = ((Hero) GameCanvas.instance.player).posY;
                            break;
                        }
                        case 3: {
                            targetX = ((Hero) GameCanvas.instance.player).posX + 45;
                            targetY = ((Hero) GameCanvas.instance.player).posY;
                            break;
                        }
                        case 4: {
                            targetX = ((Hero) GameCanvas.instance.player).posX - 40;
                            targetY = ((Hero) GameCanvas.instance.player).posY - 50;
                            break;
                        }
                        case 5: {
                            targetX = ((Hero) GameCanvas.instance.player).posX + 40;
                            targetY = ((Hero) GameCanvas.instance.player).posY - 50;
                            break;
                        }
                        case 6: {
                            targetX = ((Hero) GameCanvas.instance.player).posX - 40;
                            targetY = ((Hero) GameCanvas.instance.player).posY + 50;
                            break;
                        }
                        case 7: {
                            targetX = ((Hero) GameCanvas.instance.player).posX + 40;
                            targetY = ((Hero) GameCanvas.instance.player).posY + 50;
                            break;
                        }
                    }
                    // Stay in place if the chosen spot overlaps a blocked tile
                    boolean flag = false;
                    // Turns the destination box into a tile range clamped to the map. For example,
                    // with tileWidth 16, targetX 100 and width 24, columns 6 to 7 are checked.
                    int startX = targetX / GameCanvas.instance.dialog.tileWidth;
                    int startY = targetY / GameCanvas.instance.dialog.tileHeight;
                    int endX = (targetX + width) / GameCanvas.instance.dialog.tileWidth;
                    int endY = (targetY + height) / GameCanvas.instance.dialog.tileHeight;
                    if (startX < 0) {
                        startX = 0;
                    }
                    if (startY < 0) {
                        startY = 0;
                    }
                    if (endX >= GameCanvas.instance.dialog.columns) {
                        endX = GameCanvas.instance.dialog.columns - 1;
                    }
                    if (endY > GameCanvas.instance.dialog.rows) {
                        endY = GameCanvas.instance.dialog.rows - 1;
                    }
                    for (int j = startX; j <= endX; j++) {
                        for (int k = startY; k <= endY; k++) {
                            if (!GameCanvas.instance.dialog.isWalkable(j, k)) {
                                flag = true;
                                break;
                            }
                        }
                    }
                    // Any unwalkable tile in that range cancels the jump by pointing the
                    // destination at the current position.
                    if (flag) {
                        targetX = posX;
                        targetY = posY;
                    }
                } else if (currentFrame == 6) {
                    canFire = false;
                }
            } else if ((sortId == 213 || sortId == 208) && currentFrame == 12) {
                ((Hero) GameCanvas.instance.player).target = this;
                windowTick = 0;
                targetPoints = new int[1][2];
                targetPoints[0][0] = posX;
                targetPoints[0][1] = posY;
                if (slot == 2) {
                    chargeTime = animations[0].sequences[0].size - 1;
                } else if (slot == 3) {
                    attackPhase = attackPhases[1];
                    attackWindow = animations[0].sequences[attackPhases[1]].size - 1;
                } else if (slot == 4) {
                    attackPhase = attackPhases[2];
                    attackWindow = 40;
                } else if (slot == 5) {
                    targetPoints[0][0] = ((Hero) GameCanvas.instance.player).posX;
                    targetPoints[0][1] = ((Hero) GameCanvas.instance.player).posY;
                    attackPhase = attackPhases[3];
                    attackWindow = animations[0].sequences[attackPhases[3]].size - 1;
                    GameCanvas.instance.cheatMode = true;
                }
            }
        } else if (actionType == 8 && sortId == 204 && currentFrame == 6) {
            canFire = true;
        }
    }

    /**
     * AI step toward the hero. It runs only when the actor is not disabled, channel 3 is idle and
     * the actor is idle or walking; it casts the first usable skill, or else wanders.
     */
    void tryHitTarget(Hero hero) {
        if (disabled || effectTimers[3] > 0) {
            return;
        }
        if (moveState != 0) {
            return;
        }
        // Distances use sprite centres, so actors of different sizes are compared fairly.
        int heroCenterX = ((Hero) GameCanvas.instance.player).posX + (((Hero) GameCanvas.instance.player).width >> 1);
        int heroCenterY = ((Hero) GameCanvas.instance.player).posY + (((Hero) GameCanvas.instance.player).height >> 1);
        int centerX = posX + (width >> 1);
        int centerY = posY + (height >> 1);
        int dx = Math.abs(centerX - heroCenterX);
        int dy = Math.abs(centerY - heroCenterY);
        if (!hero.invulnerable) {
            // Use the first ready skill whose range covers the hero and whose chance roll succeeds
            for (int skill = 0; skill < template.ranges.length; skill++) {
                // A skill is usable when it is ready, the hero lies inside its square range on
                // both axes and a 0 to 100 roll falls below its attack rate. Skill 0 is checked
                // first, so earlier skills take priority.
                if (skillReady[skill]
                    && (dx < template.ranges[skill])
                    && (dy < template.ranges[skill])
                    && (GfxUtil.randomInRange(0, 100) < template.attackRates[skill])
                    && isAllowed((byte) (5 + skill))) {
                    skillReady[skill] = false;
                    skillCooldown[skill] = 0;
                    // The action starts before the slot and facing are set. spawnAttackEffects
                    // reads slot only on later frames, and the new facing shows from the next
                    // applyFrame.
                    setAction((byte) (5 + skill));
                    setSlot(skill);
                    // With aiType 0 the actor turns toward the hero along the larger distance: 3
                    // toward +x, 2 toward -x, 1 toward +y and 0 toward -y.
                    if (template.aiType == 0) {
                        if (dx >= dy) {
                            if (centerX < heroCenterX) {
                                setDirection((byte) 3);
                            } else {
                                setDirection((byte) 2);
                            }
                        } else if (centerY < heroCenterY) {
                            setDirection((byte) 1);
                        } else {
                            setDirection((byte) 0);
                        }
                    }
                    return;
                }
            }
        }
        tickWander(heroCenterX, heroCenterY);
    }

    /**
     * Once every template.actionInterval ticks it heads for a random point within ranges[0] of (x,
     * y). Channels 1 or 3 freeze it, and frameTimer keeps its count while frozen.
     */
    public void tickWander(int x, int y) {
        if (effectTimers[1] > 0 || effectTimers[3] > 0) {
            return;
        }
        if (++frameTimer >= template.actionInterval) {
            frameTimer = 0;
            int centerX = posX + (width >> 1);
            int centerY = posY + (height >> 1);
            int dx = x + GfxUtil.randomInRange(-template.ranges[0], template.ranges[0]);
            int dy = y + GfxUtil.randomInRange(-template.ranges[0], template.ranges[0]);
            // A coin flip decides whether the horizontal or the vertical axis is tried first. An
            // axis is used only when the gap is at least one step (velX or velY), so an actor
            // already within a step doesn't jitter.
            if (GfxUtil.randomInRange(0, 100) < 50) {
                if (Math.abs(dx - centerX) >= Math.abs(velX)) {
                    if (dx > centerX) {
                        setDirection((byte) 3);
                    } else {
                        setDirection((byte) 2);
                    }
                } else if (Math.abs(dy - centerY) >= Math.abs(velY)) {
                    if (dy > centerY) {
                        setDirection((byte) 1);
                    } else {
                        setDirection((byte) 0);
                    }
                }
            } else if (Math.abs(dy - centerY) >= Math.abs(velY)) {
                if (dy > centerY) {
                    setDirection((byte) 1);
                } else {
                    setDirection((byte) 0);
                }
            } else if (Math.abs(dx - centerX) >= Math.abs(velX)) {
                if (dx > centerX) {
                    setDirection((byte) 3);
                } else {
                    setDirection((byte) 2);
                }
            }
            // Always switches to walking; setAction does nothing when the actor is already
            // walking, so the walk keeps its frame.
            setAction((byte) 1);
        }
    }

    /**
     * Applies this frame's step. A step of at most 12 by 6 moves the actor directly when
     * moveByOwnOffset allows it, at half size while channel 2 runs (velX 9 becomes 4). Larger
     * steps go to GameCanvas.moveActor with those two limits.
     */
    void attackTarget() {
        if (disabled || effectTimers[1] > 0 || effectTimers[3] > 0) {
            return;
        }
        if (velX <= 12 && velY <= 6) {
            if (GameCanvas.instance.moveByOwnOffset(this)) {
                if (effectTimers[2] > 0) {
                    move(velX >> 1, velY >> 1);
                } else {
                    moveByVelocity();
                }
            }
        } else {
            GameCanvas.instance.moveActor(this, 12, 6);
        }
    }

    /**
     * Base is attackBase + 20 per level, varied by about 5 percent with integer division:
     * attackBase 100 at level 2 gives 140 with a spread of -7 to +7.
     */
    public int rollAttack() {
        int base = template.attackBase + level * 20;
        int variance = GfxUtil.randomInRange(-5 * base / 100, 5 * base / 100);
        return base + variance;
    }

    /**
     * Same 5 percent spread as rollAttack, around the template defence, with no level scaling.
     */
    public int rollDefense() {
        short base = template.defenseBase;
        int variance = GfxUtil.randomInRange(-5 * base / 100, 5 * base / 100);
        return base + variance;
    }

    /**
     * Square test around the sprite centre: both axis distances must be strictly less than
     * markRange.
     */
    public void markIfNear(int tx, int ty) {
        int cx = posX + (width >> 1);
        int cy = posY + (height >> 1);
        if (Math.abs(tx - cx) < template.markRange && Math.abs(ty - cy) < template.markRange) {
            marked = true;
        }
    }

    public void moveByVelocity() {
        posX += velX;
        posY += velY;
    }

    public void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    public void setDirection(byte newDir) {
        prevDirection = direction;
        direction = newDir;
    }

    /**
     * The defender must be alive and out of its stun grace period, this actor's frame must strike
     * (blocking) and the defender's frame must be hittable (hitEnabled).
     */
    boolean canHit(BattleActor actor) {
        if (actor.isDead()) {
            return false;
        }

        if (actor.stunTimer > 0) {
            return false;
        }

        if (blocking && actor.hitEnabled) {
            return true;
        }

        return false;
    }

    /**
     * True when any hit box of this frame, placed at this position, overlaps any block box of the
     * other actor's frame placed at its position. A frame without block boxes can't be hit.
     */
    public boolean hits(BattleActor actor) {
        if (canHit(actor)) {
            for (int i = 0; i < frame.hitBoxes.length; i++) {
                if (actor.frame.blockBoxes != null) {
                    for (int j = 0; j < actor.frame.blockBoxes.length; j++) {
                        if (GfxUtil.spritesOverlap(posX, posY, frame.hitBoxes[i], actor.posX, actor.posY, actor.frame.blockBoxes[j])) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Two separate draws: the first misses when it is above dodgeThreshold, the second when it is
     * below evadeThreshold. If the draws stay within 0 to 10000, dodge 10000 with evade 0 never
     * misses.
     */
    public boolean rollMiss() {
        return GfxUtil.randomInRange(0, 10000) > dodgeThreshold
                || GfxUtil.randomInRange(0, 10000) < evadeThreshold;
    }

    /**
     * hitThreshold out of 10000: at 1500, roughly 15 percent of hits are critical.
     */
    public boolean rollCriticalHit() {
        return GfxUtil.randomInRange(0, 10000) < hitThreshold;
    }

    /**
     * The same pattern serves each of the four roll methods: 0 always fails and 100 always
     * succeeds without a draw, and any other value is a percent chance.
     */
    public boolean rollStun() {
        if (stunChance == 0) {
            return false;
        } else if (stunChance == 100) {
            return true;
        } else {
            return GfxUtil.randomInRange(0, 100) < stunChance;
        }
    }

    public boolean rollSilence() {
        if (silenceRate == 0) {
            return false;
        } else if (silenceRate == 100) {
            return true;
        } else {
            return GfxUtil.randomInRange(0, 100) < silenceRate;
        }
    }

    public boolean rollPoison() {
        if (poisonChance == 0) {
            return false;
        } else if (poisonChance == 100) {
            return true;
        } else {
            return GfxUtil.randomInRange(0, 100) < poisonChance;
        }
    }

    public boolean rollSlow() {
        if (slowRate == 0) {
            return false;
        } else if (slowRate == 100) {
            return true;
        } else {
            return GfxUtil.randomInRange(0, 100) < slowRate;
        }
    }

    /**
     * Despite the name, this only lets the actor's active skill frame (action 5 and up) damage the
     * given hero when its hit boxes reach the hero's block boxes.
     */
    void onAttacked(Hero attacker) {
        if (actionType < 5) {
            return;
        }

        if (hits(attacker)) {
            dealDamage(attacker);
        }
    }

    /**
     * Damage comes from this actor's slotOffset. Only kinds 9 and 10 give the target a miss roll;
     * a miss puts mark 1 on the target and stuns it for 10 ticks instead.
     */
    public void dealDamage(BattleActor target) {
        int damage;
        int defense;
        if (kind != 9 && kind != 10 || !target.rollMiss()) {
            defense = 0;
            if (target.kind == 0) {
                defense = ((Hero) target).totalDefense;
            }
            // Defence is subtracted before the variance: slotOffset 50 and totalDefense 20 give
            // 30, varied by up to 3, never below 1 and multiplied by 1.5 on a critical (30 becomes
            // 45).
            damage = slotOffset - defense;
            damage += GfxUtil.randomInRange(-damage * 10 / 100, damage * 10 / 100);
            if (damage < 1) {
                damage = 1;
            }
            if (rollCriticalHit()) {
                target.critical = true;
                damage = damage * 3 / 2;
            } else {
                target.critical = false;
            }
            if (target.kind == 0) {
                // faceTarget turns the hero to face this actor before the hurt reaction.
                faceTarget(target);
                // A frozen hero goes through a separate branch and returns before the usual hurt
                // reaction.
                if (((Hero) target).isFrozen()) {
                    target.setMarkTimer(0);
                    setStunTime(10);
                    showDamage(damage);
                    resetAura();
                    return;
                }
                // The hurt action 2 plays only when the hero can act, but the grace timer, the
                // number and the aura are applied either way.
                if (((Hero) target).canAct()) {
                    target.setAction((byte) 2);
                }
                target.setStunTime(10);
                target.showDamage(damage);
                target.resetAura();
                ((Hero) target).idleCounter = 0;
                ((Hero) target).attack = target.baseValue
                        + ((Hero) target).tempBonus[2]
                        + ((Hero) target).buffBonus[2]
                        + ((Hero) target).itemBonus[2];
            } else {
                target.setAction((byte) 2);
                target.setStunTime(10);
                target.showDamage(damage);
                target.resetAura();
            }
            return;
        }
        target.setMarkTimer(1);
        target.stun();
    }

    /**
     * Tests one sampled frame of an attack sequence placed at (x, y). The frame index wraps with
     * modulo, so a 40-tick window loops a shorter sequence: tick 15 of a 12-frame sequence samples
     * frame 3.
     */
    boolean isHitting(BattleActor defender, Animation anim, int seqIndex, int frameIndex, int x, int y) {
        if (defender.stunTimer > 0 || defender.isDead()) {
            return false;
        }
        int actualFrame = frameIndex % anim.sequences[seqIndex].size;
        boolean usedFlag = anim.sequences[seqIndex].usedFlags[actualFrame];
        Frame attackFrame = anim.frames[anim.sequences[seqIndex].values[actualFrame]];
        if (usedFlag && defender.hitEnabled) {
            for (int i = 0; i < attackFrame.hitBoxes.length; i++) {
                if (defender.frame.blockBoxes != null) {
                    for (int j = 0; j < defender.frame.blockBoxes.length; j++) {
                        if (GfxUtil.spritesOverlap(x, y, attackFrame.hitBoxes[i], defender.posX, defender.posY, defender.frame.blockBoxes[j])) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Window-based hit on the hero. The passed damage is replaced by slotOffset minus the hero's
     * totalDefense and then goes through the same variance, floor and critical steps as
     * dealDamage.
     */
    void applyHit(Hero hero, int damage) {
        damage = slotOffset - hero.totalDefense;
        damage += GfxUtil.randomInRange(-damage * 10 / 100, damage * 10 / 100);
        if (damage < 1) {
            damage = 1;
        }
        if (rollCriticalHit()) {
            hero.critical = true;
            damage = damage * 3 / 2;
        } else {
            hero.critical = false;
        }
        if (hero.canAct()) {
            hero.setAction((byte) 2);
        }
        hero.showDamage(damage);
        hero.resetAura();
        hero.idleCounter = 0;
        hero.attack = hero.baseValue + hero.tempBonus[2] + hero.buffBonus[2] + hero.itemBonus[2];
        // The 10-tick grace timer is set last, and from then on isHitting rejects further window
        // hits on the hero until it runs out.
        hero.setStunTime(10);
    }

    /**
     * Queues a floating number and removes HP. For a hero it does nothing at all unless
     * GameCanvas.getMapState() is 0.
     */
    public void showDamage(int damage) {
        if (kind == 0 && GameCanvas.instance.getMapState() != 0) {
            return;
        }
        stateTimer = 0;
        hitEnabled = false;
        // Older entries move down before the new one is written, slot 1 to 2 first, so slot 0
        // doesn't overwrite slot 1 before slot 1 has been copied.
        if (damageTimers[1] > 0) {
            damageTimers[2] = damageTimers[1];
            damageValues[2] = damageValues[1];
            damageIsCrit[2] = damageIsCrit[1];
        }
        if (damageTimers[0] > 0) {
            damageTimers[1] = damageTimers[0];
            damageValues[1] = damageValues[0];
            damageIsCrit[1] = damageIsCrit[0];
        }
        damageTimers[0] = 10;
        damageValues[0] = damage;
        damageIsCrit[0] = critical;
        spriteHeight = frame.bounds.y;
        if (!isDead()) {
            // HP drops only while damage is below it. Damage equal to HP (30 against 30) takes the
            // else branch and kills.
            if (hp > damage) {
                hp -= damage;
                // Kind 10 actors with a message show it and reset the hero's buffs whenever a hit
                // leaves them at a third of max HP or less.
                if (hp <= maxHp / 3 && kind == 10 && message != null) {
                    ((Hero) GameCanvas.instance.player).resetBuffs();
                    GameCanvas.instance.showMessage(message, false);
                }
            } else {
                hp = 0;
                // A dying hero plays action 4, while any other actor hands itself to
                // GameCanvas.beginEncounter.
                if (kind == 0) {
                    setAction((byte) 4);
                } else {
                    GameCanvas.instance.beginEncounter(this);
                }
            }
        }
    }

    boolean isDead() {
        if (hp <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Index must be 0 or 1 to match the two mark slots; either mark is shown for 10 ticks.
     */
    public void setMarkTimer(int kind) {
        markTimers[kind] = 10;
    }

    public void stun() {
        stunTimer = 10;
    }

    public void setStunTime(int duration) {
        stunTimer = duration;
    }

    /**
     * Restarts channel 0 for type * cellGap ticks. It applies value through showDamage once per
     * cellGap ticks: type 3 with cellGap 20 fires at ticks 20, 40 and 60.
     */
    public void startBuff(int type, short value) {
        if (isDead()) {
            return;
        }
        effectTimers[0] = 0;
        effectDurations[0] = type * GameCanvas.cellGap;
        effectParams[0] = value;
    }

    /**
     * Channel 1 carries amount 0, so each period queues a zero entry, which render skips. While it
     * runs, tickWander and attackTarget do nothing, and its expiry starts the special overlay.
     */
    public void startSlow(int intensity) {
        if (isDead()) {
            return;
        }
        effectTimers[1] = 0;
        effectDurations[1] = intensity * GameCanvas.cellGap;
        effectParams[1] = 0;
    }

    /**
     * Channel 2 applies value every period and halves the step taken in attackTarget while it
     * runs.
     */
    public void startDebuff(int param, short value) {
        if (isDead()) {
            return;
        }
        effectTimers[2] = 0;
        effectDurations[2] = param * GameCanvas.cellGap;
        effectParams[2] = value;
    }

    /**
     * Channel 3 carries amount 0. While it runs it blocks tryHitTarget, tickWander and
     * attackTarget.
     */
    public void startPoison(int intensity) {
        if (isDead()) {
            return;
        }
        effectTimers[3] = 0;
        effectDurations[3] = intensity * GameCanvas.cellGap;
        effectParams[3] = 0;
    }

    /**
     * Channel 4 lasts one tick less than debuffAnim sequence 4 when the actor is alive. The
     * intensity is also stored and added to HP through addHp, clamped to 0..maxHp, whether or not
     * the actor is alive.
     */
    public void knockBack(int intensity) {
        if (!isDead()) {
            effectTimers[4] = 0;
            effectDurations[4] = GameCanvas.debuffAnim.sequences[4].size - 1;
        }
        knockbackType = (byte) intensity;
        addHp(intensity);
        flashTimer = 10;
    }

    /**
     * Restarts the attackAnim sequence 0 overlay from frame 0 for one tick less than that
     * sequence's length.
     */
    public void resetAura() {
        if (critical) {
            auraDuration = GameCanvas.attackAnim.sequences[0].size - 1;
        } else {
            auraDuration = GameCanvas.attackAnim.sequences[0].size - 1;
        }
        auraFrame = 0;
    }

    /**
     * Runs at the end of the death action: returns the actor home with HP 0 and inBattle set, and
     * HP stays 0 until restoreHp is called.
     */
    public void respawn() {
        hp = 0;
        inBattle = true;
        disabled = false;
        posX = homeX;
        posY = homeY;
        clearState();
        resetState();
    }

    public void restoreHp() {
        hp = maxHp;
        inBattle = false;
    }

    /**
     * Zeroes every timer, window, mark and status channel, then returns to idle through
     * resetState. chargeTime and cooldownB are not part of this reset.
     */
    public void clearState() {
        for (int i = 0; i < damageTimers.length; i++) {
            damageTimers[i] = 0;
        }
        for (int i = 0; i < markTimers.length; i++) {
            markTimers[i] = 0;
        }
        for (int i = 0; i < effectDurations.length; i++) {
            effectDurations[i] = 0;
            effectTimers[i] = 0;
            effectParams[i] = 0;
        }
        stateTimer = 0;
        auraDuration = 0;
        stunTimer = 0;
        specialTimer = 0;
        specialDuration = 0;
        windowTick = 0;
        attackWindow = 0;
        skillWindow = 0;
        marked = false;
        resetState();
    }

    /**
     * While moveState is 2 only the effect frame counter advances. Otherwise updateFrame runs
     * before updateTimers, so a window opened by a frame trigger starts counting in the same tick.
     */
    public void update() {
        if (moveState == 2) {
            if (effectDuration > 0) {
                if (++effectFrame >= effectDuration) {
                    effectDuration = 0;
                    effectFrame = 0;
                }
            }
            return;
        }
        updateFrame();
        updateTimers();
        for (int i = 0; i < damageTimers.length; i++) {
            if (damageTimers[i] > 0) {
                damageTimers[i]--;
            }
        }
        if (!isDead()) {
            if (kind == 10) {
                // Regenerates 10 HP on the tick after stateTimer reaches 80, that is once every 81
                // ticks without a hit.
                if (stateTimer < 80) {
                    stateTimer++;
                } else if (hp > 0) {
                    stateTimer = 0;
                    addHp(10);
                }
            }
            // Cooldowns run only while idle or walking, and never for kind 11. A cooldown of 30
            // ticks makes the skill ready on the 31st counted tick.
            if (kind != 11 && moveState == 0) {
                for (int i = 0; i < template.skillCooldowns.length; i++) {
                    if (!skillReady[i]) {
                        if (skillCooldown[i] < template.skillCooldowns[i]) {
                            skillCooldown[i]++;
                        } else {
                            skillReady[i] = true;
                        }
                    }
                }
            }
            // statusTimer is used up in steps of GameCanvas.cellSize each tick, and the icon is
            // removed once less than one step is left.
            if (statusIcon >= 0) {
                if (statusTimer < GameCanvas.cellSize) {
                    statusIcon = -1;
                    statusTimer = 0;
                } else {
                    statusTimer -= GameCanvas.cellSize;
                }
            }
            for (int i = 0; i < effectDurations.length; i++) {
                if (effectDurations[i] > 0) {
                    effectTimers[i]++;
                    // The channel applies effectParams[i] each time its timer reaches a multiple
                    // of cellGap. If that kills the actor, the rest of the tick (stun, marks,
                    // aura) is skipped.
                    if (effectTimers[i] % GameCanvas.cellGap == 0) {
                        showDamage(effectParams[i]);
                        if (isDead()) {
                            return;
                        }
                    }
                    if (effectTimers[i] >= effectDurations[i]) {
                        effectTimers[i] = 0;
                        effectDurations[i] = 0;
                        // Only channel 1 leaves a follow-up: the special overlay lasting the
                        // length of debuffAnim sequence 5.
                        if (i == 1) {
                            hasSpecial = true;
                            specialDuration = GameCanvas.debuffAnim.sequences[5].size;
                        }
                    }
                }
            }
            if (stunTimer > 0) {
                stunTimer--;
            }
            if (specialDuration > 0) {
                if (++specialTimer >= specialDuration) {
                    specialTimer = 0;
                    specialDuration = 0;
                    hasSpecial = false;
                }
            }
            for (int i = 0; i < markTimers.length; i++) {
                if (markTimers[i] > 0) {
                    markTimers[i]--;
                }
            }
        }
        if (auraDuration > 0) {
            if (++auraFrame >= auraDuration) {
                auraDuration = 0;
                auraFrame = 0;
            }
        }
    }

    /**
     * Draws in layers at screen position = world position - camera + offset: sprite, status icon,
     * HP bar, status channels, special overlay, marks, aura, then damage numbers.
     */
    public void render(final Graphics g, final int cameraX, final int cameraY, final int offsetX, final int offsetY) {
        if (animation == null) {
            return;
        }
        final int absPosX = posX - cameraX + offsetX;
        final int absPosY = posY - cameraY + offsetY;
        try {
            animation.draw(g, frame, absPosX, absPosY);
        } catch (Exception e0) {
            System.out.println("ID=" + sortId);
        }
        if (statusIcon >= 0) {
            int iconX = absPosX;
            // The icon sits above the frame's top edge (bounds.y), two icon heights higher.
            final int iconY = absPosY + frame.bounds.y - (GameCanvas.globalSprite.height << 1);
            GameCanvas.globalSprite.draw(g, statusIcon, GfxUtil.frameCounter, iconX, iconY);
        }
        // The 21 by 5 HP bar is shown only for kind 9 actors during the hurt action 2. Fill width
        // is 19 * hp / maxHp: 50 of 100 HP fills 9 px.
        if (kind == 9 && actionType == 2) {
            final int hpBarX = absPosX + (width - 20) / 2;
            final int hpBarY = absPosY + frame.bounds.y - 8;
            g.setClip(hpBarX, hpBarY, 21, 5);
            g.setColor(4013368);
            g.fillRect(hpBarX + 1, hpBarY + 1, 21 - 2, 5 - 2);
            g.setColor(16776960);
            g.fillRect(hpBarX + 1, hpBarY + 1, (21 - 2) * hp / maxHp, 5 - 2);
            g.setColor(15976556);
            g.drawLine(hpBarX + 1, hpBarY + 1, hpBarX + (21 - 2) * hp / maxHp, hpBarY + 1);
            g.drawLine(hpBarX + 1, hpBarY + 5 - 2, hpBarX + (21 - 2) * hp / maxHp, hpBarY + 5 - 2);
            g.setColor(15960172);
            g.drawLine(hpBarX + 1, hpBarY, hpBarX + 20 - 1, hpBarY);
            g.drawLine(hpBarX + 1, hpBarY + 4, hpBarX + 20 - 1, hpBarY + 4);
            g.drawLine(hpBarX, hpBarY + 1, hpBarX, hpBarY + 5 - 2);
            g.drawLine(hpBarX + 20, hpBarY + 1, hpBarX + 20, hpBarY + 5 - 2);
        }
        // A channel is drawn only after its first tick, when its timer is above 0; channel 1 is
        // drawn at the feet and the others a third of the frame height higher.
        for (int i = 0; i < effectTimers.length; ++i) {
            if (effectTimers[i] > 0) {
                int effectOffsetY;
                if (i != 1) {
                    effectOffsetY = absPosY - frame.bounds.height / 3;
                } else {
                    effectOffsetY = absPosY;
                }
                int effectOffsetX = absPosX + (width - 12 >> 1);
                GameCanvas.debuffAnim.draw(g, i, GfxUtil.tickCount, effectOffsetX, effectOffsetY);
            }
        }
        if (hasSpecial) {
            GameCanvas.debuffAnim.draw(g, 5, specialTimer, absPosX, absPosY);
        }
        for (int i = 0; i < 2; ++i) {
            if (markTimers[i] > 0) {
                // sharedImageA holds two icons side by side, one per mark index, each half the
                // image width. Adding markTimers to y moves the icon up as it counts down.
                int markX = absPosX + (width >> 1) - (GameCanvas.sharedImageA.getWidth() >> 2);
                int markY = absPosY - frame.bounds.height - GameCanvas.sharedImageA.getHeight() - 10 + markTimers[i];
                GfxUtil.drawTiledFrame(g, GameCanvas.sharedImageA, i, GameCanvas.sharedImageA.getWidth() >> 1, GameCanvas.sharedImageA.getHeight(), 0, markX, markY);
            }
        }
        if (auraDuration > 0) {
            GameCanvas.attackAnim.draw(g, 0, auraFrame, absPosX, absPosY);
        }
        // Oldest entries are drawn first so the newest number lands on top. Each rises 5 px per
        // tick: 0 px at timer 10, 45 px at timer 1.
        for (int i = damageTimers.length - 1; i >= 0; --i) {
            if (damageTimers[i] > 0 && damageValues[i] > 0) {
                // Each digit sheet is split into 10 equal cells. Critical hits use the second
                // sheet, and the centring width counts one extra character ahead of the digits.
                int digitWidth = GameCanvas.shanghaiImage.getWidth() / 10;
                Image digitImage = GameCanvas.shanghaiImage;
                if (damageIsCrit[i]) {
                    digitWidth = GameCanvas.baojiImage.getWidth() / 10;
                    digitImage = GameCanvas.baojiImage;
                }
                String damageStr = "/" + damageValues[i];
                int damageX = absPosX + (width - digitWidth * damageStr.length()) / 2;
                int damageY = absPosY + spriteHeight - (10 - damageTimers[i]) * 5;
                GameCanvas.drawNumber(g, digitImage, damageValues[i], damageX, damageY, 6, 0, 0);
            }
        }
    }

    /**
     * Tests the given rectangle first against the frame's drawn bounds and then against the
     * entity's own box; either overlap counts.
     */
    public boolean overlaps(final int x, final int y, final int width, final int height) {
        if (animation == null) {
            return false;
        }
        boolean overlaps = GfxUtil.rectsOverlap(posX + frame.bounds.x,
                posY + frame.bounds.y, frame.bounds.width, frame.bounds.height, x, y, width, height);
        if (overlaps) {
            return overlaps;
        }
        return GfxUtil.rectsOverlap(posX, posY, this.width, this.height, x, y, width, height);
    }

    /**
     * Compares centre distances with the sum of the half sizes plus 15 px on x and 10 px on y: two
     * actors 20 px wide collide when their centres are closer than 35 px on x.
     */
    public boolean collidesWith(final Entity other) {
        int x0 = posX + (width >> 1);
        int y0 = posY + (height >> 1);
        int x1 = other.posX + (other.width >> 1);
        int y1 = other.posY + (other.height >> 1);
        int deltaX = Math.abs(x1 - x0);
        int deltaY = Math.abs(y1 - y0);
        return deltaX < 15 + (width >> 1) + (other.width >> 1)
                && deltaY < 10 + (height >> 1) + (other.height >> 1);
    }

    /**
     * Turns the other actor, not this one, toward this actor along the larger axis. When both axis
     * distances are equal, its facing is left unchanged.
     */
    public void faceTarget(final BattleActor actor) {
        if (Math.abs(actor.posX - posX) > Math.abs(actor.posY - posY)) {
            if (actor.posX > posX) {
                actor.setDirection((byte) 2);
            } else {
                actor.setDirection((byte) 3);
            }
        } else if (Math.abs(actor.posX - posX) < Math.abs(actor.posY - posY)) {
            if (actor.posY > posY) {
                actor.setDirection((byte) 0);
            } else {
                actor.setDirection((byte) 1);
            }
        }
    }

    /**
     * Adds a signed amount and clamps HP to the range 0..maxHp.
     */
    public void addHp(final int value) {
        hp += value;
        if (hp > maxHp) {
            hp = maxHp;
        } else if (hp < 0) {
            hp = 0;
        }
    }

    /**
     * Creates an Effect at (x, y) and registers it with GameCanvas. A hero source uses its
     * selected skill's spec or its attack value; any other source uses slotOffset and
     * template.attackRanges[slot], so slot must index that array.
     */
    public void spawnEffect(BattleActor source, Animation anim, int sequenceId, int x, int y, byte startLayer,
                            byte endLayer, boolean attached, boolean useSkillStats, boolean tracking) {
        Effect effect = new Effect(source, x, y, startLayer, endLayer, anim, sequenceId);
        int heroSkillId = 0;
        if (source instanceof Hero) {
            Hero hero = (Hero) source;
            if (useSkillStats) {
                effect.initFromSpec(heroSkillId, Hero.skills[hero.selectedSlot].effectType,
                        Hero.skills[hero.selectedSlot].params);
            } else {
                effect.initFromOwner(hero.attack, (byte) 0);
            }
        } else {
            effect.initFromOwner(slotOffset, template.attackRanges[slot]);
        }
        // The attached and tracking arguments are passed on as the effect's flipped and hidden
        // flags.
        effect.setFlipped(attached);
        effect.setHidden(tracking);
        GameCanvas.instance.addObject(effect);
    }
}
