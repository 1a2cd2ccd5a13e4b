package x5;

/** The scanner was already started. */
public final class b_2 extends Exception {
}
