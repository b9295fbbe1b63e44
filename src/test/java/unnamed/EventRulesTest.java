/*
 * Builds event actions and conditions byte by byte with Bytes and runs them against one start
 * scene and its hero, made once for the whole class. An action record begins with its code byte
 * and a condition with its kind byte; nested action lists are written as a short count followed by
 * that many records. Because the scene is shared, a test that relies on a flag, a variable or the
 * gold first sets it, and what one test leaves behind can be seen by the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import core.Engine;
import core.Game;
import core.GameScreen;

/**
 * Event actions and conditions read from their bytes and run on the start scene, as GameScreen
 * builds it for a new game.
 */
public class EventRulesTest {
	/**
	 * Shared by every test here; JUnit gives no fixed order, so tests reset the flags and gold
	 * they check.
	 */
	private static GameScene scene;
	private static Hero hero;

	@BeforeClass
	public static void buildTheStartScene() throws Exception {
		Game.start();
		// GameScreen's constructor builds the scene as for a new game; its player is the hero that
		// the actions change.
		scene = new GameScreen(Engine.instance, Engine.graphics).scene;
		hero = scene.player;
	}

	private static void run(Bytes action) {
		// Every action and condition gets scene.objects[0] as its object argument.
		action.action().run(scene, scene.objects[0]);
	}

	private static boolean holds(Bytes condition) {
		return condition.condition().apply(scene, scene.objects[0]);
	}

	private static Bytes flag(int index, boolean value) throws Exception {
		// Code 2, then a byte of 0 for scene flags, the flag index and its new value; isFlag reads
		// the same index with kind 0.
		return new Bytes().b(2, 0).s(index).z(value);
	}

	private static Bytes isFlag(int index) throws Exception {
		return new Bytes().b(0, 0).s(index);
	}

	private static Bytes variable(int index, int op, int source, int operand) throws Exception {
		// Code 3, the variable index, the operator, the operand source, then the operand; with
		// source 1 the operand is another variable's index.
		return new Bytes().b(3).s(index).b(op, source).s(operand);
	}

	private static Bytes isVariable(int index, int op, int value) throws Exception {
		return new Bytes().b(1).s(index).b(op).s(value);
	}

	@Test
	public void everyActionCodeReadsItsBodyAndNoMore() throws Exception {
		Bytes none = new Bytes().s(0);
		// The bytes before the first action end with 26, the number of actions that follow: codes
		// 0 to 15 and 50 to 59, each with a minimal body, where s(0) is an empty nested list.
		Bytes page = new Bytes().b(0, 0).s(-1).b(0).s(26)
				.b(0).s(2, 100, 200)
				.b(1).b(1).u("a")
				.add(flag(0, true))
				.add(variable(0, 0, 0, 5))
				.b(4).b(0).s(0).b(0).s(0).s(1).add(flag(1, true)).add(none)
				.b(5).b(0)
				.b(6).s(10)
				.b(7).s(-2).b(0)
				.b(8).s(-1, 200).b(1)
				.b(9).s(1).s(0, 1)
				.b(10).s(1)
				.b(11).b(0, 0).i(3)
				.b(12).i(1400001, 1)
				.b(13).u("a.mid")
				.b(14).u("b.mid")
				.b(15).i(100)
				.b(50).z(false).i(-1).z(true).i(0).z(false)
				.b(51).i(1100001)
				.b(52).i(1100002).s(1).add(none).add(none)
				.b(53).u("shop").b(0).b(1).i(1100001).b(0)
				.b(54).z(true, true, true, false)
				.b(55).b(3).i(0).b(0).i(0).add(none).add(none)
				.b(56).i(2).b(0).z(true).b(1).s(0)
				.b(57).b(0).z(true).i(1).s(0)
				.b(58).b(0).i(1301001).b(0, 0).i(1).z(false)
				.b(59).i(1100001).b(0).z(true).b(1).s(0)
				.b(127);
		// One stream is kept so that the byte after the page can be read once EventPage has taken
		// its share.
		java.io.DataInputStream in = page.in();
		Behavior[] actions = new EventPage(in).actions;
		Class[] expected = {SceneChange.class, DialogueAction.class, FlagCommand.class, VariableOpCommand.class,
				ConditionAction.class, FadeAction.class, DelayEvent.class, CameraAction.class,
				ActorLookAction.class, ActorSequenceCommand.class, CommonEventAction.class, CounterAction.class,
				KillCounterAction.class, MusicEvent.class, BackgroundMusicAction.class, VibrateAction.class, ClearAction.class,
				ItemAction.class, BranchAction.class, ShopAction.class, OptionsAction.class,
				ConditionalAction.class, TargetActionCommand.class, SetStatAction.class, ModifyStatAction.class,
				SkillEffect.class};
		for (int i = 0; i < expected.length; i++) {
			assertSame("action " + i, expected[i], actions[i].getClass());
		}
		// Every body read exactly its own bytes: the marker after the page is next.
		assertEquals(127, in.readByte());
	}

