/*
 * Holds the resource keys for the cancel and confirm alert texts.
 */
package il.co.calrivia.utils;

public class TranslateAlertsKey {

    public static final String KEY_ALERT_CANCEL = "alert_cancel";
    public static final String KEY_ALERT_CONFIRM = "alert_confirm";
}
