package encoding;

/** No encoder is known for a value's type. */
public final class EncoderLookupException extends RuntimeException {

    public EncoderLookupException(String message) {
        super(message);
    }
}
