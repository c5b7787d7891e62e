/*
 * Runs the game as a MIDlet. The first startApp builds the GameScreen, makes a new Level the
 * shared Instruction.game, loads map 0 and starts a thread running run(). That loop ticks about
 * every 50 ms: it closes the dialog on FIRE, types pendingText on by one character, and repaints
 * only while dirty bits are set. Sound is a table of 16 players indexed by number, so loadSound
 * must come before playSound, and currentSound holds the last started index until that index is
 * freed. Resources are read whole from the jar by loadFile.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone starts: it shows the GameScreen, loads map 0 and runs the game loop.
public class Engine extends MIDlet implements Runnable {

    public static Object midlet;
    public static GameScreen screen;
    public static boolean pauseRequested;
    public static boolean hidden;
    public static boolean keysSwapped = false;
    // game key bits held down, as keyToGameMask gives them
    public static int keys;
    // screen areas to redraw; -1 is the whole screen
    public static int dirty;
    public static int frameCounter;
    public static int stateTime;
    // -1 means no sound is current
    public static int currentSound = -1;
    private static boolean soundEnabled;
    private static boolean running;
    // one player per sound index; sound i is the resource /i.mid
    private static Player[] sounds = new Player[16];

    protected void startApp() {
        // Only the first start sets the game up; a start after a pause goes on with it.
        if (midlet == null) {
            midlet = this;
            screen = new GameScreen();
            Display.getDisplay(this).setCurrent(screen);
            GameScreen.dispatchCommand(0);
            // Instruction.game must be set before changeMap, because Actor.reset, called while the
            // map is read, looks up slot positions through Instruction.game.
            Instruction.game = new Level();
            Instruction.game.changeMap(0, 0, 0, Graphics.BOTTOM | Graphics.HCENTER);
            // running must be true before the thread starts, or run() would leave its loop at
            // once.
            running = true;
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The loop ends once its current pass finishes, after at most one more sleep.
        running = false;
        GameScreen.dispatchCommand(1);
    }

    public static void quit() {
        ((Engine) midlet).destroyApp(true);
        ((Engine) midlet).notifyDestroyed();
    }

    public void run() {
        while (running) {
            Level game = Instruction.game;
            // While paused, the dialog and the typed text stand still; any held key ends the
            // pause, and repainting still goes on.
            if (!pauseRequested) {
                // FIRE closes the dialog, and the pending text is typed on by one character.
                if ((keys & 16) != 0 && game.dialog != null) {
                    game.dialog = null;
                    markDirty(-1);
                }
                // pendingTextPos never passes the text length, so a text like "go on" is fully
                // shown after five passes, each of which marks the whole screen dirty.
                if (game.pendingText != null && game.pendingTextPos < game.pendingText.length()) {
                    game.pendingTextPos++;
                    markDirty(-1);
                }
            } else if (keys != 0) {
                pauseRequested = false;
            }
            // A hidden screen is never painted and dirty is left set, so the first pass after
            // showing it repaints.
            if (!hidden && dirty != 0) {
                Graphics g = screen.getGraphics();
                g.setColor(0);
                // Each repaint starts from a black screen, so a closed dialog leaves black where
                // it was.
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                if (game.dialog != null) game.dialog.draw(g);
                if (game.pendingText != null) {
                    g.setColor(16777215);
                    g.setFont(GameScreen.fonts[1]);
                    g.drawString(game.pendingText.substring(0, game.pendingTextPos), 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                screen.flushGraphics();
                // dirty is cleared only after the flush, so marks made during drawing are lost.
                dirty = 0;
            }
            frameCounter++;
            stateTime++;
            try {
                // frameCounter and stateTime count loop passes, about 20 a second, not real time.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void markDirty(int mask) {
        // Marks accumulate by OR until the next repaint; -1 sets every bit.
        dirty |= mask;
    }

    public static void initSound() {
        soundEnabled = true;
    }

    public static void closeSound() {
        for (int i = 0; i < sounds.length; i++) freeSound(i);
        soundEnabled = false;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void loadSound(int i) {
        try {
            // Any failure is swallowed; if createPlayer fails, the slot keeps its earlier value.
            sounds[i] = Manager.createPlayer(Engine.class.getResourceAsStream("/" + i + ".mid"), "audio/midi");
            sounds[i].realize();
            sounds[i].prefetch();
        } catch (Exception e) {
        }
    }

    public static void playSound(int i) {
        // Does nothing while sound is off or the index is not loaded; currentSound changes only
        // after start succeeds.
        if (soundEnabled && sounds[i] != null) {
            try {
                sounds[i].start();
                currentSound = i;
            } catch (Exception e) {
            }
        }
    }

    public static void stopSound(int i) {
        // currentSound is left as it was, so getSoundVolume still reads this player.
        if (sounds[i] != null) {
            try {
                sounds[i].stop();
            } catch (Exception e) {
            }
        }
    }

    public static void freeSound(int i) {
        if (sounds[i] != null) {
            sounds[i].close();
            sounds[i] = null;
        }
        // The current index is cleared even when no player was loaded there.
        if (currentSound == i) currentSound = -1;
    }

    public static void stopAllSounds() {
        for (int i = 0; i < sounds.length; i++) stopSound(i);
    }

    public static int getSoundVolume() {
        // Gives 0 when nothing is current or the player has no VolumeControl.
        if (currentSound == -1) return 0;
        VolumeControl volume = (VolumeControl) sounds[currentSound].getControl("VolumeControl");
        return volume == null ? 0 : volume.getLevel();
    }

    // text i of /texts.txt, one text a line
    public static String getText(int i) throws IOException {
        String texts = new String(loadFile("/texts.txt"), "UTF-8");
        int start = 0;
        // Each pass moves start just past the next '\n'; for "a\nb\n" and i = 1, start is 2 and
        // the text runs to index 3, giving "b".
        for (; i > 0; i--) start = texts.indexOf('\n', start) + 1;
        return texts.substring(start, texts.indexOf('\n', start));
    }

    // the image resource /i.png
    public static byte[] loadResource(int i) {
        return loadFile("/" + i + ".png");
    }

    public static byte[] loadFile(String name) {
        try {
            InputStream in = Engine.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies until read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

}
