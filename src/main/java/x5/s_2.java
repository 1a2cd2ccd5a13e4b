package x5;

/** The device has no camera. */
public final class s_2 extends Exception {
}
