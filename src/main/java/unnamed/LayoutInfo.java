/*
 * Mutable record for one layout entry: a url, name and path, plus an integer position (x, y) and
 * size (width, height). The setters accept any value, including negative sizes, with no checks.
 * Until set, the numbers are 0 and the strings are null.
 */
package unnamed;

public class LayoutInfo {
    private String url;
    private String name;
    private String path;
    private int x;
    private int y;
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHeight() {
        return height;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }

    public String getPath() {
        return path;
    }

}
