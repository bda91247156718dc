/*
 * Serves test resources from an in-process HTTP server on the loopback address and checks the
 * loader factory's download cache. Downloaded bodies are expected to land in the cache folder
 * under the last path segment. Once the server is stopped, a URL ending in the same hash written
 * in lower case must still load, so it can only be satisfied from the cache. A short lifetime must
 * make the factory hand out a new loader. The factory's settings are static, so each test restores
 * them afterwards.
 */
package ca.syberia.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpTest
{
    @TempDir
    File m_cache;

    /**
     * Resets the static factory state: cache folder ".", lifetime 30000, and no remembered
     * loaders, so later tests see defaults.
     */
    @AfterEach
    void restoreFactory()
    {
        ResponseLoaderFactory.setCacheDirectory(".");
        ResponseLoaderFactory.setLifetime(30000);
        ResponseLoaderFactory.clear();
    }

    /**
     * The body is read once; every request to the context gets it with status 200 and its exact
     * length as Content-Length.
     */
    private static void serve(HttpServer server, String path, String resource, String contentType) throws Exception
    {
        byte[] body = Files.readAllBytes(Path.of(HttpTest.class.getResource(resource).toURI()));
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
    }

    @Test
    void loadsOverHttpAndFromTheCache() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/responses/0xAB12CD", "/IU_ANMO_BHZ.sac", "text/plain");
        serve(server, "/responses/cola", "/IU_COLA_BHZ.json", "application/response.json");
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ResponseLoaderFactory.setCacheDirectory(m_cache.getPath());
        try
        {
            // The SAC body is served as text/plain, so the format must be recognised from the
            // content.
            assertEquals(1, ResponseLoaderFactory.create(new URL(base + "/responses/0xAB12CD")).getAllChannelResponses().size());
            assertEquals(1, ResponseLoaderFactory.create(new URL(base + "/responses/cola")).getAllChannelResponses().size());
            // No context matches /missing, so the server answers 404 and creation is expected to
            // throw IOException.
            assertThrows(IOException.class, () -> ResponseLoaderFactory.create(new URL(base + "/missing")));
        }
        finally
        {
            server.stop(0);
        }
        assertTrue(new File(m_cache, "0xAB12CD").isFile());
        assertTrue(new File(m_cache, "cola").isFile());

        // Clearing drops loaders held in memory, so the next create must go to the cache folder.
        ResponseLoaderFactory.clear();
        URL hash = new URL(base + "/elsewhere/0xab12cd");
        ResponseLoader cached = ResponseLoaderFactory.create(hash);
        assertEquals(1, cached.getAllChannelResponses().size());
        // The cached COLA file must still give all three stages.
        assertEquals(3, ResponseLoaderFactory.create(new URL(base + "/responses/cola")).getAllChannelResponses().get(0).getFilterGroup().size());

        ResponseLoaderFactory.clear();
        // Sleeping 500 outlasts a lifetime of 50, so the next create is expected to return a
        // different loader.
        ResponseLoaderFactory.setLifetime(50);
        ResponseLoader shortLived = ResponseLoaderFactory.create(hash);
        Thread.sleep(500);
        assertNotSame(shortLived, ResponseLoaderFactory.create(hash));
    }
}
