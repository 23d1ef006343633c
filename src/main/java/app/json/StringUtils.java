/*
 * Treats null, empty and whitespace-only strings as blank by trimming first.
 */
package app.json;

public abstract class StringUtils {
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
