package unnamed;

import java.io.DataInputStream;

import core.Engine;

/**
 * 重置命令。
 */
public final class FadeAction extends Behavior {
	
	/**
	 * 模式。0時執行畫面淡入與淡出。
	 */
	private byte mode;
	
	public FadeAction(DataInputStream stream) {
		super();
		try{
			// A read error is swallowed and leaves mode 0, which still fades.
			mode = stream.readByte();
		}catch(Exception e){
			
		}
	}

	@Override
	public final void perform(GameMap sprite, GameEvent sender) {
		if(mode == 0){
			// Fades in and then out using fresh buffers of Engine.screenWidth ints, with 10 as the step
			// argument.
			NumberRenderer.fadeIn(Engine.instance, Engine.graphics, new int[Engine.screenWidth], 10);
			// fadeOut, unlike fadeIn, also gets the map.
			NumberRenderer.fadeOut(Engine.instance, Engine.graphics, sprite, new int[Engine.screenWidth], 10);
		}
	}

}
