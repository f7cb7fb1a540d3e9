package il.co.calrivia.data;

import android.app.PendingIntent;

/**
 * Title, icon and intent of one notification action button.
 */
public class NotificationAction {
    private String title;
    private int image;
    private PendingIntent intent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public PendingIntent getIntent() {
        return intent;
    }

    public void setIntent(PendingIntent intent) {
        this.intent = intent;
    }
}
