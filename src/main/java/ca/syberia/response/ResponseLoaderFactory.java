/*
 * Builds a ResponseLoader for a response URL and keeps it in a static map keyed by URL, so
 * repeated create calls for one URL share a loader until a daemon timer drops the entry after
 * s_lifetime milliseconds, or until clear or remove does. For the http protocol the file is first
 * looked up in the cache directory; on a miss it is downloaded through the pluggable HTTP client
 * factory and copied there. Any other URL is opened as a local file. The stream is then marked,
 * classified from content type, path and content, reset, and passed to the loader for the detected
 * format.
 */
package ca.syberia.response;

import ca.syberia.response.exceptions.ExtendedAssertionError;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.exceptions.UnknownResponseFileTypeException;
import ca.syberia.response.internals.ResponseFileType;
import ca.syberia.response.internals.ResponseFileTypeClassifier;
import ca.syberia.response.read.datalessSeed.DatalessSeedResponseLoader;
import ca.syberia.response.read.json.JsonResponseLoader;
import ca.syberia.response.read.rsp.RspResponseLoader;
import ca.syberia.response.read.sac.paz.hydra.HydraPazResponseLoader;
import ca.syberia.response.read.sac.paz.usgs.USGSPazResponseLoader;
import ca.syberia.util.Log;
import ca.syberia.web.GenericHttpClient;
import ca.syberia.web.GenericHttpClientFactory;
import ca.syberia.web.SimpleHttpClientFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates and caches ResponseLoader objects for response files.
 */
public class ResponseLoaderFactory
{
    private static final String SPACE_FAILED = " failed:";

    private static final String HASH_FILE_NAME_PREFIX = "0x";
    /**
     * Case-insensitive match for names that begin with "0x" and hex digits; group 1 holds the
     * digits, so "0xAB12_resp" yields "AB12".
     */
    private static final Pattern HASH_FILE_NAME_PATTERN = Pattern.compile(HASH_FILE_NAME_PREFIX + "([a-f0-9]+).*", Pattern.CASE_INSENSITIVE);

    /**
     * Read when each loader's removal timer is scheduled, so a new value affects only loaders
     * created afterwards.
     */
    private static long s_lifetime = 30000;

    /**
     * Guarded by the class lock, since every method that touches it is synchronized, including
     * remove, which the timer threads call.
     */
    private static Map<URL, ResponseLoader> s_responseLoaders = new HashMap<URL, ResponseLoader>();

    private static GenericHttpClientFactory s_httpClientFactory = new SimpleHttpClientFactory();

    /**
     * A relative directory such as "." resolves against the process working directory.
     */
    private static String s_cacheDirectory = ".";

    private ResponseLoaderFactory() {}

    static synchronized void setHttpClientFactory(GenericHttpClientFactory factory)
    {
        s_httpClientFactory = factory;
    }

    static synchronized void remove(URL responseUrl)
    {
        s_responseLoaders.remove(responseUrl);
    }

    /**
     * Create the ResponseLoader.
     */
    public static synchronized ResponseLoader create(URL responseUrl) throws IOException, UnknownResponseFileTypeException, ResponseLoaderException, URISyntaxException
    {
        // Create the ResponseLoader
        if (!s_responseLoaders.containsKey(responseUrl))
        {
            // createLoader runs while the class lock is held, so a download blocks every other
            // factory call until it finishes; if it throws, nothing is stored and the next call
            // tries again.
            s_responseLoaders.put(responseUrl, createLoader(responseUrl));
        }

        return s_responseLoaders.get(responseUrl);
    }

    /**
     * Create the ResponseLoader.
     */
    public static synchronized ResponseLoader create(String fileName) throws IOException, UnknownResponseFileTypeException, ResponseLoaderException, URISyntaxException
    {
        // The path becomes a file: URL, so it is cached under that URL and opened through the
        // local-file branch.
        return create(new File(fileName).toURI().toURL());
    }


