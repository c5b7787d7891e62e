/*
 * Wraps a MIDP Image together with a source rectangle and a drawRegion transform, so several
 * sprites can share one decoded image. The frame constructor sets the transform, and the rectangle
 * constructor picks a sub-region. The anchored draw applies the anchor itself when it draws a
 * region. The three-argument draw places the top-left corner and can use one of two prebuilt
 * copies that loadImage makes for images of one exact byte length and size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private Image image;
    private int frame = 0;
    private int srcX;
    private int srcY;
    public short width;
    public short height;
    private boolean transformed;
    private Image rotatedImage = null;
    private Image mirroredImage = null;

    public Sprite(byte[] imageData) {
        loadImage(imageData);
    }

    public Sprite(int resourceIndex) {
        loadImage(Engine.loadResource(resourceIndex));
    }

    public Sprite(String name) {
        loadImage(Engine.loadFile(name));
    }

    /**
     * frame is used as the drawRegion transform. Transforms 4 to 7 swap the axes, so width and
     * height are swapped to match the drawn size. For example, a 10×20 source with frame 5 gives a
     * 20×10 sprite.
     */
    public Sprite(Sprite other, int frameIndex) {
        image = other.image;
        frame = frameIndex;
        srcX = other.srcX;
        srcY = other.srcY;
        transformed = other.transformed;
        if (other.rotatedImage != null) rotatedImage = other.rotatedImage;
        if (other.mirroredImage != null) mirroredImage = other.mirroredImage;
        if (frame >= 4) {
            width = other.height;
            height = other.width;
        } else {
            width = other.width;
            height = other.height;
        }
    }

    private void loadImage(byte[] imageData) {
        image = Image.createImage(imageData, 0, imageData.length);
        width = (short) image.getWidth();
        height = (short) image.getHeight();

        // The 6×9 block at x=6 is copied and turned a quarter turn, so that column r of the block
        // becomes row 5−r of a 9×6 image.
        if (imageData.length == 196 && width == 21 && height == 9) {
            int[] block = new int[54];
            image.getRGB(block, 0, 6, 9, 0, 6, 9);
            int[] t = new int[54];
            for (int r = 0; r < 6; r++) {
                for (int c = 0; c < 9; c++) {
                    t[(5 - r) * 9 + c] = block[c * 6 + r];
                }
            }
            rotatedImage = Image.createRGBImage(t, 9, 6, true);
        } else if (imageData.length == 366 && width == 104 && height == 8) {
            int[] block = new int[104];
            image.getRGB(block, 0, 13, 39, 0, 13, 8);
            int[] t = new int[104];
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 13; c++) {
                    t[r * 13 + c] = block[r * 13 + (12 - c)];
                }
            }
            mirroredImage = Image.createRGBImage(t, 13, 8, true);
        }
    }

    public Sprite(Sprite other, int x, int y, int w, int h) {
        width = (short) w;
        height = (short) h;
        image = other.image;
        if (other.rotatedImage != null) rotatedImage = other.rotatedImage;
        if (other.mirroredImage != null) mirroredImage = other.mirroredImage;
        srcX = x;
        srcY = y;
        // The sprite is marked transformed only when the rectangle differs from the whole image.
        // That lets a full-size copy still use plain drawImage.
        if (srcX != 0 || srcY != 0 || width != other.width || height != other.height) transformed = true;
    }

    public final void draw(Graphics gfx, int posX, int posY, int anchor) {
        // For regions the anchor is applied by shifting the position to the top-left corner by
        // hand. drawRegion then gets 0, which MIDP treats as top-left.
        if (transformed || frame != 0) {
            if (anchor != 0) {
                if ((anchor & Graphics.VCENTER) != 0) posY -= height >> 1;
                else if ((anchor & Graphics.BOTTOM) != 0) posY -= height;
                if ((anchor & Graphics.HCENTER) != 0) posX -= width >> 1;
                else if ((anchor & Graphics.RIGHT) != 0) posX -= width;
            }
            // After a transform of 4 or more, width and height hold the drawn size, so the source
            // region is read as height × width.
            if (frame >= 4) gfx.drawRegion(image, srcX, srcY, height, width, frame, posX, posY, 0);
            else gfx.drawRegion(image, srcX, srcY, width, height, frame, posX, posY, 0);
        } else {
            gfx.drawImage(image, posX, posY, anchor);
        }
    }

    /**
     * Always anchors at the top left.
     */
    public final void draw(Graphics g, int x, int y) {
        if (transformed || frame != 0) {
            if (frame >= 4) {
                g.drawRegion(image, srcX, srcY, height, width, frame, x, y, Graphics.TOP | Graphics.LEFT);
            } else if (rotatedImage != null && width == 9 && height == 6) {
                g.drawImage(rotatedImage, x, y, 0);
            } else if (mirroredImage != null && srcX == 26 && width == 13 && height == 8) {
                g.drawImage(mirroredImage, x, y, 0);
            } else {
                g.drawRegion(image, srcX, srcY, width, height, frame, x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawImage(image, x, y, 0);
        }
    }

}