	@Test
	public void flagsAndVariablesDecideTheConditions() throws Exception {
		// Flag 3 starts off; only this test sets it.
		assertFalse(holds(isFlag(3)));
		run(flag(3, true));
		assertTrue(holds(isFlag(3)));

		run(variable(1, 0, 0, 7));
		// With variable 1 at 7, comparison codes 0, 1 and 2 must give true against 6, false
		// against 7 and true against 7.
		assertTrue(holds(isVariable(1, 0, 6)));
		assertFalse(holds(isVariable(1, 1, 7)));
		assertTrue(holds(isVariable(1, 2, 7)));

		// Variable 2 becomes 3, so adding it to variable 1 gives 7 + 3 = 10.
		run(variable(2, 0, 0, 3));
		run(variable(1, 1, 1, 2)); // + variable 2
		assertEquals(10, scene.values[1]);
		// Operators 2, 3 and 4 with 4, 2 and 5 must take 10 down to 2, and operator 5 with 2 then
		// leaves 0.
		run(variable(1, 2, 0, 4));
		run(variable(1, 3, 0, 2));
		run(variable(1, 4, 0, 5));
		assertEquals(2, scene.values[1]);
		run(variable(1, 5, 0, 2));
		assertEquals(0, scene.values[1]);
		run(new Bytes().b(3).s(1).b(0, 2).s(5, 8)); // random from 5 up to 8
		// The upper bound 8 is never reached.
		assertTrue(scene.values[1] >= 5 && scene.values[1] < 8);
		// Variable 1 goes back to 0, so the compound checks start with one part false.
		run(variable(1, 0, 0, 0));

		Bytes three = isFlag(3);
		Bytes seven = isVariable(1, 2, 7);
		// Kind 3 combines the next two conditions; with flag 3 on but variable 1 at 0, mode 0
		// fails and mode 1 holds, and once the variable is 7 mode 0 holds too.
		assertFalse(holds(new Bytes().b(3, 0, 2).add(three).add(seven)));
		assertTrue(holds(new Bytes().b(3, 1, 2).add(three).add(seven)));
		run(variable(1, 0, 0, 7));
		assertTrue(holds(new Bytes().b(3, 0, 2).add(three).add(seven)));
	}

	@Test
	public void conditionActionRunsOneBranch() throws Exception {
		Bytes yes = flag(5, true);
		Bytes no = flag(6, true);
		// variable 4 (0) == 0: the first branch.
		run(new Bytes().b(4).b(2).s(4).b(2).s(0).s(1).add(yes).s(1).add(no));
		assertTrue(scene.flags[5]);
		assertFalse(scene.flags[6]);
		// flag 7 is off: the second branch.
		run(new Bytes().b(4).b(0).s(7).b(0).s(0).s(0).s(1).add(no));
		assertTrue(scene.flags[6]);
	}

	@Test
	public void permanentSwitchesLiveInTheOtherStore() throws Exception {
		// A second byte of 1 makes the same flag records address the switches kept in the "other"
		// record store.
		assertFalse(holds(new Bytes().b(0, 1).s(2)));
		run(new Bytes().b(2, 1).s(2).z(true));
		assertTrue(holds(new Bytes().b(0, 1).s(2)));
		RecordStore store = RecordStore.openRecordStore("other", false);
		// Switch 2 is stored as byte 2 of record 1.
		assertEquals(1, store.getRecord(1)[2]);
		store.closeRecordStore();
		// The condition action reads them too.
		scene.flags[4] = false;
		// Kind 1 in the condition action tests that permanent switch, which is on, so the first
		// branch sets flag 4.
		run(new Bytes().b(4).b(1).s(2).b(0).s(0).s(1).add(flag(4, true)).s(0));
		assertTrue(scene.flags[4]);
	}

	@Test
	public void itemsAndGold() throws Exception {
		// Code 59 with mode 0 gives the count byte of the item; mode 1 takes and mode 2 sets, as
		// in the next runs.
		Bytes give = new Bytes().b(59).i(1100001).b(0).z(true).b(3).s(0);
		run(give);
		assertTrue(hero.equipment.hasAtLeast(1100001, 3));
		run(new Bytes().b(59).i(1100001).b(1).z(true).b(2).s(0)); // take 2
		assertTrue(hero.equipment.hasAtLeast(1100001, 1));
		assertFalse(hero.equipment.hasAtLeast(1100001, 2));
		run(new Bytes().b(59).i(1100001).b(2).z(true).b(5).s(0)); // set to 5
		assertTrue(hero.equipment.hasAtLeast(1100001, 5));
		assertFalse(hero.equipment.hasAtLeast(1100001, 6));

		hero.equipment.counter = 0;
		run(new Bytes().b(57).b(0).z(true).i(30).s(0));
		assertEquals(30, hero.equipment.counter);
		// Taking 50 from 30 leaves 0, not -20.
		run(new Bytes().b(57).b(1).z(true).i(50).s(0));
		assertEquals(0, hero.equipment.counter);

		// Conditional action: five potions (kind 0) and gold (kind 3).
		scene.flags[7] = false;
		// Five potions are held, so the kind-0 check passes and the first list sets flag 7.
		run(new Bytes().b(55).b(0).i(1100001).b(0).i(5).s(1).add(flag(7, true)).s(0));
		assertTrue(scene.flags[7]);
		// Gold is 0, so asking for 1 fails and the second list clears flag 7.
		run(new Bytes().b(55).b(3).i(0).b(0).i(1).s(0).s(1).add(flag(7, false)));
		assertFalse(scene.flags[7]);
	}

