/*
 * Callbacks for a network request's outcome: an id-tagged response stream, an exception, a
 * timeout, a non-OK response or cancellation.
 */
package com.milenex.inphoshop.android.tools;

import java.io.InputStream;

public interface InternetConnectionListener {
    public void onReceivedResponse(InputStream inputStream, int id);
    public void onConnectionError(Exception e);
    public void onConnectionTimeout();
    public void onConnectionResponseNotOk();
    public void onCancelledConnection();
}
