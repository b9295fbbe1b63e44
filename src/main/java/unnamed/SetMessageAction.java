package unnamed;

import java.io.DataInputStream;

/**
 * JP: 設定音樂文字
 * <br>
 */
public final class SetMessageAction extends Behavior {
  private String message;
  
  public SetMessageAction(DataInputStream dis) {
	  try {
		  message = dis.readUTF();
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }
  
  public final void perform(GameMap theMap, GameEvent theEvent) {
	  // Sets the map's music name from the stored string, then restarts playback so it applies at
	  // once.
	  theMap.musicName = message;
	  theMap.restartMusic();
  }
  
}
