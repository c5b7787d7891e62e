/*
 * A full-screen canvas that keeps the real screen size in static fields, which other code reads
 * (dialog sizing in Instruction uses them). It turns key events into bits in the shared
 * Engine.keys mask and routes numeric commands to Engine's sound calls. String commands either go
 * to the platform or set featureEnabled. On hide it raises Engine's pause and hidden flags and
 * releases the current sound. On show it only clears the hidden flag.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends GameCanvas {

    /**
     * These defaults hold only until a GameScreen is built, when the constructor overwrites both
     * with the canvas size.
     */
    public static int screenWidth = 132;
    public static int screenHeight = 176;

    // grows by one mark on every hide/show notification
    private static String pauseMarks = "";

    public static boolean featureEnabled = false;

    public static final Font[] fonts = {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE)
    };
    public static final int[] directionTable = { -1, 0, -1, -1, -1, -2 };
    public static final int[] modeFlags = { 65569, 65570 };

    public static int[] slotValues = { 0, 0, 0, 0 };

    public static final int[] defaultMasks = { 0, -1, 0, -1, 0, -1, 0, -1 };
    public static final int[] colorTable = { 1, 16777215, 0, 16777215,  0, 16777215, 0, 16777215};

    public static final String[] digitStrings = {
        "0", "1", "2", "3", "4",
        "5", "6", "7", "8", "9"
    };

    public GameScreen() {
        super(false);
        // Full-screen mode is set before the size is read, so getWidth and getHeight report the
        // full-screen area rather than the area left beside any system bars.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * The argument-less form passes 0, which the commands that ignore their argument never look
     * at.
     */
    public static int dispatchCommand(int command) {
        return dispatchCommandArg(command, 0);
    }

    // platform command with an integer argument; only command 2 and 8 return a value
    public static int dispatchCommandArg(int command, int arg) {
        // Any command outside 0 to 8 falls through and returns 0. Command 2 turns the
        // sound-enabled check into 1 or 0, and command 8 passes the volume straight back.
        switch (command) {
            case 0:
                Engine.initSound();
                break;
            case 1:
                Engine.closeSound();
                break;
            case 2:
                if (Engine.isSoundEnabled()) {
                    return 1;
                }
                return 0;
            case 3:
                Engine.loadSound(arg);
                break;
            case 4:
                Engine.playSound(arg);
                break;
            case 5:
                Engine.freeSound(arg);
                break;
            case 6:
                Engine.stopSound(arg);
                break;
            case 7:
                Engine.stopAllSounds();
                break;
            case 8:
                return Engine.getSoundVolume();
        }
        return 0;
    }

    // command with a string payload: 0 opens the given URL through the platform,
    // 1 sets featureEnabled from the payload
    public static int dispatchStringCommand(int command, String url) {
        try {
            switch (command) {
                case 0:
                    // In MIDP, platformRequest returns true when the MIDlet has to exit before the
                    // request can be served, so the game quits in that case only.
                    if (((MIDlet) Engine.midlet).platformRequest(url)) {
                        Engine.quit();
                    }
                    break;
                case 1:
                    featureEnabled = url.equals("1");
                    break;
            }
            return 0;
        } catch (ConnectionNotFoundException e) {
            return 0;
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    // The game loop draws through this and shows it with flushGraphics.
    public Graphics getGraphics() {
        return super.getGraphics();
    }

    protected void keyPressed(int key) {
        // Keys 1 and 3 map to two bits each, so both are set together.
        Engine.keys |= keyToGameMask(key);
    }

    protected void keyReleased(int key) {
        // The whole mask of the released key is cleared. Keys that share a bit (5 and FIRE both
        // give 16, 2 and UP both give 1) clear it for each other even while the other is still
        // held.
        Engine.keys &= ~keyToGameMask(key);
    }


    public void hideNotify() {
        pauseMarks += "s";

        Engine.pauseRequested = true;
        Engine.hidden = true;
        // A value of -1 means no sound is current. The sound is stopped (command 6) before it is
        // freed (command 5).
        if (Engine.currentSound > -1) {
            dispatchCommandArg(6, Engine.currentSound);
            dispatchCommandArg(5, Engine.currentSound);
        }
    }

    public void showNotify() {
        pauseMarks += "s";

        // pauseRequested is left set here, so leaving the pause depends on whatever code reads and
        // clears that flag.
        Engine.hidden = false;
    }

    // maps a key code to the game's key bit mask
    public final int keyToGameMask(int key) {
        int action = 0;
        if (key == KEY_NUM5) {
            action = 16;
        } else if (key == KEY_NUM0) {
            action = 32;
        } else if (key == -1) {
            // Key codes -1 and -4 trade the bits 64 and 128 when Engine.keysSwapped is true.
            action = Engine.keysSwapped ? 128 : 64;
        } else if (key == -4) {
            action = Engine.keysSwapped ? 64 : 128;
        } else if (key == KEY_NUM2) {
            action = 1;
        } else if (key == KEY_NUM8) {
            action = 2;
        } else if (key == KEY_NUM4) {
            action = 4;
        } else if (key == KEY_NUM6) {
            action = 8;
        } else if (key == KEY_NUM1) {
            action = 32768 | 256;
        } else if (key == KEY_NUM3) {
            action = 32768 | 512;
        } else if (key == KEY_NUM7) {
            action = 1024;
        } else if (key == KEY_NUM9) {
            action = 2048;
        } else if (key == KEY_STAR) {
            action = 4096;
        } else if (key == KEY_POUND) {
            action = 8192;
        } else {
            // Keys not matched above fall back to the device's game action, and anything unmatched
            // gives 16384, so every key produces a nonzero mask.
            switch (getGameAction(key)) {
                case UP:
                    action = 1;
                    break;
                case LEFT:
                    action = 4;
                    break;
                case RIGHT:
                    action = 8;
                    break;
                case DOWN:
                    action = 2;
                    break;
                case FIRE:
                    action = 16;
                    break;
                default:
                    action = 16384;
                    break;
            }
        }
        return action;
    }

}
