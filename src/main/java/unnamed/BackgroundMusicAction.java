/*
 * Action 14 reads one UTF name from the stream, then on perform sets it as the map's music and
 * restarts the music.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Sets the map's background music.
 */
public final class BackgroundMusicAction extends Behavior {
  private String message;
  
  public BackgroundMusicAction(DataInputStream dis) {
	  try {
		  message = dis.readUTF();
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }
  
  public final void perform(GameMap theMap, GameEvent theEvent) {
	  theMap.musicName = message;
	  theMap.restartMusic();
  }
  
}
