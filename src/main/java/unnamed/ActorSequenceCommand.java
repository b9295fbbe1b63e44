/*
 * Runs a list of map events as one sequence. The constructor reads a short count and then that
 * many ObjectRef entries. perform gives the map a fresh properties table, queues one Sequencer per
 * entry through prepareSteps, runs the queued tasks, then sets the table back to null.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * 地圖角色序列指令。
 */
public final class ActorSequenceCommand extends Behavior {
	
	/**
	 * 真人事件指令集合。
	 */
	private ObjectRef[] steps;
	
	public ActorSequenceCommand(DataInputStream stream) {
		super();
		try{
			steps = new ObjectRef[(int)(stream.readShort())];
			for(int i = 0; i < steps.length; i++){
				steps[i] = new ObjectRef(stream);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public final void perform(GameMap sprite, GameEvent sender) {
		sprite.properties = new Hashtable();
		prepareSteps(sprite);
		sprite.runTasks();
		sprite.properties = null;
	}
	
	/**
	 * 準備真人指令序列內容。
	 */
	public final void prepareSteps(GameMap sprite){
		for(int i = 0; i < steps.length; i++){
			ObjectRef npcKey = steps[i];
			GameEvent event = npcKey.resolve(sprite);
			GameEvent owner = npcKey.resolve(sprite);
			// The entry's value selects the event page. If the event is on a different page, its
			// active page is switched and its animation reloaded from that page before the
			// Sequencer is queued.
			int activeIndex = (int)npcKey.value;
			EventPage trigger = owner.handlers[activeIndex];
			if(event.activeIndex != (int)npcKey.value){
				event.activeIndex = (byte)npcKey.value;
				event.animation = event.handlers[activeIndex].resolveTarget();
			}
			sprite.pendingTasks.addElement(new Sequencer(sprite, event, trigger));
		}	
	}

}
