package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music from a MIDI resource. Media failures (no sound device, missing file) are
 * swallowed: the game then simply runs without music.
 */
public class MusicPlayer {

    private Player player;

    /** loops is the play count, -1 for endless. */
    public MusicPlayer(String path, int loops) {
        try {
            // A missing resource gives a null stream, which createPlayer rejects; that is caught
            // below.
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            player.realize();
            // setLoopCount rejects 0, so 0 leaves the player's single play.
            if (loops != 0) {
                player.setLoopCount(loops);
            }
            player.prefetch();
        } catch (Throwable e) {
            close();
        }
    }

    public void play() {
        try {
            // After close, player is null; the exception is swallowed, so play, stop and setVolume
            // then do nothing.
            player.start();
        } catch (Throwable e) {
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Throwable e) {
        }
    }

    public void close() {
        try {
            player.close();
        } catch (Throwable e) {
        }
        // Cleared even when close fails.
        player = null;
    }

    /** pct is 0..100. */
    public void setVolume(byte pct) {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(pct);
        } catch (Throwable e) {
        }
    }
}
