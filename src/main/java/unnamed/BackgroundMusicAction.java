package unnamed;

import java.io.DataInputStream;

/**
 * Sets the map's background music.
 */
public final class BackgroundMusicAction extends Behavior {
  private String musicName;
  
  public BackgroundMusicAction(DataInputStream dis) {
	  try {
		  musicName = dis.readUTF();
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }
  
  public final void perform(GameMap map, GameEvent event) {
	  // Sets the map's music name from the stored string, then restarts playback so it applies at
	  // once.
	  map.musicName = musicName;
	  map.restartMusic();
  }
  
}
