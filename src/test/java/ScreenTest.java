/*
 * Checks what ends up as pixels on the screen and in images: the painted game canvas, dialog
 * layout and drawing, key-to-mask mapping, and Sprite drawing with anchors, transforms and
 * regions. pixel() reads single pixels back as RGB without alpha, so tests compare them against
 * plain colour constants. Images from Image.createImage start white, which is what an undrawn
 * pixel shows.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class ScreenTest {

    private static final int GREY = 0x808080, RED = 0xFF0000, BLUE = 0x0000FF;

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void keysReachTheGameAndFireClosesTheScriptDialog() {
        Level game = Game.start();
        Game.run(2, 0, 0, 0);
        Engine.markDirty(-1);
        Game.waitFor(() -> Engine.dirty == 0);
        Dialog dialog = game.dialog;
        // the screen as the phone shows it after flushGraphics
        Image screen = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        Engine.screen.paint(screen.getGraphics());
        // The portrait's grey shows just inside the left margin, so the loop's repaint drew the
        // dialog.
        assertEquals(GREY, pixel(screen, dialog.x + Dialog.marginTop + 1, dialog.y + dialog.height / 2));

        int fire = Engine.screen.getKeyCode(Canvas.FIRE);
        Engine.screen.keyPressed(fire);
        assertEquals(16, Engine.keys);
        Game.waitFor(() -> game.dialog == null && Engine.dirty == 0);
        Engine.screen.keyReleased(fire);
        assertEquals(0, Engine.keys);
        Engine.screen.paint(screen.getGraphics());
        // After FIRE the loop closed the dialog and repainted, leaving that spot black.
        assertEquals(0, pixel(screen, dialog.x + Dialog.marginTop + 1, dialog.y + dialog.height / 2));
    }

    @Test
    public void keyMasks() {
        Game.start();
        GameScreen screen = Engine.screen;
        // a game action, for a code that no number key matches
        assertEquals(2, screen.keyToGameMask(screen.getKeyCode(Canvas.DOWN)));
        // Key 49 maps to two bits at once; -1 maps to 64, or to 128 once keysSwapped is set.
        assertEquals(32768 | 256, screen.keyToGameMask(49));
        assertEquals(64, screen.keyToGameMask(-1));
        Engine.keysSwapped = true;
        assertEquals(128, screen.keyToGameMask(-1));
        Engine.keysSwapped = false;
    }

    @Test
    public void dialogTextIsLaidIntoLinesBesideItsPortrait() {
        Game.start();
        Dialog dialog = Dialog.create("one two three four five six seven", Engine.loadResource(0), 100, 40, 4, 14, false, false);
        // Anchor 32 is Graphics.BOTTOM, so with height 40 the top edge comes to y 0.
        dialog.setPosition(0, 40, 32);
        assertTrue(dialog.lines.size() > 1);
        for (int i = 0; i < dialog.lines.size(); i++) {
            // The text width is 100 - 2 * 4 - (24 + 4) = 64, with the portrait taken as 24 pixels
            // wide.
            assertTrue(GameScreen.fonts[1].stringWidth((String) dialog.lines.elementAt(i)) <= 100 - 3 * 4 - 24);
        }
        Image image = Image.createImage(100, 40);
        dialog.draw(image.getGraphics());
        assertEquals(GREY, pixel(image, 5, 20));
        boolean ink = false;
        // Text starts at x 4 + 24 + 4 = 32; any black pixel along the first line's middle row
        // proves that text was drawn.
        for (int x = 32; x < 96; x++) ink |= pixel(image, x, 4 + TextMetrics.heights[3] / 2) == 0;
        assertTrue(ink);
    }

    @Test
    public void spritesDrawTheirPixels() throws Exception {
        Game.start();
        // 4 x 2: the left half red, the right half blue
        BufferedImage picture = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, 4, 2, new int[] {RED, RED, BLUE, BLUE, RED, RED, BLUE, BLUE}, 0, 4);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        Sprite sprite = new Sprite(png.toByteArray());
        Image image = Image.createImage(12, 12);
        sprite.draw(image.getGraphics(), 0, 0);
        // Drawn at (0, 0), pixel (3, 1) lies in the blue right half.
        assertEquals(BLUE, pixel(image, 3, 1));
        new Sprite(0).draw(image.getGraphics(), 11, 11, 20);
        assertEquals(GREY, pixel(image, 11, 11));
        new Sprite("/2.png").draw(image.getGraphics(), 10, 0, 20);
        assertEquals(GREY, pixel(image, 10, 0));

        // turned a quarter (transform 5): 2 x 4, red above blue; bottom right at (10, 10)
        Sprite turned = new Sprite(sprite, 5);
        assertEquals(2, turned.width);
        // Anchor 40 is BOTTOM | RIGHT, so the 2 x 4 image covers x 8 to 9 and y 6 to 9.
        turned.draw(image.getGraphics(), 10, 10, 40);
        assertEquals(RED, pixel(image, 8, 6));
        assertEquals(BLUE, pixel(image, 9, 9));
        // the blue half, centred on (5, 5)
        new Sprite(sprite, 2, 0, 2, 2).draw(image.getGraphics(), 5, 5, 3);
        // Anchor 3 is HCENTER | VCENTER; the 2 x 2 image covers 4 to 5, and (6, 6) is left white.
        assertEquals(BLUE, pixel(image, 4, 4));
        assertEquals(0xFFFFFF, pixel(image, 6, 6));
    }
}
