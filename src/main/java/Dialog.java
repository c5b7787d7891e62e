import java.util.Vector;
import javax.microedition.lcdui.Graphics;

// A text box with an optional portrait beside the text.
public final class Dialog {

    // space above and below the text; the sides keep the top's
    public static int marginTop = 4;
    public static int marginBottom = 4;
    public Vector lines = new Vector();
    public Sprite portrait;
    // Graphics.LEFT puts the portrait on the left, Graphics.RIGHT on the right
    public int portraitSide;
    public int x;
    public int y;
    public int width;
    public int height;

    // Breaks text at spaces into lines of the dialog font that fit beside the portrait. The last
    // three arguments have no use here.
    public static Dialog create(String text, byte[] portraitData, int width, int height, int portraitSide, int style, boolean a, boolean b) {
        Dialog d = new Dialog();
        d.width = width;
        d.height = height;
        d.portraitSide = portraitSide;
        int textWidth = width - 2 * marginTop;
        if (portraitData != null) {
            d.portrait = new Sprite(portraitData);
            textWidth -= d.portrait.width + marginTop;
        }
        String line = "";
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) end = text.length();
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && GameScreen.fonts[1].stringWidth(joined) > textWidth) {
                d.lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        if (line.length() > 0) d.lines.addElement(line);
        return d;
    }

    // a BOTTOM anchor puts the bottom edge at y, any other the top edge
    public void setPosition(int x, int y, int anchor) {
        this.x = x;
        this.y = (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
    }

    public void draw(Graphics g) {
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x, y, width - 1, height - 1);
        int textX = x + marginTop;
        if (portrait != null) {
            if (portraitSide == Graphics.LEFT) {
                portrait.draw(g, textX, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
                textX += portrait.width + marginTop;
            } else {
                portrait.draw(g, x + width - marginTop, y + height / 2, Graphics.RIGHT | Graphics.VCENTER);
            }
        }
        g.setFont(GameScreen.fonts[1]);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), textX, y + marginTop + i * TextMetrics.heights[3], Graphics.TOP | Graphics.LEFT);
        }
    }

}
