/*
 * Value object for one row of an option menu: a title plus an optional image, second text, second
 * image, key and last-row flag, all fixed at construction and read back through getters. Only the
 * (title, image) constructor marks the item TYPE_ITEM_WITH_IMAGE; every other constructor marks it
 * TYPE_ITEM_NO_IMAGE, so a view can branch on getType().
 */
package il.co.calrivia.data;

public class OptionMenuItem {
    public static final int TYPE_ITEM_NO_IMAGE = 1;
    public static final int TYPE_ITEM_WITH_IMAGE = 0;
    private int type;
    private String title;
    private String secondText;
    /**
     * Stays 0 when the constructor used takes no image.
     */
    private int image;
    private int secondImage;
    /**
     * Stays false unless one of the two constructors taking isLast sets it.
     */
    private boolean isLast = false;
    private String key;

    public OptionMenuItem(String title) {
        this.title = title;
        this.type = TYPE_ITEM_NO_IMAGE;
    }
    public OptionMenuItem(String title, int image) {
        this.title = title;
        this.image = image;
        this.type = TYPE_ITEM_WITH_IMAGE;
    }
    public OptionMenuItem(String title, String key){
        this.title=title;
        this.key=key;
        this.type= TYPE_ITEM_NO_IMAGE;
    }
    public OptionMenuItem(String title, String secondText, int secondImage){
        this.title = title;
        this.secondText = secondText;
        this.secondImage = secondImage;
        this.type = TYPE_ITEM_NO_IMAGE;
    }
    public OptionMenuItem(String title, boolean isLast) {
        this.title = title;
        this.type = TYPE_ITEM_NO_IMAGE;
        this.isLast = isLast;
    }
    public OptionMenuItem(String title,String key, boolean isLast) {
        this.title = title;
        this.key=key;
        this.type = TYPE_ITEM_NO_IMAGE;
        this.isLast = isLast;
    }

    public String getTitle() { return title; }
    public String getSecondText(){return secondText;}
    public int getType() { return type; }
    public boolean isLast() { return isLast; }
    public int getImage() { return image; }
    public int getSecondImage() { return secondImage;}
    public String getKey(){return key;}
}
