/*
 * Plain holder for a file's title, URL, type and author. Each has a getter and an unchecked
 * setter, and all start as null.
 */
package unnamed;

public class FileMeta  {

    private String title;
    private String url;
    private String type;
    private String author;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
