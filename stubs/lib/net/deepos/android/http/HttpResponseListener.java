package net.deepos.android.http;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): the callbacks
 * of an HTTP request, called on the main thread.
 */
public abstract class HttpResponseListener {

    public abstract void onStart();

    public abstract void onFinish();

    /**
     * @param statusCode the HTTP status, or 0 when the server could not be reached
     */
    public abstract void onFailure(int statusCode, String content, Throwable error);
}