    /**
     * Clears the ResponseLoaderFactory's list of cached ResponseLoader objects.
     */
    public static synchronized void clear()
    {
        s_responseLoaders.clear();
    }

    /**
     * Sets the maximum lifetime for responses returned by the factory.
     * Parameter lifetime is in milliseconds.
     */
    public static synchronized void setLifetime(long lifetime)
    {
        s_lifetime = lifetime;
    }

    /**
     * Sets the cache directory for response files loaded from URLs.
     * Default is the current working directory.
     */
    public static synchronized void setCacheDirectory(String directory)
    {
        s_cacheDirectory = directory;
    }

    private static ResponseLoader createLoader(final URL responseUrl) throws UnknownResponseFileTypeException, IOException, ResponseLoaderException, URISyntaxException
    {
        ResponseLoader responseLoader = null;
        InputStream is = null;
        String contentType = null;
        try
        {
            // Only the exact protocol "http" uses the cache and the HTTP client; any other
            // protocol, https included, goes to the local branch, where new File(URI) accepts only
            // file URIs.
            if (responseUrl.getProtocol().equals("http"))
            {
                is = readFromCache(responseUrl);
                if (is == null)
                {
                    GenericHttpClient httpClient = null;
                    try
                    {
                        httpClient = s_httpClientFactory.create(responseUrl.toString());
                        httpClient.get();
                        if (!httpClient.isResultOK())
                        {
                            throw new IOException("HTTP error getting response: " + httpClient.getResponseCode());
                        }
                        // A content type is known only for a fresh download; for cache hits and
                        // local files it stays null, so the classifier relies on the path and the
                        // bytes.
                        contentType = httpClient.getResponseHeader("Content-Type");
                        is = httpClient.getResponseBodyAsStream();
                        is = writeToCache(responseUrl, is);
                    }
                    catch (MalformedURLException e)
                    {
                        throw new ExtendedAssertionError("ResponseLoader cannot be constructed with an invalid URL.", e);
                    }
                    finally
                    {
                        if (httpClient != null)
                        {
                            httpClient.end();
                        }
                    }
                }
            }
            else
            {
                File localResponse = new File(responseUrl.toURI());
                is = new BufferedInputStream(new FileInputStream(localResponse));
            }

            // A read limit of Integer.MAX_VALUE lets the classifier read as far as it needs and
            // still rewind to the first byte; createResponseLoader rejects any stream without mark
            // support.
            is.mark(Integer.MAX_VALUE);
            ResponseFileType responseType = ResponseFileTypeClassifier.determine(contentType, responseUrl.getPath(), is);
            is.reset();

            responseLoader = createResponseLoader(is, responseType);
        }
        finally
        {
            // The stream is closed once the loader is built, so each loader must take all it needs
            // while being constructed.
            if (is != null)
            {
                is.close();
            }
        }

        // Make sure the cached ResponseLoader is only valid for s_lifetime msec.
        new Timer(true).schedule(
            new TimerTask()
            {
                @Override
                public void run()
                {
                    // Each loader gets its own daemon timer thread, which never keeps the JVM
                    // alive; because removal is by URL, a timer left over from before clear can
                    // drop a newer loader for the same URL early.
                    ResponseLoaderFactory.remove(responseUrl);
                }
            },
            s_lifetime);
        return responseLoader;
    }

