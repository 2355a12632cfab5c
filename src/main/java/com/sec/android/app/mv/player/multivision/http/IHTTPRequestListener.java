/*
 * Receives each parsed request on HTTPServer's worker threads, possibly concurrently.
 */
package com.sec.android.app.mv.player.multivision.http;

public interface IHTTPRequestListener {
    void httpRequestRecieved(HTTPRequest httpReq);
}
