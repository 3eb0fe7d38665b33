package app.util;

import java.util.Random;

/**
 * Reads the values of the server's row maps. Gson gives every JSON number as a Double (12345.0),
 * so numbers go through Double and whole numbers are written without ".0".
 */
public class DataParseUtil {

    /**
     * One generator shared by every randomInt call.
     */
    private static final Random RANDOM = new Random();

    /**
     * Text of a value: "" for null, a whole number without its fraction (3.0 gives "3").
     */
    public static String getString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // The rint test keeps real fractions, so 2.5 stays "2.5". Infinity and NaN fall
            // through to their plain text.
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return String.valueOf((long) d);
            }
        }
        return value.toString();
    }

    /**
     * A number or numeric text as a long; 0 for null or text that is no number.
     */
    public static long toLong(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            // longValue drops the fraction, so 3.9 gives 3.
            return ((Number) value).longValue();
        }
        try {
            // Going through Double accepts "12.0" and "1e3" (1000); the fraction is cut off.
            return (long) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Long toLongValue(Object value) {
        return toLong(value);
    }

    public static int toInt(Object value) {
        // A long beyond the int range keeps only its low 32 bits.
        return (int) toLong(value);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for text that holds something besides blanks.
     */
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // max must not be below min, or nextInt throws. For 3 and 5 it draws nextInt(3), giving 3,
        // 4 or 5.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
