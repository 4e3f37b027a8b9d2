/*
 * A callback that receives a report outcome as an integer code plus a message.
 */
package analytics.collect;

public interface ReportCallback {

    void onResult(int success, String message);
}
