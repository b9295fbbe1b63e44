package unnamed;

import java.io.DataInputStream;

/**
 * One page of an event: the conditions that enable it, its mode, the animation and sequence it shows, and its
 * actions.
 */
public final class EventPage {
	private int animationId;
	public Behavior[] actions;
	private Trigger[] conditions;
	private byte sequence;
	public byte mode = 0;
	
	/**
	 * Stream layout: condition count byte, conditions, mode byte, animation id short, sequence
	 * byte, action count short, actions. A read error keeps the remaining fields at their
	 * defaults.
	 */
	public EventPage(DataInputStream dis) {
		try {
			byte blockLength;
			// A zero or negative count leaves conditions null, which checkConditions treats as
			// always satisfied.
			if((blockLength = dis.readByte()) > 0) { // if there exist some conditions
				conditions = new Trigger[blockLength];
				for(int i = 0; i < conditions.length; i++) {
					conditions[i] = Trigger.read(dis);
				}
			}
			mode = dis.readByte();
			animationId = dis.readShort();
			sequence = dis.readByte();
			short dataLength;
			if((dataLength = dis.readShort()) > 0) {
				actions = new Behavior[dataLength];
				// Reset before reading so actions in this block are numbered from zero.
				Behavior.idCounter = 0;
				for(int i = 0; i < actions.length; i++) {
					// A null returned by Behavior.read is stored as is.
					actions[i] = Behavior.read(dis);
				}
			} // else the actions stay null.
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/** 
	 * Loads the animation named by the script id and sets its sprite's sequence.
	 */
	public final ActorAnimation resolveTarget() {
		// The animation is loaded again on every call, by the decimal text of animationId.
		ActorAnimation target = ActorAnimation.load(String.valueOf(animationId));
		// A missing animation or sprite is returned as-is without setting the sequence.
		if(target == null || target.sprite == null)
			return target;
		else
		  target.sprite.setSequence(sequence);
		return target;
	}
	/** 
	 * JP: 檢查條件
	 * <br/>
	 */
	public final boolean checkConditions(GameMap theMap, GameEvent theEvent) {
		if(conditions == null)
			return true;
		else {
			// All conditions must pass; the first failing one stops the check.
			for(int i = 0; i < conditions.length; i++)
				if(!conditions[i].apply(theMap, theEvent))
					return false;
			return true;
		}
	}
}
