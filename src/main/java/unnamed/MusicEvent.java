/*
 * A map behaviour that reads a music file name once from the event stream and, each time it is
 * performed, builds a new MusicPlayer on /music/ plus that name and starts it.
 */
package unnamed;

import java.io.DataInputStream;

public final class MusicEvent extends Behavior {
    private String musicName;

    public MusicEvent(DataInputStream stream) {
        try {
            musicName = stream.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void perform(GameMap map, GameEvent originator) {
        MusicPlayer player = new MusicPlayer(new StringBuffer().append("/music/").append(musicName).toString());
        player.play(1);
        player.start();
    }
}
