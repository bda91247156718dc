/*
 * Parses a dataless SEED volume into volume index, abbreviation and station controls, looks up a
 * channel's response in them, and writes responses out as a new volume. Reading decodes one
 * character per byte and cuts the text into records of the length that the volume identifier
 * announces. It then joins blockettes split across records and routes each blockette by type into
 * the controls this object holds. Writing groups responses by network and station and builds every
 * header's blockettes first, so the abbreviation table is complete. It then predicts record
 * sequence numbers so that the station index can point at each station's first record.
 */
package ca.syberia.seed;

import static ca.syberia.seed.blockettes.Blockette.formatFixed;
import static ca.syberia.seed.blockettes.Blockette.formatInteger;
import static ca.syberia.seed.blockettes.Blockette.formatTime;
import static ca.syberia.seed.blockettes.Blockette.formatVariable;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.response.exceptions.ResponseWriterException;
import ca.syberia.seed.blockettes.Blockette;
import ca.syberia.seed.blockettes.ChannelIdentifier52;
import ca.syberia.seed.blockettes.StationIdentifier50;
import ca.syberia.util.Log;
import ca.syberia.util.Time;
import ca.syberia.util.channelpath.ChannelPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes dataless SEED 2.4 volumes: the control headers (volume, abbreviation and station) in logical
 * records. A record starts with a sequence number, its header type and a {@code *} where it continues the blockette
 * of the record before; blank padding ends it.
 */
public class SeedManager
{
    /**
     * Blockette 10 must open the first record, and its record length field is a power-of-two
     * exponent.
     */
    private static final int VOLUME_IDENTIFIER = 10;
    private static final int RECORD_HEADER_LENGTH = 8;
    /**
     * Written volumes always use records of 2^12 = 4096 characters, each holding 4088 characters
     * of data after the 8-character header.
     */
    private static final int RECORD_LENGTH_EXPONENT = 12;
    private static final int RECORD_LENGTH = 1 << RECORD_LENGTH_EXPONENT;
    /**
     * Each station index entry is a 5-character station code followed by a 6-digit sequence
     * number.
     */
    private static final int STATION_INDEX_ENTRY_LENGTH = 5 + 6;
    /**
     * The record types accepted as control headers, blank included; the first record of any other
     * type ends the reading.
     */
    private static final String CONTROL_HEADER_TYPES = "VAST ";
    private static final char CONTINUATION = '*';

    /**
     * Null until a volume is read, and set back to null when reading fails; the other two controls
     * keep whatever was added before a failure.
     */
    private VolumeIndexControl m_volumeIndexControl;
    private final AbbreviationControl m_abbreviationControl = new AbbreviationControl();
    private final List<StationControl> m_stationControls = new ArrayList<StationControl>();

