package app.error;

import util.Objects;

/**
 * An exception that carries an error code.
 */
public final class FuelException extends Exception {

    /**
     * The code of the error/exception.
     */
    public final int code;


    /**
     * Creates a new exception instance.
     *
     * @param message The detail message. Must not be empty.
     * @param code    The code of the error.
     */
    public FuelException(String message, int code) {
        super(message);
        Objects.checkNotEmpty(
            message,
            "Provided message must not be empty."
        );
        this.code = code;
    }


    /**
     * Creates a new exception instance with error code 13.
     * <p>
     * This constructor is useful to create exceptions which
     * are caused by exceptions.
     *
     * @param message The detail message. Must not be empty.
     * @param cause   The cause.
     */
    public FuelException(String message, Exception cause) {
        super(message, cause);
        Objects.checkNotEmpty(
            message,
            "Provided message must not be empty."
        );
        this.code = 13;
    }

}
