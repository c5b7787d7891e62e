/*
 * Drives the platform commands through GameScreen's dispatchCommand, dispatchCommandArg and
 * dispatchStringCommand, and checks Engine's sound index, the feature switch and the pause. All
 * tests share the one running game, so a test that turns sound off turns it back on at the end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlatformTest {

    @Test
    public void soundLoadsPlaysAndFrees() {
        Game.start();
        // Command 2 reports sound as on with 1; 3 then 4 are expected to load and play sound 0.
        assertEquals(1, GameScreen.dispatchCommand(2));
        GameScreen.dispatchCommandArg(3, 0);
        GameScreen.dispatchCommandArg(4, 0);
        assertEquals(0, Engine.currentSound);
        GameScreen.dispatchCommand(7);
        // After 6, currentSound is still 0; only 5 frees it back to -1.
        GameScreen.dispatchCommandArg(6, 0);
        assertEquals(0, Engine.currentSound);
        GameScreen.dispatchCommandArg(5, 0);
        assertEquals(-1, Engine.currentSound);
        assertEquals(0, GameScreen.dispatchCommand(8));
        // An unknown command gives 0.
        assertEquals(0, GameScreen.dispatchCommandArg(99, 1));
    }

    @Test
    public void nothingPlaysWhileSoundIsOff() {
        Game.start();
        GameScreen.dispatchCommandArg(3, 0);
        // After command 1, command 4 plays nothing, even with the sound reloaded.
        GameScreen.dispatchCommand(1);
        assertEquals(0, GameScreen.dispatchCommand(2));
        GameScreen.dispatchCommandArg(4, 0);
        GameScreen.dispatchCommandArg(3, 0);
        GameScreen.dispatchCommandArg(4, 0);
        assertEquals(-1, Engine.currentSound);
        GameScreen.dispatchCommand(0);
    }

    @Test
    public void urlAndFeatureSwitch() {
        Game.start();
        // The headless phone serves a URL without the MIDlet exiting, so the game goes on.
        assertEquals(0, GameScreen.dispatchStringCommand(0, "http://localhost/"));
        int frame = Engine.frameCounter;
        Game.waitFor(() -> Engine.frameCounter > frame);
        GameScreen.dispatchStringCommand(1, "1");
        assertTrue(GameScreen.featureEnabled);
        GameScreen.dispatchStringCommand(1, "0");
        assertFalse(GameScreen.featureEnabled);
    }

    @Test
    public void hidingPausesUntilAKeyIsPressed() {
        Level game = Game.start();
        GameScreen.dispatchCommandArg(3, 0);
        GameScreen.dispatchCommandArg(4, 0);
        Engine.screen.hideNotify();
        assertTrue(Engine.pauseRequested);
        assertEquals(-1, Engine.currentSound);
        game.pendingText = "go on";
        game.pendingTextPos = 0;
        Engine.markDirty(-1);
        int frame = Engine.frameCounter;
        // While paused, three passes go by without the text moving on, and dirty stays set.
        Game.waitFor(() -> Engine.frameCounter > frame + 2);
        assertEquals(0, game.pendingTextPos);
        assertNotEquals(0, Engine.dirty);
        Engine.screen.showNotify();
        assertFalse(Engine.hidden);
        assertTrue(Engine.pauseRequested);
        // Key 50 ends the pause; the five characters of "go on" are then typed and repainted.
        Engine.screen.keyPressed(50);
        Game.waitFor(() -> !Engine.pauseRequested);
        Engine.screen.keyReleased(50);
        Game.waitFor(() -> game.pendingTextPos == 5 && Engine.dirty == 0);
    }
}
