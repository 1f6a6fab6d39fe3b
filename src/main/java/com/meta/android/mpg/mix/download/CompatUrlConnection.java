/*
 * Forwards requests, headers, response codes, streams and disconnects to the wrapped connection,
 * and works out the content length itself from the header.
 */
package com.meta.android.mpg.mix.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Wraps a connection on platforms before N, whose URLConnection has no getContentLengthLong.
 */
class CompatUrlConnection extends HttpURLConnection {
    private final HttpURLConnection conn;

    CompatUrlConnection(HttpURLConnection conn) {
        // Only the overridden methods reach conn; any other method acts on the wrapper's own
        // unconnected state.
        super(conn.getURL());
        this.conn = conn;
    }

    @Override
    public long getContentLengthLong() {
        try {
            // A missing or non-numeric header gives -1, since parseLong throws
            // NumberFormatException for null too; "2048" gives 2048.
            return Long.parseLong(conn.getHeaderField("content-length"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void setRequestProperty(String key, String value) {
        conn.setRequestProperty(key, value);
    }

    @Override
    public String getHeaderField(String name) {
        return conn.getHeaderField(name);
    }

    @Override
    public int getResponseCode() throws IOException {
        return conn.getResponseCode();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return conn.getInputStream();
    }

    @Override
    public void connect() throws IOException {
        conn.connect();
    }

    @Override
    public void disconnect() {
        conn.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return conn.usingProxy();
    }
}