    private static ResponseLoader createResponseLoader(InputStream inputStream, ResponseFileType responseType) throws ResponseLoaderException
    {
        // Null or UNKNOWN is rejected up front; any other type without a case reaches the default
        // branch and becomes a ResponseLoaderException.
        if (responseType == null || responseType == ResponseFileType.UNKNOWN)
        {
            throw new IllegalArgumentException("fileType cannot be unknown.");
        }

        if (!inputStream.markSupported())
        {
            throw new IllegalArgumentException("inputStream must support mark()");
        }

        // Create the ResponseLoader
        ResponseLoader out = null;
        try
        {
            switch (responseType)
            {

                case USGS_PAZ:
                    out = new USGSPazResponseLoader(inputStream);
                    break;

                case HYDRA_PAZ:
                    out = new HydraPazResponseLoader(inputStream);
                    break;

                case RSP:
                    out = new RspResponseLoader(inputStream);
                    break;

                case DATALESS_SEED:
                    out = new DatalessSeedResponseLoader(inputStream);
                    break;

                case JSON:
                    out = new JsonResponseLoader(inputStream);
                    break;

                default:
                    throw new ResponseLoaderException("Format not supported. (" + responseType + ")");
            }
        }
        catch (IOException e)
        {
            // IOExceptions from a loader constructor are wrapped so that create reports format
            // read failures as ResponseLoaderException.
            throw new ResponseLoaderException("Error reading " + responseType.toString() + " response: ", e);
        }

        Log.verbose(ResponseLoaderFactory.class, 1, "Response loader created. (" + responseType.getExtension() + ")");

        return out;
    }

    private static InputStream writeToCache(URL url, InputStream is) throws IOException
    {
        // The cache file is named only by the last path segment, so URLs with the same file name
        // on different hosts or directories share one cache file.
        File file = createFileFromUrl(url);
        OutputStream os = null;
        try
        {
            // If the cache file cannot be opened, a warning is logged and the downloaded stream is
            // returned as is, uncached.
            os = new FileOutputStream(file);
        }
        catch (IOException e)
        {
            Log.warning(ResponseLoaderFactory.class, 11, "Caching response file for URL " + url.toString() + SPACE_FAILED, e);
        }

        if (os != null)
        {
            // Copy until end of stream; available() may be 0 before all data has arrived.
            int b;
            try
            {
                while ((b = is.read()) != -1)
                {
                    os.write(b);
                }
            }
            finally
            {
                os.close();
            }
            // After the copy the network stream is closed and a buffered stream over the cached
            // file is returned, so the caller reads the data from disk.
            is.close();

            return new BufferedInputStream(new FileInputStream(file));
        }
        else
        {
            return is;
        }
    }

    private static File createFileFromUrl(URL url)
    {
        File path = new File(url.getPath());
        return new File(s_cacheDirectory, path.getName());
    }

    private static InputStream readFromCache(URL url)
    {
        File file = getFileFromUrl(url);

        if (file.exists())
        {
            try
            {
                return new BufferedInputStream(new FileInputStream(file));
            }
            catch (IOException e)
            {
                Log.warning(ResponseLoaderFactory.class, 12, "Reading cached response file for URL " + url.toString() + SPACE_FAILED, e);
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Lookup differs from createFileFromUrl: a "0x" hex name may match a cached file whose name
     * only shares that prefix.
     */
    private static File getFileFromUrl(URL url)
    {
        File path = new File(url.getPath());

        String name = path.getName();
        Matcher matcher = HASH_FILE_NAME_PATTERN.matcher(name);
        if (matcher.matches())
        {
            // Any cached file whose lowercased name starts with "0x" and the lowercased digits is
            // a hit, so a URL ending "0xAB12.dataless" matches a cached "0xab12_old.rsp".
            final String prefix = HASH_FILE_NAME_PREFIX + matcher.group(1).toLowerCase();
            File currentDir = new File(s_cacheDirectory);
            File[] matchingFiles = currentDir.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String fileName)
                {
                    return fileName.toLowerCase().startsWith(prefix);
                }
            });
            // listFiles gives null when the directory is missing or unreadable; with several
            // matches the choice depends on listing order, which File does not define.
            if (matchingFiles != null && matchingFiles.length > 0)
            {
                return matchingFiles[0];
            }
        }


        // Fallback is the exact name in the cache directory, the same name writeToCache writes to.
        return new File(s_cacheDirectory, name);
    }
}
