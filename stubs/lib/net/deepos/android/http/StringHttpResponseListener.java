package net.deepos.android.http;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): a response
 * read as text.
 */
public abstract class StringHttpResponseListener extends HttpResponseListener {

    public abstract void onSuccess(int statusCode, String content);
}
