package ca.syberia.response.internals;

import ca.syberia.response.exceptions.UnknownResponseFileTypeException;
import ca.syberia.util.Log;

import java.io.InputStream;

/**
 * Tool to identify the response file type. The file type can be determined by multiple different strategies, file
 * extension, the content type and the contents. This class calls the respective class per different strategy in order
 * to decide based on this strategy to determine the file type.
 */
public class ResponseFileTypeClassifier {

	private static final String IMPOSSIBLE_TO_DETERMINE_THE_RESPONSE_FILE_TYPE =
			"Impossible to determine the response file type.";

	private ResponseFileTypeClassifier() {
	}

	/**
	 * Since we want the best match possible to the file type by using all the different type strategies we called 
	 * this method to get a good combination between those. This method will first try to detect the file type by the
	 * content type, fails or if the result is unclassified or unknown then it will try with the extension. If still is
	 * unknown such as in the case of undetermined extensions, it will try to determine by its contents.
	 * 
	 * Note that content type and extension could be not reliable and always there always will be cases where it cannot
	 * be used such in the case web servers return always strain instead a content type or users provide wrong or no
	 * file extension to the archives.
	 * 
	 * @param contentType the response file format obtained from the HTTP headers.
	 * @param relativeResponseLocation the filename or the url of the file that has the response to be classified.
	 * @param inputStream the stream with the contents of the response file.
	 * 
	 * @return the detected response file type.
	 * 
	 * @throws UnknownResponseFileTypeException in case the file type is not able to be identified or is completely not
	 *             supported.
	 */
	public static ResponseFileType determine(String contentType, String relativeResponseLocation, InputStream inputStream)
			throws UnknownResponseFileTypeException {
		// Tries MIME, then extension, then contents, and each step runs only while the result is
		// still unknown. A null content type skips the MIME step.
		ResponseFileType type = ResponseFileType.UNKNOWN;
		if (contentType != null) {
			type = determineByMime(contentType);
		}
		if (isTypeUnknown(type)) {
			type = determineByExtension(relativeResponseLocation);
		}
		// Contents are the last resort and can still return UNKNOWN without throwing, so callers
		// may receive UNKNOWN.
		if (isTypeUnknown(type)) {
			type = determineByContents(inputStream);
		}
		return type;
	}

	/**
	 * A name without an extension is logged and treated as unknown, so detection continues with
	 * the contents.
	 */
	private static ResponseFileType determineByExtension(String relativeResponseLocation) {
		ResponseFileType out = ResponseFileType.UNKNOWN;
		try {
			out = ResponseFileTypeClassifierByExtension.identifyType(relativeResponseLocation);
		} catch (UnknownResponseFileTypeException e) {
			Log.warning(ResponseFileTypeClassifier.class, 1,
					"Warning, unable to determine file type by extension, trying by contents.", e);
		}
		return out;
	}

	private static ResponseFileType determineByContents(InputStream inputStream) throws UnknownResponseFileTypeException {
		ResponseFileType out = ResponseFileType.UNKNOWN;
		try {
			out = ResponseFileTypeClassifierByContents.identifyType(inputStream);
		} catch (UnknownResponseFileTypeException e) {
			// Read failures are rethrown with a fixed message and the original exception as cause.
			// This is the only checked exception that determine throws.
			throw new UnknownResponseFileTypeException(IMPOSSIBLE_TO_DETERMINE_THE_RESPONSE_FILE_TYPE, e);
		}
		return out;
	}

	private static ResponseFileType determineByMime(String contentType) {
		return ResponseFileTypeClassifierByMime.identifyType(contentType);
	}

	/**
	 * Null is treated like UNKNOWN, so a classifier that returns null still falls through to the
	 * next strategy.
	 */
	private static boolean isTypeUnknown(ResponseFileType out) {
		return (out == null || out == ResponseFileType.UNKNOWN);
	}
}
