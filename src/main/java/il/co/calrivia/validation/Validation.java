/*
 * Checks user-entered text: null, empty and all-space strings such as "  " are invalid.
 */
package il.co.calrivia.validation;

public class Validation {

    /**
     * A field is valid when it holds more than white space.
     */
    public static boolean isFieldValid(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
