/*
 * Repeats a string a given number of times, returning it unchanged for one copy and an empty
 * string for zero copies or empty input.
 */
package app.barcode.util;

public abstract class Strings {
    public static String repeat(String str, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("count is negative: " + count);
        } else {
            int length = str.length();
            if (count != 0 && length != 0) {
                if (count == 1) {
                    return str;
                }
                // Dividing instead of multiplying keeps the check itself from overflowing: a
                // 3-character string repeated 1000000000 times fails because 3 > 2147483647 /
                // 1000000000 = 2.
                if (str.length() > Integer.MAX_VALUE / count)
                    throw new OutOfMemoryError("Repeating " + str.length() + " bytes String " + count +
                            " times will produce a String exceeding maximum size.");

                StringBuilder result = new StringBuilder(length * count);
                for (int i = 0; i < count; i++) {
                    result.append(str);
                }
                return result.toString();
            } else {
                return "";
            }
        }
    }
}
