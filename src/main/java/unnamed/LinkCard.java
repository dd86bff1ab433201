/*
 * A list node that holds a title, a summary and a link URL. Its accept method calls the visitor's
 * visitLinkCard with this card, so each visitor handles link cards in a method made for this type.
 */
package unnamed;

public class LinkCard  extends ListNode{

    private String title;

    private String summary; //摘要

    private String url; //访问的链接

    public LinkCard() {
    }

    public LinkCard(String title, String summary, String url) {
        this.title = title;
        this.summary = summary;
        this.url = url;
    }

    @Override
    public void accept(CardVisitor visitor){
        // This is double dispatch: the visitor's link-card method runs without any type check on
        // the caller's side.
        visitor.visitLinkCard(this);
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
