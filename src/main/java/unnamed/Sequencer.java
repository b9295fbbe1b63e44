package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One actor task of GameMap.runTasks. It runs the actions of the page that ActorSequenceCommand
 * switched the event to, in order; a DelayEvent holds the next action back until its time has
 * passed, while the map keeps drawing the event and playing its route.
 */
final class Sequencer {
	private GameMap map;
	private GameEvent event;
	private EventPage page;
	private int next;

	Sequencer(GameMap map, GameEvent event, EventPage page) {
		this.map = map;
		this.event = event;
		this.page = page;
	}

	void update(long delta) {
		// Runs every action that is due within one call. A DelayEvent that is not yet due stops
		// the loop, and it is checked again on the next call.
		while (!isFinished()) {
			Behavior action = page.actions[next];
			if (action instanceof DelayEvent) {
				if (!((DelayEvent) action).tickDue(delta)) return;
			} else {
				action.run(map, event);
			}
			// Moves on only after an action has run or a delay has passed.
			next++;
		}
	}

	/** The map's own render already draws the event. */
	void render(Graphics g) {
	}

	boolean isFinished() {
		// A page with no actions counts as finished at once.
		return page.actions == null || next >= page.actions.length;
	}
}
