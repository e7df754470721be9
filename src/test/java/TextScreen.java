/*
 * Captures the text a GameCanvas paints, using a Graphics subclass: of() paints the game onto a
 * new instance and returns the collected text. drawString appends each string and a newline, while
 * the image, rectangle, clip, colour and font calls here do nothing, so tests can compare painted
 * text as one string.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A screen that keeps the strings painted on it, one a line, and draws nothing else. */
public class TextScreen extends Graphics {
    private final StringBuilder text = new StringBuilder();

    /**
     * A new screen is made on each call, so the result holds the text of this one paint pass only.
     */
    public static String of(GameCanvas game) {
        TextScreen screen = new TextScreen();
        game.paint(screen);
        return screen.toString();
    }

    public String toString() {
        return text.toString();
    }

    /**
     * Position and anchor are ignored, so lines follow paint order, not their place on screen.
     */
    public void drawString(String string, int x, int y, int anchor) {
        text.append(string).append('\n');
    }

    public void drawImage(Image image, int x, int y, int anchor) {
    }

    public void drawRect(int x, int y, int width, int height) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void setClip(int x, int y, int width, int height) {
    }

    public void setColor(int rgb) {
    }

    public void setColor(int red, int green, int blue) {
    }

    public void setFont(Font font) {
    }
}
