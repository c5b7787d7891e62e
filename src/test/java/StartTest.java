/*
 * Checks the state right after the first start: the full-screen GameScreen is current at the
 * recorded size, the emulator's current MIDlet is Engine.midlet, and map 0 is loaded with its
 * player first among the actors.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void startShowsTheFullScreenGameWithMapZero() {
        Level game = Game.start();
        Displayable current = Display.getDisplay((MIDlet) Engine.midlet).getCurrent();
        assertTrue(current instanceof GameScreen);
        assertEquals(current.getWidth(), GameScreen.screenWidth);
        assertEquals(current.getHeight(), GameScreen.screenHeight);
        assertSame(MIDletBridge.getCurrentMIDlet(), Engine.midlet);
        // Map 0 is 8 tiles wide.
        assertEquals(8, game.mapWidth);
        assertSame(game.player, game.actors.elementAt(0));
        // map 0's script: the tile at (3, 2) set, the player turned
        assertEquals(1, game.tiles[2 * 8 + 3]);
        assertEquals(2, game.player.direction);
    }
}
