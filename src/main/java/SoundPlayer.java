/**
 * Plays loaded sounds: each sound is loaded into a slot, and a slot is played on a channel, which
 * holds one sound at a time.
 */
public abstract class SoundPlayer {
    protected boolean enabled;

    /**
     * Loads sound resource resId into slot. loopCount is how many times it plays, -1 for ever;
     * startTime is where in the sound (in microseconds) each play begins.
     */
    public abstract void load(int slot, int resId, int loopCount, long startTime);

    /** Stops what channel plays and starts slot on it, while the player is enabled. */
    public abstract void play(int channel, int slot);

    public abstract void stop(int channel);

    /** A disabled player stops every channel and plays nothing until it is enabled again. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            for (int channel = 0; channel < channelCount(); channel++) {
                stop(channel);
            }
        }
    }

    protected abstract int channelCount();
}
