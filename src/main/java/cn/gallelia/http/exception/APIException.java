package cn.gallelia.http.exception;

/**
 * A failed request with its code and the text to show.
 */
public class APIException extends Exception {
    private final int code;

    public APIException(int code, String message) {
        super(message);
        this.code = code;
    }
}
