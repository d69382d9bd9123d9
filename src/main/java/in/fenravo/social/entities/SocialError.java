/*
 * Holds an error message and numeric code for a social login failure; they are set through setters
 * and read back only through toString.
 */
package in.fenravo.social.entities;

public class SocialError {
    String errorMsg;
    int errorCode;

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "SocialError{" +
                "errorMsg='" + errorMsg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
