package ca.syberia.response;

import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.response.exceptions.ResponseWriterException;

import java.util.List;

/**
 * ResponseWriter writes ChannelResponse objects to an output file.
 */
public interface ResponseWriter
{
    /**
     * Writes a ChannelResponse to the output file.
     *
     * @param response ChannelResponse object to be written.
     * @throws IllegalArgumentException if a ChannelResponse already
     * exists that matches the ChannelResponse's ChannelInfo.
     */
    public void exportChannelResponse (ChannelResponse response) throws ResponseWriterException;
    
    /**
     * Writes a list of ChannelResponse objects to the 
     * output file.
     *
     * @param responses List of ChannelResponse objects to be written.
     * @throws IllegalArgumentException if a ChannelResponse already
     * exists that matches the ChannelResponse's ChannelInfo.
     */
    public void exportChannelResponses (List<ChannelResponse> responses) throws ResponseWriterException;
}
