package util;

public class Assert {
    /** A false condition stops the caller with an unchecked error. */
    public static void myassert(boolean condition) {
	if (!condition) throw new RuntimeException("Assertion failed");
    }
}
