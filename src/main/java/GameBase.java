import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine under BattleGame: a full-screen Canvas with a game loop thread, lifecycle events,
 * latched keys and saved records.
 *
 * Events passed to onEvent: 0 once at start, before the first tick or paint; 1 when the game is
 * hidden or paused; 5 when it is shown again; 3 on exit.
 *
 * Keys are kept as bits by game code: UP 1, LEFT 2, switch 3 (*), extra 4 (#), RIGHT 5, DOWN 6,
 * FIRE 8, keypad digits 16 + digit, left soft key 27, right soft key 29. A key pressed since the
 * previous tick counts for that tick even if it was already released; a held key counts until
 * clearKeys.
 */
public abstract class GameBase extends Canvas implements Runnable {
    public static byte[] readBuffer;
    public static int readPos;
    public static byte[] writeBuffer;
    public static int writePos;

    private final MIDlet midlet;
    private volatile boolean running;
    private volatile boolean started;
    private volatile boolean shown = true;
    private int frameDelay = 100;
    private int idleDelay = 1000;
    private long lastTick;
    private int frameTime;

    /** Keys down now, keys pressed since the last tick began, those of this tick, and the polled set. */
    private int held;
    private int pending;
    private int latched;
    private int keys;

    public GameBase(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void tick();

    public abstract void render(Graphics graphics);

    public void onEvent(int eventType) {
    }

    /** Starts the loop thread; it sends event 0 before the first tick. */
    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        onEvent(0);
        started = true;
        lastTick = System.currentTimeMillis();
        while (running) {
            long begin = System.currentTimeMillis();
            if (!shown) {
                lastTick = begin;
                sleep(idleDelay);
                continue;
            }
            frameTime = (int) (begin - lastTick);
            lastTick = begin;
            synchronized (this) {
                latched = pending;
                pending = 0;
            }
            tick();
            repaint();
            serviceRepaints();
            sleep(frameDelay - (int) (System.currentTimeMillis() - begin));
        }
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(Math.max(1, ms));
        } catch (InterruptedException e) {
        }
    }

    protected void paint(Graphics graphics) {
        if (started && running) {
            render(graphics);
        }
    }

    protected void showNotify() {
        shown = true;
        if (started) {
            onEvent(5);
        }
    }

    protected void hideNotify() {
        shown = false;
        if (started) {
            onEvent(1);
        }
    }

    /** Host pause, resume or destroy, passed on as event 1, 5 or 3; paused, the loop idles. */
    public void hostEvent(int eventType) {
        if (eventType != 3) {
            shown = eventType == 5;
        }
        if (started) {
            onEvent(eventType);
        }
        if (eventType == 3) {
            running = false;
        }
    }

    public void setFrameDelay(int ms) {
        frameDelay = ms;
    }

    public void setIdleDelay(int ms) {
        idleDelay = ms;
    }

    /** Milliseconds between the start of the previous tick and the start of this one. */
    public int getFrameTime() {
        return frameTime;
    }

    protected synchronized void keyPressed(int keyCode) {
        int code = toGameKey(keyCode);
        if (code != 0) {
            held |= 1 << code;
            pending |= 1 << code;
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        held &= ~(1 << toGameKey(keyCode));
    }

    private int toGameKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 + keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case KEY_STAR:
                return 3;
            case KEY_POUND:
                return 4;
            case -6:
                return 27;
            case -7:
                return 29;
        }
        try {
            int action = getGameAction(keyCode);
            if (action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE) {
                return action;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    /** Polls the keys: those held now and those pressed since this tick began. */
    public synchronized void updateKeys() {
        keys = held | latched;
    }

    public boolean isKeyDown(byte code) {
        return (keys & (1 << code)) != 0;
    }

    /** Forgets every key, held ones too, until it is pressed again. */
    public synchronized void clearKeys() {
        held = 0;
        latched = 0;
        keys = 0;
    }

    public byte[] readRecord(int index) {
        try {
            RecordStore store = RecordStore.openRecordStore("save" + index, true);
            try {
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void writeRecord(int index, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("save" + index, true);
            try {
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (readBuffer[readPos++] & 0xFF);
        }
        return value;
    }

    public static void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeBuffer[writePos++] = (byte) (value >> shift);
        }
    }

    /** Ends the loop and the MIDlet; a MIDlet has no exit code to pass code on to. */
    public void exitApp(int code) {
        running = false;
        midlet.notifyDestroyed();
    }
}
