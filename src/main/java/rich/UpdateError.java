package rich;

/**
 * Why an update step failed: a code telling the kind of failure and a message for the user.
 */
public class UpdateError extends Exception {

    /** The server answered the download with a status other than 200. */
    public static final int DOWNLOAD_HTTP_STATUS = 1;
    /** The download could not be made or saved (bad URL, no connection, broken stream, disk). */
    public static final int DOWNLOAD_IO = 2;

    private final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
