package ca.syberia.response.internals;

import ca.syberia.response.exceptions.UnknownResponseFileTypeException;
import ca.syberia.util.Log;
import ca.syberia.web.HttpClient;

import java.io.File;

/**
 * Tool to detect the response file type by its extension. This is an easy comparison based only on the extension.
 */
public class ResponseFileTypeClassifierByExtension {

	/**
	 * A private constructor to prevent object creation.
	 */
	private ResponseFileTypeClassifierByExtension() {
	}

	/**
	 * This method will read the {@code fileName} parameter and will split it into the full response path and the file
	 * name. These are joining using a period character such as in "myresponse.text". If that split fails, then we have a
	 * poor naming convention for the filename and the analysis cannot continue. After the file is correctly formatted
	 * then we check linearly the extension (in case is more modular a binary method search could be able to save 5
	 * iterations in the full list of file extensions) to return a {@code ResponseFileType} matching it. If the search
	 * fails then the extension of the file is not among the extensions for the existing file types and is not
	 * supported, we then return as unknown type.
	 * 
	 * @param fileName the response as identifier formatted as a filename or a resource identifier.
	 * 
	 * @return the response file type detected or a unknown type if the response is not in the database.
	 * 
	 * @throws UnknownResponseFileTypeException in case the file name has no extension.
	 */
	public static ResponseFileType identifyType(String fileName) throws UnknownResponseFileTypeException {
		// Only the text after the last period is compared, so "station.resp.rsp" gives "rsp".
		// split drops trailing empty strings, so "name." and "." yield fewer than two parts and
		// throw.
		String[] periodSeparated = fileName.split("\\.");
		if (periodSeparated.length < 2) {
			throw new UnknownResponseFileTypeException("The extension of the file cannot be read.");
		}

		for (ResponseFileType responseType : ResponseFileType.values()) {
			// The comparison is case-insensitive and runs against each type's main extension in
			// declaration order, so "STA.RSP" gives RSP.
			if (periodSeparated[periodSeparated.length - 1].equalsIgnoreCase(responseType.getExtension())) {
				Log.verbose(ResponseFileTypeClassifierByExtension.class, 1, "Response format: "
						+ responseType.getTypeName() + " (" + responseType.getExtension() + ")");
				return responseType;
			}
		}

		// An extension that matches no type is not an error here; determine then moves on to
		// content detection.
		return ResponseFileType.UNKNOWN;
	}

	/**
	 * Identifies the type of the response file type for the file contained in the parameter using the
	 * {@link ResponseFileTypeClassifierByExtension} algorithm by extension.
	 * 
	 * @param inFile File containing the response or resource.
	 * 
	 * @return the {@code ResponseFileType} detected for the file.
	 */
	public ResponseFileType identifyType(File inFile) throws UnknownResponseFileTypeException {
		return identifyType(inFile.getName());
	}

	/**
	 * Identifies the type of the response file type for the remote file contained in the URL of the parameter using the
	 * {@link ResponseFileTypeClassifierByExtension} algorithm by extension.
	 * 
	 * @param responseRemoteFile {@code HttpClient} container used to connect to remote servers to access the response
	 *            or resource.
	 * 
	 * @return the {@code ResponseFileType} detected in the {@code HttpClient} instance.
	 */
	public ResponseFileType identifyType(HttpClient responseRemoteFile) throws UnknownResponseFileTypeException {
		// Only the URL path is used, so a query string does not affect the result. A dotted
		// directory with an extensionless name, such as "/v1.2/resp", leaves "2/resp" as the last
		// part and yields UNKNOWN instead of throwing.
		return identifyType(responseRemoteFile.getUrl().getPath());
	}
}
