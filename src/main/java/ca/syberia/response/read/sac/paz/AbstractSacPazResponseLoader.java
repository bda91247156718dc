/*
 * Turns SAC poles-and-zeros response text into ChannelResponse objects. readData runs an optional
 * regular-expression pre-processing pass, using a rule file whose path comes from a system
 * property or the workstation directories, and then hands the stream to the subclass's doReadData.
 * Subclasses can feed data lines to readResponseData, which keeps the current POLES/ZEROS keyword
 * and its remaining entry count in fields between calls. The query methods only scan the list
 * returned by getSacPazResponses, because parseResponses reads no input. For each matching
 * response, loadResponse builds a one-stage s-plane PolesZerosFilter whose gain is normalised at 1
 * Hz.
 */
package ca.syberia.response.read.sac.paz;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.Complex;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.math.filter.InvalidFilterSettingsException;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.range.TimeRange;
import ca.syberia.response.ResponseLoader;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.internals.InputUnitType;
import ca.syberia.response.internals.MetricLengthUnit;
import ca.syberia.response.internals.MetricLengthUnit.MetricLengthUnits;
import ca.syberia.response.internals.MetricVelocityUnit;
import ca.syberia.response.internals.MetricVelocityUnit.MetricVelocityUnits;
import ca.syberia.response.read.sac.SacPazResponse;
import ca.syberia.util.GlobalServiceLocator;
import ca.syberia.util.Log;
import ca.syberia.util.Time;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.ChannelPathPattern;
import ca.syberia.util.channelpath.WildcardMatcher;
import ca.syberia.util.regex.InputStreamRegularExpressionProcessor;
import ca.syberia.workstation.services.WorkstationFileSystemLocationService;
import ca.syberia.workstation.services.WorkstationFileSystemLocationServiceLocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractSacPazResponseLoader implements ResponseLoader
{
	
	private final static String RESPONSE_COMMAND_NOT_SUPPORTED = "Response command not supported: ";
	private final static String LINE_NUMBER_PREFIX = " {line: ";	
	/**
	 * Passed by getAllChannelResponses so that every stored response is tested against this
	 * wildcard pattern rather than a caller-supplied one.
	 */
	private static final ChannelPathPattern CHANNEL_PATH_PATTERN_WILDCARD_MATCHER = WildcardMatcher.createChannelPathPattern();	
	private static final String RESPONSE_LOADER_UNSUPPORTED_INPUT_UNIT = "Response loader doesn't support the input units: ";
	
	/*
	 * COMMENTS
	 */	
	protected static final char SAC_PAZ_COMMENT_DELIMITER = '*';
	/**
	 * The delimiter sits inside a character class, so '*' is literal; after it, one whitespace
	 * character, then exactly 13 characters captured as the comment name (group 1) and the rest of
	 * the line as its value (group 2).
	 */
	protected static final String SAC_PAZ_COMMENT_PATTERN = "^["+SAC_PAZ_COMMENT_DELIMITER+"]\\p{Space}(.{13})(.+)";
	protected static final int SAC_PAZ_COMMENT_NAME_INDEX  = 1;
	protected static final int SAC_PAZ_COMMENT_VALUE_INDEX = 2;

	/*
	 * DATA
	 */
	protected static final String SAC_PAZ_KEYWORD_PATTERN = "([A-Z]+)[\\s]+(.+)";
	/**
	 * With matches(), the whole line must be an uppercase word, whitespace, then a value; for
	 * "POLES 3", group 1 is "POLES" and group 2 is "3".
	 */
	private static final int SAC_PAZ_KEYWORD_NAME_INDEX  = 1;
	private static final int SAC_PAZ_KEYWORD_VALUE_INDEX = 2;
	
	/**
	 * Two numbers, each required to end in two digits, as in an exponent; "  -1.234e+00  5.0e-01"
	 * yields group 1 "-1.234e+00" and group 2 "5.0e-01".
	 */
	protected static final String SAC_PAZ_DATA_PATTERN = "[\\s]*([-+]?[0-9]*\\.?[0-9]+[eE]?[+-]?[0-9]{2})[ ]*([-+]?[0-9]*\\.?[0-9]+[eE]?[+-]?[0-9]{2})";
	private static final int SAC_PAZ_DATA_REAL_PART_INDEX  = 1;
	private static final int SAC_PAZ_DATA_IMAGINARY_PART_INDEX = 2;
	

	/**
	 * Compiled once and shared by all instances; the get*Pattern methods return these unless a
	 * subclass overrides them.
	 */
	protected static final Pattern SAC_PAZ_COMMENT_PATTERN_COMPILED = Pattern.compile(SAC_PAZ_COMMENT_PATTERN);
	protected static final Pattern SAC_PAZ_KEYWORD_PATTERN_COMPILED = Pattern.compile(SAC_PAZ_KEYWORD_PATTERN);
	protected static final Pattern SAC_PAZ_DATA_PATTERN_COMPILED    = Pattern.compile(SAC_PAZ_DATA_PATTERN);
	
	/**
	 * When this system property is set, its value is used as the directory of the pre-processing
	 * rule file, ahead of the workstation directories.
	 */
	public static final String RESPONSE_PREPROCESSING_FILES_PATH_PROPERTY = "RESPONSE_PREPROCESSING_FILES_PATH";

	
	/**
	 * Number of pole or zero values still owed to the last POLES/ZEROS keyword; it carries over
	 * between readResponseData calls, and CONSTANT lines leave it unchanged.
	 */
	private int m_keywordDataEntriesExpected;
	/**
	 * Chooses whether addResponseData appends to the poles or to the zeros; it is only ever set to
	 * POLES or ZEROS.
	 */
	private SacPazDataDelimiterEnum m_keywordDataType;
	
	/**
	 * Created once and never replaced; getSacPazResponses hands out this same list, so whatever is
	 * added to it is seen by every query.
	 */
	private final List<AbstractSacPazResponse> m_abstractSacPazResponses;
	
	/**
	 * Used only to label parse error messages; it stays -1 until a subclass calls
	 * setReaderLineNumber.
	 */
	private int m_readerLineNumber = -1;	
	
	
	public AbstractSacPazResponseLoader()
	{
		super();
		m_abstractSacPazResponses = new ArrayList<AbstractSacPazResponse>();
	}
	

	/**
	 * A null pattern yields null rather than an empty list; otherwise each matching response, in
	 * list order, becomes one ChannelResponse over its whole validity range, and the first
	 * loadResponse failure aborts the call.
	 */
	public List<ChannelResponse> getChannelResponses(final ChannelPathPattern channelPathPattern) throws ResponseLoaderException
	{
		if (channelPathPattern == null)
		{
            return null;
        }

		final List<ChannelResponse> out = new ArrayList<ChannelResponse>();
		parseResponses();
		for(SacPazResponse response: getSacPazResponses())
		{
			if(channelPathPattern.matchesChannelPath(response.getChannelPath()))
			{
				out.add(loadResponse(response.getChannelPath(), response, response.getValidity()));        	
			}
		}
	    return out;
	}    
	
	public List<ChannelResponse> getAllChannelResponses() throws ResponseLoaderException
	{
		return getChannelResponses(CHANNEL_PATH_PATTERN_WILDCARD_MATCHER);
	}
	
	/**
	 * Returns the first response, in list order, whose path matches and whose validity contains
	 * the whole requested range; path matches with the wrong range are only logged, and null comes
	 * back when nothing fits.
	 */
	public ChannelResponse getChannelResponse(final ChannelPath channelPath, final TimeRange timeRange) throws ResponseLoaderException
	{
		ChannelResponse out = null;		

		parseResponses();
		for(SacPazResponse response: getSacPazResponses())
		{
			if(!response.matchesChannelPath(channelPath))
			{
                continue;
            }

			Log.verbose(this, 1, "Matching channelPath found! " + channelPath);

			final TimeRange validityRange = response.getValidity();
			if (validityRange.contains(timeRange))
			{
				Log.verbose(this, 2, "A match has been found!! Constructing output...");
				out = loadResponse(channelPath, response, validityRange);	
				break; // EXIT the loop.
			}
			else
			{
				Log.warning(this, 1, "Response validity "+validityRange+" does not match requested time range " + timeRange);
			}
			
		}  
		
		if(out == null)
		{
			// Logged whenever out is still null, which includes the case where the path matched
			// but no validity range covered the request.
			Log.warning(this, 2, "No matching CHANNEL_PATH found!");
		}
		
		return out;
	} 
	

	/**
	 * Counts path matches only, ignoring validity ranges, so two responses for the same channel
	 * over different periods give true.
	 */
	public boolean hasMultipleResponses(final ChannelPath channelPath) throws ResponseLoaderException
	{
		int numberOfResponsesPerChannelPath = 0;
		
		parseResponses();
		for(SacPazResponse response: getSacPazResponses())
		{
			if(response.matchesChannelPath(channelPath))
			{
                numberOfResponsesPerChannelPath++;
            }

		}
		return numberOfResponsesPerChannelPath > 1;
	}
	
	
	/**
	 * Performs no reading; it only returns the current list, so queries see whatever was loaded
	 * before them.
	 */
	private List<AbstractSacPazResponse> parseResponses()
	{
		return getSacPazResponses();
	}

	private ChannelResponse loadResponse(final ChannelPath channelPath, final SacPazResponse response, final TimeRange validityRange) throws ResponseLoaderException
	{
		final ChannelInfo chInfo = new ChannelInfo();
		chInfo.setChannelPath(channelPath);
		// The validity bounds are in nanoseconds (they also go through Time.nanosToSeconds below);
		// integer division truncates, so 1,999,999,999 ns gives 1 s.
		chInfo.setTimeOn(validityRange.getStart() / 1000000000L);
		chInfo.setTimeOff(validityRange.getEnd() / 1000000000L);
		
		fillUpOptionalData(chInfo, response);		
		
		final String filterName = channelPath.getPath() + " valid: " + validityRange;
		final FilterGroup filters = new FilterGroup(filterName);

		final PolesZerosFilter filter = new PolesZerosFilter();
		filter.setZeros(response.getResponse().getZeros());
		filter.setPoles(response.getResponse().getPoles());
		// Poles and zeros are used exactly as listed, with no conjugates added, and are
		// interpreted in the Laplace s-plane.
		filter.setAssumeConjugate(false);
		filter.setSPlane(true);

		final String inputUnits = response.getInputUnits();
		// The raw unit name is set first, and processUnits may then replace it with the metre or
		// metre-per-second symbol while returning the conversion factor.
		filter.setInputUnits(inputUnits);
		final double unitCompensation = processUnits(inputUnits, filter);
		
		filter.setOutputUnits(response.getOutputUnits());

		filter.setName(filterName);
		filter.setStage(1);
		filter.setDecimation(1);

		// The gain is normalised at 1 Hz; since this factor is 1.0, the input sample rate below
		// equals the sample rate itself.
		final double calibrationFrequency = 1.0;
		double sampleRate = getSampleRate(response, calibrationFrequency);
		if(sampleRate != 0)
		{
			filter.setInputSampleRate(calibrationFrequency*sampleRate);
		}

		// The initial value is never used for the gain, because a failure in getNormFactor is
		// rethrown as a ResponseLoaderException.
		double aknot = calibrationFrequency;
		try {
			aknot = filter.getNormFactor(calibrationFrequency);
		} catch (InvalidFilterSettingsException e) {
			throw new ResponseLoaderException("Error while determining the A0 for filter Poles & Zeros", e);
		}
		// The file constant is divided by both A0 and the unit factor; for example, a constant of
		// 100 with A0 2 and a factor of 0.5 gives a gain of 100.
		final double gain = response.getResponse().getConstant() / (aknot*unitCompensation);
		filter.setGain(gain);

		filter.setGainFreq(calibrationFrequency);

		filters.addFilter(filter);

		// Unlike chInfo, which got truncated whole seconds, these bounds are converted with
		// Time.nanosToSeconds.
		return new ChannelResponse(filters, Time.nanosToSeconds(validityRange.getStart()), Time.nanosToSeconds(validityRange.getEnd()), chInfo);		
	}
	
	/**
	 * Only unit names that InputUnitType classifies as metric displacement or metric velocity are
	 * accepted; each is mapped to metres or metres per second, with the converter's factor
	 * returned, and any other type throws.
	 */
	private double processUnits(final String unitName, final PolesZerosFilter filter) throws ResponseLoaderException
	{
		double out = 1.0;
		switch(InputUnitType.getInputUnitType(unitName))
		{
			case METRIC_DISPLACEMENT:
				final MetricLengthUnits displacement = MetricLengthUnit.findUnitsFor(unitName);
				out = MetricLengthUnit.getConverterFactorFor(displacement,MetricLengthUnits.METRE);
				filter.setInputUnits(MetricLengthUnits.METRE.getUnitSymbol());
				break;
			case METRIC_VELOCITY:
				final MetricVelocityUnits velocity = MetricVelocityUnit.findUnitsFor(unitName);
				out = MetricVelocityUnit.getConverterFactorFor(velocity,MetricVelocityUnits.METRE_PER_SECOND);
				filter.setInputUnits(MetricVelocityUnits.METRE_PER_SECOND.getUnitSymbol());
				break;
			default:
				throw new ResponseLoaderException(RESPONSE_LOADER_UNSUPPORTED_INPUT_UNIT + unitName);
		}
		
		return out;
	}

	/**
	 * Numeric fields are copied only when present, so ChannelInfo keeps its own values for missing
	 * ones; the two descriptions are copied as they are, including null.
	 */
	private void fillUpOptionalData(final ChannelInfo chInfo, final SacPazResponse response)
	{
		final Double dipValue = response.getDip();  
		if(dipValue != null)
		{
			chInfo.setDip(dipValue);
		}

		final Double azimuthValue = response.getAzimuth();
		if(azimuthValue != null)
		{
			chInfo.setAzimuth(azimuthValue);
		}

		chInfo.setStationDescription(response.getDescription());

		chInfo.setNetworkDescription(response.getNetworkOwner());		

		final Double elevationValue = response.getElevation();
		if(elevationValue != null)
		{
			chInfo.setElevation(elevationValue);
		}

		final Double latitudeValue = response.getLatitude();
		if(latitudeValue != null)
		{
			chInfo.setLatitude(latitudeValue);
		}

		final Double longitudeValue = response.getLongitude();
		if(longitudeValue != null)
		{
			chInfo.setLongitude(longitudeValue);
		}
	}


	/**
	 * With no sample rate in the response, twice the calibration frequency is used, which is 2.0
	 * for the 1 Hz passed by loadResponse.
	 */
	private double getSampleRate(final SacPazResponse response, final double calibrationFreq)
	{
		final Double data = response.getSampleRate();
		return (data != null) ? data : calibrationFreq*2.0;
	}
	

	/**
	 * doApplyRules returns either a rewritten stream or null; on null, the original stream is
	 * parsed unchanged.
	 */
	protected final void readData(final InputStream inputStream) throws ResponseLoaderException, IOException
	{
		final InputStreamRegularExpressionProcessor preProcessor = new InputStreamRegularExpressionProcessor(getPreProcessingFilePath(), inputStream);
		
		final InputStream modifiedInputStream = preProcessor.doApplyRules();
		
		if(modifiedInputStream != null)
		{
			// pre-processing produced a new stream
			doReadData(modifiedInputStream);
		}
		else
		{
			// no pre-processed stream, read the original one
			doReadData(inputStream);
		}
	}
	
	/**
	 * Tries the system property, then the user directory, then the shared data directory; with no
	 * service locator, only the bare file name is returned, which resolves against the current
	 * working directory. Example: property "/rules" and name "paz.txt" give "/rules/paz.txt" on a
	 * Unix system.
	 */
	protected String getPreProcessingFilePath()
	{
		String userDefinedPath = System.getProperty(RESPONSE_PREPROCESSING_FILES_PATH_PROPERTY);
		if (userDefinedPath == null) {
			final WorkstationFileSystemLocationServiceLocator locator = (WorkstationFileSystemLocationServiceLocator) GlobalServiceLocator.getServiceLocator();
            if (locator != null) {
            	final WorkstationFileSystemLocationService service = locator.getFileSystemLocationService();
            	userDefinedPath = service.getUserDirectory() != null ? service.getUserDirectory().getAbsolutePath() : null;
                if (userDefinedPath == null) {
                	userDefinedPath = service.getSharedDataDirectory().getAbsolutePath();
                }
            } else
            {
                Log.warning(this, 1, "The service locator cannot be found. Falling back to current folder.");
            }
        }
		
		return userDefinedPath != null ? (userDefinedPath + File.separator + getPreProcessingFileName()) : getPreProcessingFileName();
        
	}
	
	abstract protected String getPreProcessingFileName();


	/*
	 *    ACTUAL PARSING CODE.
	 * 
	 * 
	 * 
	 */	
	abstract protected void doReadData(final InputStream inputStream) throws ResponseLoaderException, IOException;
	
	abstract protected SacPazBlockDelimiterEnum readCommentsBlock(final String line, final SacPazResponse response) throws ResponseLoaderException;
	
	
	/*
	 * DATA
	 */
	public static enum SacPazDataDelimiterEnum
	{
		/**
		 * Keywords accepted on data lines; readResponseData resolves them with valueOf, so the
		 * spelling and case must match exactly.
		 */
		CONSTANT, ZEROS, POLES;
	}
	
	/*
	 * BLOCK
	 */
	public static enum SacPazBlockDelimiterEnum
	{
		/**
		 * Each literal is compared with the line from its third character on, for example "* ****"
		 * for the end of the comments.
		 */
		END_OF_COMMENTS("****"),
		END_OF_RESPONSE("<EOE>"),
		END_OF_FILE("<EOR>");
		
		String m_literalPattern;
		SacPazBlockDelimiterEnum(final String literal)
		{
			m_literalPattern = literal;
		}
	}
	
	/**
	 * Requires an exact match of everything after the first two characters, so trailing spaces
	 * defeat detection; a line shorter than two characters makes substring throw, and null is
	 * returned when no delimiter matches.
	 */
	protected SacPazBlockDelimiterEnum isThereBlockDelimiter(final String line)
	{
		for(SacPazBlockDelimiterEnum e: SacPazBlockDelimiterEnum.values())
		{
			if(e.m_literalPattern.equals(line.substring(2)))
			{
				return e;
			}
		}
		return null;
	}
	
	/**
	 * Returns true only when a data line fills the last expected entry; keyword lines always
	 * return false. Data lines arriving with no entries pending throw, as do lines matching
	 * neither pattern.
	 */
	protected boolean readResponseData(final String line, final SacPazResponse response) throws ResponseLoaderException
	{
		boolean noMoreDataEntriesExpected = false;
		
		Matcher matcher = getKeywordPattern().matcher(line);
		if(matcher.matches())
		{
			/*
			 *  If the previous keyword had not all its entries set, the missing ones are filled with zero.
			 */
			while(m_keywordDataEntriesExpected > 0)
			{
				addResponseData(response, new Complex(0, 0));				
				--m_keywordDataEntriesExpected;
			}
			
			final String dataName = matcher.group(SAC_PAZ_KEYWORD_NAME_INDEX).trim();
			final String dataValue = matcher.group(SAC_PAZ_KEYWORD_VALUE_INDEX).trim();
			
			try
			{
				switch(SacPazDataDelimiterEnum.valueOf(dataName))
				{

					case CONSTANT:
						response.getResponse().setConstant(dataValue);
						break;
					case POLES:
						m_keywordDataType = SacPazDataDelimiterEnum.POLES;
						// Integer.decode also accepts hexadecimal and leading-zero octal, so "010"
						// is read as 8 entries.
						m_keywordDataEntriesExpected = Integer.decode(dataValue);				
						break;
					case ZEROS:
						m_keywordDataType = SacPazDataDelimiterEnum.ZEROS;
						m_keywordDataEntriesExpected = Integer.decode(dataValue);				
						break;
					default:
						throw new ResponseLoaderException(RESPONSE_COMMAND_NOT_SUPPORTED+ line + LINE_NUMBER_PREFIX +m_readerLineNumber+"}");
				}				
			}
			catch(IllegalArgumentException e)
			{
				// NumberFormatException from setConstant or Integer.decode is an
				// IllegalArgumentException, as is an unknown keyword in valueOf, so all three end
				// up here as an unsupported command.
				throw new ResponseLoaderException(RESPONSE_COMMAND_NOT_SUPPORTED+ line +" "+"{"+dataName+"}" + LINE_NUMBER_PREFIX +m_readerLineNumber+"}", e);
			}
		}
		else
		{
			matcher = getDataPattern().matcher(line);
			if(matcher.matches())
			{
				if(m_keywordDataEntriesExpected > 0)
				{				
					final double real = Double.parseDouble(matcher.group(SAC_PAZ_DATA_REAL_PART_INDEX));
					final double imaginary = Double.parseDouble(matcher.group(SAC_PAZ_DATA_IMAGINARY_PART_INDEX));
					
					addResponseData(response, new Complex(real, imaginary));
					--m_keywordDataEntriesExpected;
					// Any further data line after this point throws until a new POLES or ZEROS
					// keyword resets the count.
					noMoreDataEntriesExpected = m_keywordDataEntriesExpected == 0;
				}
				else
				{
					throw new ResponseLoaderException("Unexpected data found for "+m_keywordDataType+": "+line+LINE_NUMBER_PREFIX +m_readerLineNumber+"}");
				}
			}
			else
			{
				throw new ResponseLoaderException("Response data format not supported: "+line+LINE_NUMBER_PREFIX +m_readerLineNumber+"}");
			}
		}	
		
		return noMoreDataEntriesExpected;
	}
	
	private void addResponseData(final SacPazResponse response, final Complex data) throws ResponseLoaderException
	{
		switch(m_keywordDataType)
		{
			case POLES:
				response.getResponse().addPole(data);
				break;
			
			case ZEROS:
				response.getResponse().addZero(data);
				break;
			default:
				throw new ResponseLoaderException("Unexpected keyword found for "+m_keywordDataType+LINE_NUMBER_PREFIX +m_readerLineNumber+"}");
		}
	}	
	

	/*
	 * 
	 * 			PATTERNS
	 * 
	 * 
	 */	
	protected Pattern getCommentPattern()
	{
		return SAC_PAZ_COMMENT_PATTERN_COMPILED;
	}

	/**
	 * Overridable so that a subclass can supply its own keyword or data syntax to
	 * readResponseData.
	 */
	protected Pattern getKeywordPattern()
	{
		return SAC_PAZ_KEYWORD_PATTERN_COMPILED;
	}	

	protected Pattern getDataPattern()
	{
		return SAC_PAZ_DATA_PATTERN_COMPILED;
	}	
	
    
	/**
	 * Returns the live list rather than a copy, so subclasses add parsed responses through it.
	 */
	protected List<AbstractSacPazResponse> getSacPazResponses()
	{
		return m_abstractSacPazResponses;
	}

	
	protected int getReaderLineNumber()
	{
		return m_readerLineNumber;
	}
	
	protected void setReaderLineNumber(final int lineNumber)
	{
		m_readerLineNumber = lineNumber;
	}
}
