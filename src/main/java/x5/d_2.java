package x5;

/** The camera could not be opened. */
public final class d_2 extends Exception {
}