    /**
     * Reads a volume; one that cannot be read is logged and leaves no volume index control.
     */
    public void readSeed(InputStream inputStream)
    {
        try
        {
            // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets in the
            // volume.
            readVolume(new String(inputStream.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        catch (IOException | SeedReaderException | RuntimeException e)
        {
            // RuntimeException is caught as well, so malformed numbers or offsets out of range are
            // logged instead of propagating.
            Log.warning(this, 1, "Cannot read the SEED volume.", e);
            m_volumeIndexControl = null;
        }
    }

    private void readVolume(String volume) throws SeedReaderException
    {
        // The first blockette starts right after the 8-character record header.
        final Blockette volumeIdentifier = new Blockette(volume.substring(RECORD_HEADER_LENGTH));
        if (volumeIdentifier.getType() != VOLUME_IDENTIFIER)
        {
            throw new SeedReaderException("The volume does not start with a volume identifier blockette.");
        }
        volumeIdentifier.fixed(4); // format version
        // An exponent of 12 gives records of 4096 characters.
        final int recordLength = 1 << volumeIdentifier.integer(2);

        m_volumeIndexControl = new VolumeIndexControl();
        // Holds the text of a blockette cut off at the end of the previous record, to be prepended
        // when the next record is marked as a continuation.
        String continued = "";
        for (int start = 0; start < volume.length(); start += recordLength)
        {
            final String record = volume.substring(start, Math.min(start + recordLength, volume.length()));
            // Index 6 of the record header holds the header type.
            if (CONTROL_HEADER_TYPES.indexOf(record.charAt(6)) < 0)
            {
                break; // data records follow the control headers
            }
            // A leftover is joined only when index 7 holds the continuation mark; otherwise it is
            // dropped.
            final String data = (record.charAt(7) == CONTINUATION ? continued : "") + record.substring(RECORD_HEADER_LENGTH);
            int position = 0;
            // A blockette must start with a digit of its type, so blank padding, or too few
            // characters left for a header, ends the scan of this record.
            while (data.length() - position >= Blockette.HEADER_LENGTH && Character.isDigit(data.charAt(position)))
            {
                // The length field sits between the three-digit type and the end of the blockette
                // header, and it counts the whole blockette.
                final int length = Integer.parseInt(data.substring(position + 3, position + Blockette.HEADER_LENGTH));
                // A blockette running past the end of this record stays unread and is carried over
                // to the next record.
                if (position + length > data.length())
                {
                    break;
                }
                readBlockette(new Blockette(data.substring(position, position + length)));
                position += length;
            }
            // A leftover made only of padding is discarded, so it is never joined to the next
            // record.
            continued = data.substring(position).isBlank() ? "" : data.substring(position);
        }
    }

    private void readBlockette(Blockette blockette)
    {
        final int type = blockette.getType();
        // The volume index control is not null here because readVolume creates it before reading
        // any record.
        if (type == VolumeIndexControl.STATION_HEADER_INDEX)
        {
            m_volumeIndexControl.read(blockette);
        }
        else if (type == AbbreviationControl.GENERIC_ABBREVIATION || type == AbbreviationControl.UNITS_ABBREVIATION)
        {
            m_abbreviationControl.read(blockette);
        }
        else if (type == StationIdentifier50.TYPE)
        {
            // Each station identifier opens a new station control, and the channel blockettes
            // after it are attached to it.
            m_stationControls.add(new StationControl(new StationIdentifier50(blockette)));
        }
        else if (type == ChannelIdentifier52.TYPE)
        {
            // A channel identifier that comes before any station identifier makes getLast fail on
            // the empty list, and readSeed catches that.
            getLast(m_stationControls).addChannelIdentifier(new ChannelIdentifier52(blockette));
        }
        else if (type == ResponseStages.POLES_ZEROS || type == ResponseStages.COEFFICIENTS || type == ResponseStages.DECIMATION
                 || type == ResponseStages.GAIN || type == ResponseStages.FIR)
        {
            // Response blockettes are kept as their text on the channel identifier read most
            // recently.
            getLast(getLast(m_stationControls).getChannelIdentifiers()).getResponseBlockettes().add(blockette.toString());
        }
        // other blockettes are skipped by their length
    }

    private static <T> T getLast(List<T> list)
    {
        return list.get(list.size() - 1);
    }

    public VolumeIndexControl getVolumeIndexControl() { return m_volumeIndexControl; }

    public AbbreviationControl getAbbreviationControl() { return m_abbreviationControl; }

    public List<StationControl> getStationControls() { return m_stationControls; }

    /**
     * @return the response of the channel whose blockette 52 covers the range, null when none.
     */
    public ChannelResponse getChannelResponse(ChannelInfo channel, long startNanos, long endNanos)
    {
        // The first channel, in station then channel order, whose path matches and whose validity
        // holds the whole requested range is used.
        final InclusiveExclusiveTimeRange range = new InclusiveExclusiveTimeRange(startNanos, endNanos);
        for (StationControl stationControl : m_stationControls)
        {
            for (ChannelIdentifier52 channelIdentifier : stationControl.getChannelIdentifiers())
            {
                final ComponentId id = channelIdentifier.getComponentId();
                final double start = channelIdentifier.getStartTime();
                final double end = channelIdentifier.getEndTime();
                // An end equal to the start marks an open-ended validity: a start of 1000 s with
                // an end of 1000 s covers every range from 1000 s onward.
                final InclusiveExclusiveTimeRange validity = new InclusiveExclusiveTimeRange(Time.secondsToNanos(start),
                        end == start ? Long.MAX_VALUE : Time.secondsToNanos(end));
                if (new ChannelPath(id.getNetwork(), id.getStation(), id.getLocation(), id.getChannel()).equals(channel.getChannelPath())
                    && validity.contains(range))
                {
                    // The times passed here are the blockette 52 times in seconds, not the
                    // requested range.
                    return stationControl.createChannelResponse(id, m_abbreviationControl, start, end);
                }
            }
        }
        return null;
    }

    /**
     * Writes the responses as a dataless SEED volume, one station control header for each network and station.
     */
    public void writeDatalessSeedResponses(File file, List<ChannelResponse> responses) throws ResponseWriterException
    {
        // A fresh abbreviation table, filled as codes are requested while the station headers are
        // built.
        final AbbreviationControl abbreviations = new AbbreviationControl();
        // Keyed by network.station in first-seen order; each response must carry channel metadata,
        // or getChannel().getChannelPath() fails.
        final Map<String, List<ChannelResponse>> stations = new LinkedHashMap<String, List<ChannelResponse>>();
        for (ChannelResponse response : responses)
        {
            final ChannelPath path = response.getChannel().getChannelPath();
            stations.computeIfAbsent(path.getNetwork() + "." + path.getStation(), key -> new ArrayList<ChannelResponse>()).add(response);
        }

        final Map<String, List<String>> stationHeaders = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<ChannelResponse>> station : stations.entrySet())
        {
            final List<ChannelResponse> channels = station.getValue();
            final List<String> header = new ArrayList<String>();
            // The station blockette comes from the station's first response together with the
            // channel count, and the network description is taken from that first response only.
            header.add(StationIdentifier50.toBlockette(channels.get(0), channels.size(),
                    abbreviations.getDescriptionCode(channels.get(0).getChannel().getNetworkDescription())));
            for (ChannelResponse channel : channels)
            {
                // The signal units are the input units of the first stage, or empty for a response
                // with no stages.
                final String signalUnits = channel.getFilterGroup().size() > 0 ? channel.getFilterGroup().getFilter(0).getInputUnits() : "";
                header.add(ChannelIdentifier52.toBlockette(channel, abbreviations.getUnitCode(signalUnits)));
                header.addAll(ResponseStages.toBlockettes(channel.getFilterGroup(), abbreviations));
            }
            stationHeaders.put(station.getKey(), header);
        }
        // Built only after all the station headers, so it holds every code they asked for.
        final List<String> abbreviationHeader = abbreviations.toBlockettes();

        // The earliest start and the latest end over all responses, or 0 when the list is empty.
        final double begin = responses.stream().mapToDouble(ChannelResponse::getStartTime).min().orElse(0);
        final double end = responses.stream().mapToDouble(ChannelResponse::getEndTime).max().orElse(0);
        // The creation time is the current time in seconds since 1970.
        final String volumeIdentifier = Blockette.create(VOLUME_IDENTIFIER, "02.4", formatInteger(RECORD_LENGTH_EXPONENT, 2),
                formatTime(begin), formatTime(end), formatTime(System.currentTimeMillis() / 1000.0), formatVariable(""), formatVariable(""));
        // blockette 11 gives the sequence number of each station's first record
        final StringBuilder stationIndex = new StringBuilder(formatInteger(stationHeaders.size(), 3));
        // The station index is written before the station records yet must hold their sequence
        // numbers, so these are predicted from the volume header length (identifier, index
        // blockette header, count and 11 characters per station) plus the abbreviation header
        // length. For example, if each of those headers fits in one record, the first station
        // starts at 3.
        int sequence = 1 + countRecords(volumeIdentifier.length() + Blockette.HEADER_LENGTH + stationIndex.length()
                                        + STATION_INDEX_ENTRY_LENGTH * stationHeaders.size())
                       + countRecords(String.join("", abbreviationHeader).length());
        final StringBuilder stationRecords = new StringBuilder();
        for (Map.Entry<String, List<String>> header : stationHeaders.entrySet())
        {
            // The key is network.station; only the station part goes into the index entry, padded
            // to 5 characters.
            final String station = header.getKey().substring(header.getKey().indexOf('.') + 1);
            stationIndex.append(formatFixed(station, 5)).append(formatInteger(sequence, 6));
            // Each station starts a new record at the running sequence number, and the returned
            // value is where the next station starts.
            sequence = appendRecords(stationRecords, sequence, 'S', header.getValue());
        }

        final StringBuilder volume = new StringBuilder();
        // The volume header starts at sequence 1, and the abbreviation header starts at the record
        // after its last one.
        final int abbreviationSequence = appendRecords(volume, 1, 'V',
                List.of(volumeIdentifier, Blockette.create(VolumeIndexControl.STATION_HEADER_INDEX, stationIndex.toString())));
        // The returned next sequence is ignored because the station records were already numbered
        // from the predicted value.
        appendRecords(volume, abbreviationSequence, 'A', abbreviationHeader);
        volume.append(stationRecords);

        try
        {
            // Written one byte per char with ISO-8859-1, the same encoding readSeed uses.
            Files.write(file.toPath(), volume.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        catch (IOException e)
        {
            throw new ResponseWriterException("Cannot write the dataless SEED volume " + file, e);
        }
    }

    private static int countRecords(int dataLength)
    {
        // The number of records the data needs, rounded up and at least one: 5000 characters give
        // 2 records, and 0 give 1.
        final int recordData = RECORD_LENGTH - RECORD_HEADER_LENGTH;
        return Math.max(1, (dataLength + recordData - 1) / recordData);
    }

    /**
     * Writes the blockettes of one control header in as many records as they need.
     *
     * @return the sequence number of the next record.
     */
    private static int appendRecords(StringBuilder volume, int firstSequence, char headerType, List<String> blockettes)
    {
        final String data = String.join("", blockettes);
        final int recordData = RECORD_LENGTH - RECORD_HEADER_LENGTH;
        int sequence = firstSequence;
        int position = 0;
        // A do-while, so even an empty header gets one record, matching the minimum that
        // countRecords predicts.
        do
        {
            final String part = data.substring(position, Math.min(data.length(), position + recordData));
            // Each record is a six-digit sequence, the header type, then a blank on the first
            // record and * on each continuation, followed by data padded to 4088 characters.
            volume.append(formatInteger(sequence++, 6)).append(headerType).append(position == 0 ? ' ' : CONTINUATION)
                  .append(formatFixed(part, recordData));
            position += recordData;
        }
        while (position < data.length());
        // For example, 5000 characters starting at sequence 7 fill records 7 and 8, and 9 is
        // returned.
        return sequence;
    }
}
