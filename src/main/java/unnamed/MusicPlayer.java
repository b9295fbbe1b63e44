/*
 * Plays one audio resource through an MMAPI Player held per instance, while the volume level is
 * static and shared by every instance. play maps the file extension to a MIME type, replaces any
 * existing player, then realizes and prefetches it and sets the loop count and volume, but does
 * not start it. start must be called afterwards to hear it. release stops a started player and
 * closes it, and playerUpdate closes single-play players at end of media.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
    private Player player;
    public static int volume = 60;
    private static boolean wavEnabled = true;
    public String path;

    public MusicPlayer(String path) {
        this.path = path;
    }

    // 播放 mid wav mp3 amr
    public final void play(int loopCount) {
        int level;
        String mimeType = path;
        level = volume;

        // 取文件扩展名
        String extension;
        // The extension is everything after the first dot, so "a.b.mid" gives "b.mid", which still
        // matches through endsWith.
        if((extension = mimeType.substring(mimeType.indexOf(".") + 1, mimeType.length())).endsWith("mid")) {
            mimeType = "audio/midi";
        } else if(extension.endsWith("wav")) {
            mimeType = "audio/x-wav";
            // WAV plays 20 levels louder than the shared volume unless that volume is 0.
            if(level != 0) {
                level += 20;
            }

            if(!wavEnabled) {
                return;
            }
        } else if(extension.endsWith("mp3")) {
            mimeType = "audio/mpeg";
        } else if(extension.endsWith("amr")) {
            mimeType = "audio/amr";
        } else {
            mimeType = null;
        }

        InputStream stream;
        if((stream = this.getClass().getResourceAsStream(path)) != null) {
            try {
                // Any previous player is stopped and closed before a new one is built.
                this.release();
                this.player = Manager.createPlayer(stream, mimeType);
                this.player.realize();
                this.player.prefetch();
                this.player.setLoopCount(loopCount);
                // Only single plays get the listener, so looping players stay open until release.
                if(loopCount == 1) {
                    this.player.addPlayerListener(this);
                }

                ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(level);
                stream.close();
            } catch (Exception e) {
                System.out.println(path + "error");
                // A failed step still closes the stream.
                try { stream.close(); } catch (Exception closeError) { }
            }
        } else {
            System.out.println("no find/music/" + path);
        }

    }

    // 设置音量
    public final void setVolume(int level) {
        try {
            volume = level;
            // MMAPI state 0 is CLOSED and 100 is UNREALIZED; controls are only requested in other
            // states. The new level is stored either way and is used by the next play.
            if(this.player != null && (this.player.getState() != 0 && this.player.getState() != 100)) {
                ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(volume);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void start() {
        try {
            if(this.player != null) {
                this.player.start();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    public final void release() {
        try {
            if(this.player != null) {
                // 400 is STARTED, so only a playing player is stopped before it is closed.
                if(this.player.getState() == 400) {
                    this.player.stop();
                }

                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void playerUpdate(Player source, String event, Object data) {
        if("endOfMedia".equals(event)) {
            source.close();
        }

    }
}
