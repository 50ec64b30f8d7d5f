// Stand-in for the okhttpfinal library (cn.finalteam.okhttpfinal), written for this project.
package cn.finalteam.okhttpfinal;

/**
 * Answer of one request, always called on the main thread: onStart, then onSuccess or onFailure,
 * then onFinish.
 */
public class BaseHttpRequestCallback<T> {

    /** errorCode given to onFailure when no reply came (no connection, time-out, bad address). */
    public static final int ERROR_RESPONSE_UNKNOWN = 1001;

    public void onStart() {
    }

    protected void onSuccess(T t) {
    }

    /** errorCode is the HTTP status of a non-2xx reply, or ERROR_RESPONSE_UNKNOWN. */
    public void onFailure(int errorCode, String msg) {
    }

    public void onFinish() {
    }
}
