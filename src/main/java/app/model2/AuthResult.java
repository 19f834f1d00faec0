package app.model2;

/**
 * The outcome of a login or report-login request: LoginManager.processAuthenticateResult and
 * MainActivity fill it from the server's answer.
 */
public final class AuthResult {
    public boolean success;
    public String message;
    public int statusId;
    /** TCS_Status: whether the salesman still has to accept the terms of use. */
    public int tcsStatus;
    public String termsOfUseUrl;
    public String termsOfUseAUrl;
    public int authenticationMode;
    public String tempTokenId;

    public void setProcessStatus(boolean success) {
        this.success = success;
    }
}
