import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * SoundPlayer on the device's MMAPI: one MIDI Player a slot, and as many channels as slots. A
 * sound the device cannot open stays silent.
 */
public class DeviceSoundPlayer extends SoundPlayer {
    private final Player[] players;
    private final long[] startTimes;
    /** The slot each channel plays, or -1. */
    private final int[] playing;

    /** A player for the game, with this many slots; the resources come through Resources. */
    public DeviceSoundPlayer(GameBase game, int slots) {
        players = new Player[slots];
        startTimes = new long[slots];
        playing = new int[slots];
        for (int i = 0; i < slots; i++) {
            playing[i] = -1;
        }
    }

    public void load(int slot, int resId, int loopCount, long startTime) {
        startTimes[slot] = startTime;
        try {
            InputStream in = Resources.open(resId, "mid");
            players[slot] = Manager.createPlayer(in, "audio/midi");
            players[slot].realize();
            players[slot].setLoopCount(loopCount);
            players[slot].prefetch();
        } catch (Exception e) {
            players[slot] = null;
        }
    }

    public void play(int channel, int slot) {
        stop(channel);
        if (!enabled || players[slot] == null) {
            return;
        }
        try {
            players[slot].setMediaTime(startTimes[slot]);
            players[slot].start();
            playing[channel] = slot;
        } catch (Exception e) {
        }
    }

    public void stop(int channel) {
        int slot = playing[channel];
        playing[channel] = -1;
        if (slot >= 0 && players[slot] != null) {
            try {
                players[slot].stop();
            } catch (Exception e) {
            }
        }
    }

    protected int channelCount() {
        return playing.length;
    }
}
