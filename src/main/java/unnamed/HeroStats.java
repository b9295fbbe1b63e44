package unnamed;

/**
 * The hero's attributes that event scripts change, by number: 0 level, 1 experience,
 * 2 strength, 3 agility, 4 intellect. Other numbers change nothing.
 */
final class HeroStats {
	private Hero hero;

	HeroStats(Hero hero) {
		this.hero = hero;
	}

	/**
	 * The sum is stored through set, so it takes the same narrowing to short; an unknown id reads
	 * 0 and then stores nothing.
	 */
	void modify(int id, int amount) {
		set(id, get(id) + amount);
	}

	void set(int id, int value) {
		switch (id) {
		// Casting to short keeps the low 16 bits, so 40000 is stored as -25536.
		case 0: hero.level = (short) value; break;
		case 1: hero.tier = (short) value; break;
		case 2: hero.strength = (short) value; break;
		case 3: hero.agility = (short) value; break;
		case 4: hero.intellect = (short) value; break;
		}
	}

	private int get(int id) {
		switch (id) {
		case 0: return hero.level;
		case 1: return hero.tier;
		case 2: return hero.strength;
		case 3: return hero.agility;
		case 4: return hero.intellect;
		}
		return 0;
	}
}
