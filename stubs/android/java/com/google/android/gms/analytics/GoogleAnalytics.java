// Stand-in for Google Analytics v4 (GoogleAnalytics): the service is not served anywhere, so this
// only builds trackers from their XML settings; their hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleAnalytics getInstance(Context context) {
        // A new instance on every call, unlike Google Analytics, whose getInstance hands back one
        // shared instance.
        return new GoogleAnalytics(context);
    }

    /**
     * Reads the tracker settings from an XML resource: {@code <string name="ga_trackingId">}
     * becomes the "&tid" field.
     */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name")))
                    tracker.set("&tid", parser.nextText().trim());
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable tracker settings " + configResId, e);
        }
        return tracker;
    }
}
