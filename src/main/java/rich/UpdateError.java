package rich;

/**
 * Why an update step failed: a message for the user.
 */
public class UpdateError extends Exception {

    public UpdateError(String message) {
        super(message);
    }
}
