package util;

public abstract class Objects {

    /** Returns text, or throws an IllegalArgumentException with message when it is null or empty. */
    public static String checkNotEmpty(String text, String message) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return text;
    }
}
