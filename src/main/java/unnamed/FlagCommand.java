/*
 * Sets one on/off flag. Mode 0 writes the map's own flags array. Mode 1 writes the shared
 * GameMap.switches and saves every switch to the record store "other".
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 開關指令。
 */
public final class FlagCommand extends Behavior {
	
	/**
	 * 旗標模式。
	 * 0.單次。
	 * 1.永恆。
	 */
	private byte mode;
	
	/**
	 * 旗標存取時使用的索引代號。
	 */
	private short index;
	
	/**
	 * 設定的開關狀態值。
	 * true表示開啟。
	 * false表示關閉。
	 */
	private boolean flagValue;
	
	public FlagCommand(DataInputStream stream) {
		super();
		try{
			mode = stream.readByte();
			index = stream.readShort();
			flagValue = stream.readBoolean();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public final void perform(GameMap sprite, GameEvent sender) {
		if(mode == 0){
			sprite.flags[index] = flagValue;
		} else if(mode == 1){
			byte[] states = GameMap.switches;
			states[index] = flagValue ? (byte)1 : (byte)0;
			byte records[] = new byte[states.length];
			// Any nonzero switch is saved as 1 and zero as 0, so the saved record holds one 0-or-1
			// byte per switch.
			for(int i = 0; i < records.length; i++){
				if(states[i] != 0){
					records[i] = 1;
				} else {
					records[i] = 0;
				}
			}
			GameUtil.saveRecord("other", records, 1);
		}
	}
	
}
