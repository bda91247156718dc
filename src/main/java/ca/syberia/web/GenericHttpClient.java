package ca.syberia.web;

import java.io.IOException;
import java.io.InputStream;

/**
 * A client for one HTTP request.
 */
public interface GenericHttpClient
{
    /**
     * Sends the GET request and reads the status of the answer.
     */
    void get() throws IOException;

    /**
     * @return true when the answer has a 2xx status.
     */
    boolean isResultOK();

    int getResponseCode();

    String getResponseHeader(String name);

    InputStream getResponseBodyAsStream() throws IOException;

    /**
     * Releases the connection.
     */
    void end();
}
