/*
 * Title-cases text word by word, where words are separated by whitespace, and keeps all whitespace
 * as it is.
 */
package in.garritra.utils;

public class StringUtils {
    /*Title case helper*/
    public static String toTitleCase(String original) {

        if (null == original) {
            return null;
        }

        StringBuilder sb = new StringBuilder(original);
        int len = sb.length();

        boolean capNext = true;

        for (int i = 0; i < len; i++) {
            char chr = sb.charAt(i);

            if (capNext) {

                //skip spaces
                if (Character.isWhitespace(chr))
                    continue;

                //set the char to title case
                sb.setCharAt(i, Character.toTitleCase(chr));
                capNext = false;
            } else {
                if (Character.isWhitespace(chr)) {
                    // Whitespace ends a word, so the next non-whitespace character is title-cased
                    // and the rest are lowercased: "hELLO  wORLD" becomes "Hello  World", and null
                    // returns null.
                    capNext = true;
                } else {
                    sb.setCharAt(i, Character.toLowerCase(chr));
                }
            }
        }

        return sb.toString();
    }
}
