/*
 * Holds one link entry: a title, a target link string and two flags, all public and settable, with
 * no checks on any value.
 */
package ca.fenvomex.atlys.domain.model;

public class Links {
    public String title;
    public String link;
    /**
     * Both flags are declared on one line and change only through the constructor or the setters.
     */
    public boolean isPinned, hide;

    public Links(String title, String link, boolean isPinned, boolean hide) {
        this.title = title;
        this.link = link;
        this.isPinned = isPinned;
        this.hide = hide;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
