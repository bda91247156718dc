/*
 * Declares how to get a client for one URL; creation may throw MalformedURLException.
 */
package ca.syberia.web;

import java.net.MalformedURLException;

public interface GenericHttpClientFactory
{
    GenericHttpClient create(String url) throws MalformedURLException;
}