	@Test
	public void statsAndHealing() throws Exception {
		int strength = hero.strength;
		// Mode 0 adds 5 to stat 2, which the asserts tie to strength; mode 1 sets it to 9.
		run(new Bytes().b(56).i(2).b(0).z(true).b(5).s(0));
		assertEquals(strength + 5, hero.strength);
		run(new Bytes().b(56).i(2).b(1).z(true).b(9).s(0));
		assertEquals(9, hero.strength);

		hero.addHp(-50);
		int hp = hero.hp;
		run(new Bytes().b(58).b(0).i(1301001).b(0, 0).i(20).z(false));
		assertEquals(hp + 20, hero.hp);
		// In percent mode the amount is a share of the maximum.
		hero.addHp(-hero.hp + 1);
		run(new Bytes().b(58).b(0).i(1301001).b(0, 1).i(10).z(false));
		// Percent mode with 10 adds a tenth of the maximum by integer division: a maximum of 95
		// would give 1 + 9 = 10.
		assertEquals(1 + hero.getMaxHp() / 10, hero.hp);
		hero.addMp(-hero.mp);
		run(new Bytes().b(58).b(0).i(1301001).b(1, 1).i(10).z(false));
		assertEquals(hero.getMaxMp() / 10, hero.mp);
	}

	@Test
	public void commonEventsCameraActorsAndWaits() throws Exception {
		int gold = hero.equipment.counter;
		run(new Bytes().b(10).s(1));
		// Common event 1 pays 1 gold and sets flag 1.
		assertEquals(gold + 1, hero.equipment.counter);
		assertTrue(scene.flags[1]);

		run(new Bytes().b(7).s(3).b(0));
		// Camera code 7 with 3 focuses object 3; -2 brings back the start focus.
		assertSame(scene.objects[3], scene.focus);
		run(new Bytes().b(7).s(-2).b(1)); // back to the hero, waiting until the camera is there
		assertSame(scene.startFocus, scene.focus);

		run(new Bytes().b(8).s(-2, -1).b(1));
		// Code 8 with -2 and -1 clears isVisible, and -2 with 0 sets it again.
		assertFalse(scene.isVisible);
		run(new Bytes().b(8).s(-2, 0).b(1));
		assertTrue(scene.isVisible);

		// The villager's second page walks it right; the route runs until the page's wait is over.
		int left = scene.objects[0].left;
		run(new Bytes().b(9).s(1).s(0, 1));
		assertEquals(1, scene.objects[0].activeIndex);
		assertTrue(scene.objects[0].left > left);

		long start = System.currentTimeMillis();
		// run blocks for the delay, so at least 50 ms pass before it returns.
		run(new Bytes().b(6).s(50));
		assertTrue(System.currentTimeMillis() - start >= 50);
	}

	@Test
	public void musicOptionsCountersAndMonsters() throws Exception {
		run(new Bytes().b(14).u("town.mid"));
		assertEquals("town.mid", scene.musicName);

		run(new Bytes().b(54).z(false, false, false, false));
		// Code 54's four booleans switch music, the overlay and the HUD; the fourth stays false in
		// both runs.
		assertFalse(Engine.musicOn);
		assertFalse(GameScreen.showOverlay);
		assertFalse(GameScreen.hudVisible);
		run(new Bytes().b(54).z(true, true, true, false));
		assertTrue(GameScreen.showOverlay && GameScreen.hudVisible);

		// A registered kill counter counts that monster's deaths in a variable.
		run(new Bytes().b(12).i(1400001, 3));
		// notifyKill with the registered monster id adds 1 to variable 3.
		scene.notifyKill(1400001);
		assertEquals(1, scene.values[3]);

		run(new Bytes().b(11).b(0, 0).i(3));
		// Code 11 sets mapTag to 3, which the kind-2 check of code 55 then matches.
		assertEquals(3, scene.mapTag);
		scene.flags[2] = false;
		run(new Bytes().b(55).b(2).i(0).b(0).i(3).s(1).add(flag(2, true)).s(0));
		assertTrue(scene.flags[2]);

		// The start scene spawned its slimes; action 50 with removeAll takes them away.
		assertTrue(Mob.effects.size() > 1);
		run(new Bytes().b(50).z(false).i(-1).z(true).i(0).z(false));
		// After code 50 with removeAll, one entry of Mob.effects is left.
		assertEquals(1, Mob.effects.size());
	}
}
