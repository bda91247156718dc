package ca.syberia.response.internals;

/**
 * Tool to detect the response file type by the content type string from the HTTP headers. This method becomes quite
 * useless when the web servers of public archives are not returning the proper headers and all the requests comes with
 * a value of string or plain id.
 */
public class ResponseFileTypeClassifierByMime {

	/**
	 * A private constructor to prevent object creation.
	 */
	private ResponseFileTypeClassifierByMime() {
	}

	/**
	 * Simple utility function to get from the content-type string the response file type. The method scans through all
	 * the possible types with the content type property value and if it find one will return that type as the one is
	 * looking for. If it doesn't match any then we return as type {@link ResponseFileType#UNKNOWN}.
	 * 
	 * @param contentType the {@code String} containing the particular type of file that the response is packed.
	 * 
	 * @return a {@code ResponseFileType} which is a representation of the unknowing type of response file.
	 */
	public static ResponseFileType identifyType(String contentType) {
		for (ResponseFileType responseFileType : ResponseFileType.values()) {
			// The whole header must equal "application/response.<extension>" ignoring case, so a
			// value with parameters such as "; charset=..." yields UNKNOWN. A null contentType
			// throws, which is why the classifier checks for null first.
			if (contentType.equalsIgnoreCase(responseFileType.getContentTypeToken())) {
				return responseFileType;
			}
		}
		return ResponseFileType.UNKNOWN;
	}
}
