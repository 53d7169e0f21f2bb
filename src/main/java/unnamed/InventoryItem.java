/*
 * Item built from an EffectType. The constructor copies one special effect into its own fields,
 * records which one in effectType, and builds a description. getColoredLabel wraps the name in a
 * color tag chosen by effectType, and buildDescription appends bonuses and effect text to the
 * source's base description.
 */
package unnamed;

public class InventoryItem {
	EffectType source;
	byte effectType;
	public short fireChance;
	public short fireDuration;
	public short fireDamage;
	public short iceChance;
	public short iceDuration;
	public short poisonChance;
	public short poisonDuration;
	public short poisonDamage;
	public short drainPercent;
	public short stunChance;
	public short stunDuration;
	public String description;
	String[][] labelPairs;

	public InventoryItem(EffectType source) {
		// Six attack/defense label pairs, one plain and then five elemental; only pair 0 is used
		// here.
		labelPairs = new String[][] { { "攻击", "防御" }, { "火系攻击", "火系防御" },
				{ "冰系攻击", "冰系防御" }, { "毒系攻击", "毒系防御" }, { "雷系攻击", "雷系防御" },
				{ "暗系攻击", "暗系防御" } };
		this.source = source;
		// Only the first positive chance is kept, in the order fire, ice, poison, stun, drain, so
		// an item with both fire and ice carries only fire. An effectType of 0 means the item has
		// no effect.
		if (source.fireChance > 0) {
			effectType = 1;
			fireChance = source.fireChance;
			fireDuration = source.fireDuration;
			fireDamage = source.fireDamage;
		} else if (source.iceChance > 0) {
			effectType = 2;
			iceChance = source.iceChance;
			iceDuration = source.iceDuration;
		} else if (source.poisonChance > 0) {
			effectType = 3;
			poisonChance = source.poisonChance;
			poisonDuration = source.poisonDuration;
			poisonDamage = source.poisonDamage;
		} else if (source.stunChance > 0) {
			effectType = 4;
			stunChance = source.stunChance;
			stunDuration = source.stunDuration;
		} else if (source.drainPercent > 0) {
			effectType = 5;
			drainPercent = source.drainPercent;
		} else {
			effectType = 0;
		}
		buildDescription();
	}

	public String getColoredLabel() {
		String label = source.name;
		switch (effectType) {
		case 1:
			// Types 1 to 5 use colorCodes at the same index, and type 3 differs only in the second
			// tag value. Type 0 returns the bare name.
			label = " <c=" + GameCanvas.colorCodes[1] + ",-1,1>" + label
					+ "</c>";
			break;
		case 2:
			label = " <c=" + GameCanvas.colorCodes[2] + ",-1,1>" + label
					+ "</c>";
			break;
		case 3:
			label = " <c=" + GameCanvas.colorCodes[3] + ",0,1>" + label
					+ "</c>";
			break;
		case 4:
			label = " <c=" + GameCanvas.colorCodes[4] + ",-1,1>" + label
					+ "</c>";
			break;
		case 5:
			label = " <c=" + GameCanvas.colorCodes[5] + ",-1,1>" + label
					+ "</c>";
			break;
		}
		return label;
	}

	public void buildDescription() {
		// Bonuses are added only when positive. The attack and defense numbers follow their labels
		// with no comma in front.
		StringBuffer desc = new StringBuffer(source.description);
		if (source.attackBonus > 0) {
			desc.append(labelPairs[0][0] + source.attackBonus);
		}
		if (source.defenseBonus > 0) {
			desc.append(labelPairs[0][1] + source.defenseBonus);
		}
		if (source.hpBonus > 0) {
			desc.append(",生命+" + source.hpBonus);
		}
		if (source.mpBonus > 0) {
			desc.append(",魔法+" + source.mpBonus);
		}
		// Adds one effect sentence: fireChance 10, fireDamage 5 and fireDuration 3 read as a 10
		// percent chance of 5 damage per second for 3 seconds.
		if (fireChance > 0) {
			desc.append("," + fireChance + "%的几率灼烧敌人,"
					+ "使敌人受到每秒" + fireDamage + "点的伤害,"
					+ "持续" + fireDuration + "秒");
		} else if (iceChance > 0) {
			desc.append("," + iceChance + "%的几率冰冻敌人,持续"
					+ iceDuration + "秒");
		} else if (poisonChance > 0) {
			desc.append("," + poisonChance + "%的几率发动毒性攻击,"
					+ "使敌人减速并受到每秒" +  poisonDamage + "点的伤害,"
					+ "持续"+ poisonDuration + "秒");
		} else if (source.stunChance > 0) {
			desc.append("," + stunChance + "%的几率致昏敌人，持续"
					+ stunDuration + "秒");
		} else if (drainPercent > 0) {
			desc.append(",每次攻击将" + drainPercent + "%的伤害转化为体力");
		}
		if (source.vitalityBonus > 0) {
			desc.append(",体力+" + source.vitalityBonus);
		}
		if (source.strengthBonus > 0) {
			desc.append(",力量+" + source.strengthBonus);
		}
		if (source.wisdomBonus > 0) {
			desc.append(",智慧+" + source.wisdomBonus);
		}
		if (source.agilityBonus > 0) {
			desc.append(",敏捷+" + source.agilityBonus);
		}
		if (source.critBonus > 0) {
			desc.append(",暴击率+" + source.critBonus);
		}
		if (source.hitBonus > 0) {
			desc.append(",命中率+" + source.hitBonus);
		}
		if (source.dodgeBonus > 0) {
			desc.append(",回避率+" + source.dodgeBonus);
		}
		description = desc.toString();
	}
}
