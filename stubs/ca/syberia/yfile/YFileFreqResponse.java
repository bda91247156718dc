package ca.syberia.yfile;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's Y-file response reader. Not yet implemented.
 */
public class YFileFreqResponse
{
    public YFileFreqResponse(InputStream inputStream) throws IOException
    {
        throw new IOException("RSP reading is not yet implemented.");
    }

    public Header getHeader()
    {
        return null;
    }

    public static class Header
    {
        public long getStartDate() { return 0; }

        public long getEndDate() { return 0; }

        public String getDescription() { return null; }

        public String getDatabaseComment() { return null; }
    }
}
