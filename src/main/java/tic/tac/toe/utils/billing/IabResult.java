package tic.tac.toe.utils.billing;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a failure or a success by
 * calling {@link #isFailure()}, {@link #isSuccess()}.
 */
public class IabResult {

    int response;
    String message;
    public IabResult(int response, String message) {
        this.response = response;

        // A null or blank message falls back to the bare response description; otherwise the
        // description is appended after the caller's text.
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        }else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Only response code 0 is success; every other code, negative ones included, is a failure.
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
