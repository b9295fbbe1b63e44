package unnamed;

import java.io.DataInputStream;

/**
 * One action of an event page. read builds an action from its type byte: codes 50 to 59 are
 * EntityFactory's, the others are listed in read.
 */
public abstract class Behavior {
	/** EventPage resets this before each action list, so the actions of a list are numbered from 0. */
	public static int idCounter;
	/**
	 * This action's position in its list, taken from idCounter when it is built.
	 */
	private int id;

	public Behavior() {
		// Each built action takes the next number, so numbers follow read order within a page.
		id = idCounter++;
	}

	/**
	 * An unknown type or a read error gives null, as Trigger.read does.
	 */
	public static Behavior read(DataInputStream in) {
		try {
			// The type is a signed byte, so stored values 128 to 255 arrive negative and go to
			// EntityFactory.
			int type = in.readByte();
			switch (type) {
			case 0: return new SceneChange(in);
			case 1: return new DialogueAction(in);
			case 2: return new FlagCommand(in);
			case 3: return new VariableOpCommand(in);
			case 4: return new ConditionAction(in);
			case 5: return new FadeAction(in);
			case 6: return new DelayEvent(in);
			case 7: return new CameraAction(in);
			case 8: return new ActorLookAction(in);
			case 9: return new ActorSequenceCommand(in);
			case 10: return new CommonEventAction(in);
			case 11: return new CounterAction(in);
			case 12: return new KillCounterAction(in);
			case 13: return new MusicEvent(in);
			case 14: return new BackgroundMusicAction(in);
			case 15: return new VibrateAction(in);
			default: return EntityFactory.read(in, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public abstract void perform(GameMap map, GameEvent event);

	/** Records the action's number in the map, where the save keeps it, then performs it. */
	public final void run(GameMap map, GameEvent event) {
		// Set before perform, so the number still names this action while perform blocks.
		map.hoverIndex = id;
		perform(map, event);
	}
}
