package unnamed;

/**
 * A text put on an image being edited: the words and their color.
 */
public class ImageText {

    private final String text;
    private final int color;

    public ImageText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
