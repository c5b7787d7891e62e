/*
 * Checks how instructions built from raw bytes with Game.run change the shared Level of map 0.
 * Before each test, the same opcode-9 record that the first test checks as a map change reloads
 * map 0, so tiles, slots and actors start fresh. Engine's static counters and flags are not reset
 * and carry over between tests. Each test compares fields, slot arrays and actor positions with
 * values worked out from the map's layout.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// Map 0: 8 x 8 tiles of 16 pixels; cells 0, 1, 2 are slots 0 (the player, at 24, 32),
// 1 (an actor of kind 28 and behavior 3, at 72, 32) and 2 (no actor, at 104, 96).
public class LevelTest {

    private Level game;
    private Actor other;

    @Before
    public void loadMapZero() {
        game = Game.start();
        Game.run(9, 0, 0, 40, 0, 40);
        // Actor 1 is the kind-28 actor standing on slot 1.
        other = (Actor) game.actors.elementAt(1);
    }

    @Test
    public void mapChangeLoadsMapZeroAndRunsItsScript() {
        // Both are cleared first so that the later asserts prove the reload's script set them
        // again.
        game.tiles[2 * 8 + 3] = 0;
        game.dialog = null;
        Instruction change = Game.run(9, 0, 0, 40, 0, 40);
        assertEquals(1, change.nextState);
        assertEquals(3, game.instructions.size());
        assertEquals(0, ((Instruction) game.instructions.elementAt(2)).groupId);
        assertEquals("Welcome! Press FIRE to", game.dialog.lines.elementAt(0));
        assertNotNull(game.dialog.portrait);
        assertSame(game.player, game.speaker);
        assertEquals(1, game.tiles[2 * 8 + 3]);
        assertEquals(2, game.player.direction);
        // placed by the change, the second value snapped to the tile below: (40 / 16 + 1) * 16
        assertEquals(40, game.player.x);
        assertEquals(48, game.player.y);
    }

    @Test
    public void dataOpcodesKeepTheirFieldsAndBadDataStopsQuietly() {
        // ints[0] takes the second byte; with subtype 0 the rest are read as big-endian shorts, so
        // 0, 1 gives 1.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, Game.run(0, 0, 0, 1, 0, 2, 0, 3, 0, 4).ints);
        // With subtype 1 the expected values show 200 read as an unsigned byte, then the short 7,
        // and a last byte of 1 setting flags[0].
        Instruction one = Game.run(0, 1, 200, 0, 7, 1);
        assertArrayEquals(new int[] {1, 200, 7, 0, 0}, one.ints);
        assertTrue(one.flags[0]);
        // A count of 2 is followed by the shorts 5 and 6 in shorts[0]; shorts[1] is the same
        // length but left at zeros.
        Instruction list = Game.run(0, 2, 2, 0, 5, 0, 6);
        assertArrayEquals(new short[] {5, 6}, list.shorts[0]);
        assertArrayEquals(new short[] {0, 0}, list.shorts[1]);
        Instruction five = Game.run(5, 1, 0, 9);
        assertTrue(five.flags[0]);
        assertEquals(9, five.ints[0]);

        // Data cut short stops reading: the lone trailing byte makes no value, and the remaining
        // ints stay 0.
        assertArrayEquals(new int[] {0, 1, 0, 0, 0}, Game.run(0, 0, 0, 1, 0).ints);
        // An unknown opcode keeps its number but reads no fields.
        Instruction unknown = Game.run(22, 1);
        assertEquals(22, unknown.opcode);
        assertNull(unknown.ints);
        // Row 8 lies outside the 8 x 8 map, and nextState 0 is expected rather than an exception.
        assertEquals(0, Game.run(10, 5, 0, 0, 0, 8).nextState);
    }

    @Test
    public void movesTeleportsAndPlacements() {
        // Kind 28 to (50, 60): nextState 2 with moveDone false means the move is still pending.
        Instruction toPoint = Game.run(1, 0, 0, 28, 0, 0, 0, 50, 0, 60);
        assertEquals(28, game.movingActorId);
        assertEquals(50, game.targetX);
        assertEquals(60, game.targetY);
        assertEquals(2, toPoint.nextState);
        assertFalse(game.moveDone);

        assertEquals(1, Game.run(1, 1, 1, 1, 0).nextState);
        assertTrue(game.moveDone);
        assertEquals(game.player.x, other.x);
        // Slot 2's position, (104, 96), per the map layout above.
        Game.run(1, 1, 1, 2, 0, 2);
        assertEquals(104, other.x);
        assertEquals(96, other.y);

        // Besides setting attributes 12 and 13, the instruction is expected to turn flags 3 into
        // 2.
        game.player.flags = 3;
        assertEquals(2, Game.run(3, 0, 0, 4, 0, 5, 0, 1).nextState);
        assertEquals(4, game.player.attributes[12]);
        assertEquals(5, game.player.attributes[13]);
        assertEquals(2, game.player.flags);

        // Tile (2, 3) with 16-pixel tiles: 2 * 16 = 32 and 3 * 16 = 64.
        Game.run(20, 0, 2, 0, 3, 0, 1);
        assertEquals(32, other.x);
        assertEquals(64, other.y);
    }

    @Test
    public void dialogsAndTexts() {
        Game.run(2, 2, 0, 1);
        assertSame(other, game.speaker);
        // 8 is Graphics.RIGHT, and the box's bottom edge sits on dialogY.
        assertEquals(8, game.dialog.portraitSide);
        assertEquals(game.dialogY, game.dialog.y + game.dialog.height);
        Actor narrator = new Actor();
        narrator.kind = 16;
        game.actors.addElement(narrator);
        // Speaker -1 is expected to pick the added kind-16 actor, which gets no portrait.
        Game.run(2, -1, 0, 0);
        assertSame(narrator, game.speaker);
        assertNull(game.dialog.portrait);

        assertEquals(0, Game.run(7, 0, 1).nextState);
        assertEquals("The battle begins.", game.pendingText);
        // Set high so that the drop below 1000 shows the instruction resets the counter.
        Engine.frameCounter = 1000;
        assertEquals(1, Game.run(7, -1, -1).nextState);
        assertEquals(3, game.state);
        assertTrue(Engine.frameCounter < 1000);
        assertEquals(0, Game.run(17, 1, 0, 0).nextState);
        assertEquals("Welcome! Press FIRE to close this box.", game.pendingText);
    }

    @Test
    public void menuTimerBattleCameraAndView() {
        // Hiding keeps the loop from repainting and clearing dirty before the assert; turning the
        // menu on marks bit 16.
        Engine.hidden = true;
        Engine.dirty = 0;
        assertEquals(1, Game.run(4, 1).nextState);
        assertTrue(game.menuEnabled);
        assertEquals(16, Engine.dirty);
        Engine.hidden = false;
        Game.run(4, 0);
        assertFalse(game.menuEnabled);
        Game.run(4, 2);
        assertEquals(32, game.player.attributes[14] & 32);

        Instruction timer = Game.run(6, 0, 0, 10, 1, 30);
        assertEquals(10, timer.ints[0]);
        assertEquals(1, game.timerMinutes);
        assertEquals(30, game.timerSeconds);
        assertEquals(2, timer.nextState);
        assertEquals(1, Game.run(6, 0, -1, -1, 0, 5).nextState);
        game.elapsedSeconds = 9;
        assertEquals(1, Game.run(6, 1, 0, 10, 0, 0).nextState);
        assertEquals(0, game.elapsedSeconds);

        Game.run(11);
        assertEquals(1, game.battleMode);
        Game.run(12);
        assertEquals(0, game.battleMode);
        Game.run(13);
        assertTrue(game.cameraLocked);
        Game.run(14);
        assertFalse(game.cameraLocked);
        // The shorts are 1, 2, -1 and 4; a width of -1 comes out as the map's 8 columns.
        Game.run(18, 0, 1, 0, 2, -1, -1, 0, 4);
        assertArrayEquals(new int[] {1, 2, 8, 5}, new int[] {game.viewX, game.viewY, game.viewWidth, game.viewHeight});
    }

    @Test
    public void objectsHideShowResetAndTiles() {
        Game.run(8, 0, 2);
        assertTrue(game.slotHidden[2]);
        Game.run(16, 0, 2);
        assertFalse(game.slotHidden[2]);
        Game.run(8, 0, 1);
        assertTrue(game.slotHidden[1]);
        // With slot state 2, opcode 8 is expected to leave the slot shown.
        game.slotStates[2] = 2;
        Game.run(8, 0, 2);
        assertFalse(game.slotHidden[2]);

        Game.run(10, 7, 0, 1, 0, 2);
        assertEquals(7, game.tiles[2 * 8 + 1]);

        other.setPosition(0, 0, 0);
        other.walkStep = 3;
        game.player.walkStep = 3;
        // Only the other actor goes back to its slot at x 72 with a fresh walk; the player keeps
        // walkStep 3.
        Game.run(15);
        assertEquals(72, other.x);
        assertEquals(0, other.walkStep);
        assertEquals(3, game.player.walkStep);

        other.setPosition(0, 0, 0);
        Game.run(19, 5, 0, 1);
        assertFalse(game.slotHidden[1]);
        assertEquals(5, other.flags);
        assertEquals(32, other.y);
    }

    @Test
    public void groupAddsItsInstructionsInReverse() {
        // Group 0 is expected to activate all three records, the last one first.
        Game.run(21, 0, 0);
        assertEquals(3, game.activeInstructions.size());
        assertSame(game.instructions.elementAt(2), game.activeInstructions.elementAt(0));
    }
}
