/*
 * Extends the shared menu item with a numeric id and a set of constant keys that the app compares
 * against that id.
 */
package il.co.calrivia.actograph.server_request_data;

import il.co.calrivia.server_request_data.MenuItem;

public class IFeelMenuItem extends MenuItem {
    /**
     * The negative keys can never collide with the non-negative ones, such as 3 and 5.
     */
    public static final int KEY_SEND_FEED_BACK = -1;
    public static final int KEY_ARTICLES = -2;
    public static final int KEY_QA = -3;
    public static final int KEY_START_QUESTIONNAIRE = -4;
    public static final int KEY_TERM_OF_USE = 3;
    public static final int KEY_HOW_APP_WORKS = 5;

    /**
     * The id stays 0 when either the no-argument or the three-argument constructor is used, and 0
     * matches none of the keys above.
     */
    private int id;

    public IFeelMenuItem() {
    }

    public IFeelMenuItem(String title, String link, String image) {
        super(title, link, image);
    }

    public IFeelMenuItem(int id, String title, String link, String image) {
        super(title, link, image);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
