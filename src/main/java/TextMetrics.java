// Line heights of the text styles: small, medium and large, then the dialog's text (medium).
public final class TextMetrics {

    public static int[] heights = {
        GameScreen.fonts[0].getHeight(),
        GameScreen.fonts[1].getHeight(),
        GameScreen.fonts[2].getHeight(),
        GameScreen.fonts[1].getHeight()
    };

}
