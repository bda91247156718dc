/*
 * Writes channel responses into the dataless SEED file given at construction by handing them to a
 * SeedManager. A single response is wrapped in a one-element list, so both export paths end in the
 * same call.
 */
package ca.syberia.response.write.dataless;

import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.response.ResponseWriter;
import ca.syberia.response.exceptions.ResponseWriterException;
import ca.syberia.seed.SeedManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatalessSeedResponseWriter implements ResponseWriter {

	private final File m_seedFile;
	
	public DatalessSeedResponseWriter(File seedFile) {
		this.m_seedFile = seedFile;
	}

	@Override
	public void exportChannelResponse(ChannelResponse response) throws ResponseWriterException {
		List<ChannelResponse> responses = new ArrayList<ChannelResponse>(1);
		responses.add(response);
		exportChannelResponses(responses);
	}

	@Override
	public void exportChannelResponses(List<ChannelResponse> responses) throws ResponseWriterException {
		// A new manager is created on every export call, so no manager state carries over between
		// calls.
		SeedManager seedManager = new SeedManager();
		seedManager.writeDatalessSeedResponses(m_seedFile, responses);
	}

}
