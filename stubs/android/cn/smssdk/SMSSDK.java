// Stand-in for the SMS verification SDK's constants (library not served by any registry).
package cn.smssdk;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    /** The event reported when the user submits the verification. */
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
}
