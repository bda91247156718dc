/*
 * Sends one GET to a fixed URL: get opens the connection and records the status, after which the
 * header, body and end methods act on that connection; calling the header or body methods before
 * get fails on the null connection.
 */
package ca.syberia.web;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An HTTP client over {@link HttpURLConnection}.
 */
public class HttpClient implements GenericHttpClient
{
    private final URL m_url;
    private HttpURLConnection m_connection;
    /**
     * Stays -1 until get returns, so isResultOK is false before then or when get throws.
     */
    private int m_responseCode = -1;

    public HttpClient(String url) throws MalformedURLException
    {
        m_url = new URL(url);
    }

    public URL getUrl()
    {
        return m_url;
    }

    @Override
    public void get() throws IOException
    {
        m_connection = (HttpURLConnection) m_url.openConnection();
        m_connection.setRequestMethod("GET");
        m_responseCode = m_connection.getResponseCode();
    }

    @Override
    public boolean isResultOK()
    {
        return m_responseCode >= 200 && m_responseCode < 300;
    }

    @Override
    public int getResponseCode()
    {
        return m_responseCode;
    }

    @Override
    public String getResponseHeader(String name)
    {
        return m_connection.getHeaderField(name);
    }

    @Override
    public InputStream getResponseBodyAsStream() throws IOException
    {
        return m_connection.getInputStream();
    }

    @Override
    public void end()
    {
        // Lets end be called when get never ran.
        if (m_connection != null)
        {
            m_connection.disconnect();
        }
    }
}
