// Stand-in for the SMS verification SDK's EventHandler (library not served by any registry).
package cn.smssdk;

/** Receives the outcome of a verification; subclasses override afterEvent. */
public class EventHandler {
    /**
     * @param result SMSSDK.RESULT_COMPLETE on success (data: HashMap with "country" and "phone"),
     *               SMSSDK.RESULT_ERROR otherwise (data: a Throwable)
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
