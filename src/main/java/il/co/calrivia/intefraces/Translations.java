/*
 * Contract for text lookups keyed by a class file name plus a default string id, returning plain
 * text, text with extras substituted, or styled CharSequence variants. The styled variants
 * optionally take a text color, a ClickableSpan, and start and end markers around the link text.
 */
package il.co.calrivia.intefraces;

import android.text.style.ClickableSpan;

public interface Translations {

	String getTranslation(String classFileName, int defaultStringId);

	CharSequence getSpannableTranslation(String classFileName, int defaultStringId);

	CharSequence getSpannableTranslation(String classFileName, int defaultStringId, ClickableSpan span);

	CharSequence getSpannableTranslation(String classFileName, int defaultStringId, int textColor);

	CharSequence getSpannableTranslation(String classFileName, int defaultStringId, int textColor, ClickableSpan span);

	CharSequence getSpannableTranslation(String classFileName, int defaultStringId, int textColor, String startLink, String endLink, ClickableSpan span);

	String getTranslationWithReplace(String classFileName, int defaultStringId, String... extras);

}
