/*
 * Holds one compile-time constant; being static final, its value is inlined into the code that
 * reads it.
 */
package il.co.calrivia.widgets;

/**
 * No custom font is loaded: widgets use the system font.
 */
public class FontTypeface {
    public static final boolean IS_INITIALISED = false;
}
