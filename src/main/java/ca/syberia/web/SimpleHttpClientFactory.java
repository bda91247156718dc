/*
 * Implements the factory interface by building a new HttpClient for the given URL on each call.
 */
package ca.syberia.web;

import java.net.MalformedURLException;

/**
 * Creates {@link HttpClient} objects.
 */
public class SimpleHttpClientFactory implements GenericHttpClientFactory
{
    @Override
    public GenericHttpClient create(String url) throws MalformedURLException
    {
        // No client is cached, so callers never share one instance.
        return new HttpClient(url);
    }
}
