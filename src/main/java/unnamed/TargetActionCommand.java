/*
 * Changes one player stat. The value is either the stored literal or a map variable. Op 0 or 2
 * passes it to modify and op 1 passes it to set; any other op does nothing.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 角色屬性指令。
 */
public final class TargetActionCommand extends Behavior {
	
	/**
	 * 目標代號。(int 4byte)
	 */
	private int targetId;
	
	/**
	 * 操作型態。
	 * 0與2為增減。
	 * 1為設定。
	 */
	private byte op;
	
	private boolean useLiteral;
	
	/**
	 * 加減值。包含加與減。
	 */
	private byte literal;
	
	/**
	 * 變數代號。
	 */
	private short varIndex;

	public TargetActionCommand(DataInputStream stream) {
		super();
		try{
			// The read order fixes the stream layout: an int target, a byte op, a boolean, a byte
			// literal and a short variable index.
			targetId = stream.readInt();
			op = stream.readByte();
			useLiteral = stream.readBoolean();
			literal = stream.readByte();
			varIndex = stream.readShort();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public final void perform(GameMap sprite, GameEvent sender) {
		// The map must be a GameScene, or this cast throws ClassCastException.
		GameScene s = (GameScene)sprite;
		short inputValue = 0;
		if(useLiteral){
			inputValue = literal;
		} else {
			inputValue = sprite.values[varIndex];
		}
		if(op == 0){
			s.player.stats.modify(targetId, inputValue);
		} else if(op == 1){
			s.player.stats.set(targetId, inputValue);
		} else if(op == 2){
			s.player.stats.modify(targetId, inputValue);
		}
	}
	
}
