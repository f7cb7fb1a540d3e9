/*
 * Plain holder for a menu entry's title, link and image, set once through the constructor and only
 * read afterwards.
 */
package il.co.calrivia.server_request_data;

/**
 * A menu entry: the title shown, the link it opens and its image.
 */
public class MenuItem {
    private String title;
    private String link;
    private String image;

    /**
     * Leaves all three fields null.
     */
    public MenuItem() {
    }

    public MenuItem(String title, String link, String image) {
        this.title = title;
        this.link = link;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
