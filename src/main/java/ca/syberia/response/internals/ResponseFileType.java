package ca.syberia.response.internals;

import java.util.Arrays;
import java.util.List;

/**
 * The enumeration type {@code ResponseFileType} holds all the possible response file types that can be found to exist
 * updated with their file extension, the MIME token type for the HTML and HTTP compatibility and other characteristics
 * to perform different file type detection using different strategies.
 */
public enum ResponseFileType {

	/**
	 * The extension and MIME classifiers scan values() in this order and return the first match.
	 * UNKNOWN's empty extension gives the token "application/response.". The extension classifier
	 * never yields an empty last segment, so it never matches UNKNOWN.
	 */
	UNKNOWN("Unkown file type", false, ""),
	RSP("NMX Response file", false, "rsp"),
	/**
	 * Only the first alias, "sac", forms the content type token; the other aliases are reachable
	 * through getExtensions.
	 */
	USGS_PAZ("Seismic Analysis Code Poles and Zeroes (USGS)", false, "sac", "sacpzf", "pz", "sac_asc"),
	HYDRA_PAZ("Seismic Analysis Code Poles and Zeroes (Hydra)", false, "pzray"),
	DATALESS_SEED("Dataless SEED", true, "dataless"),
	JSON("jSON", true, "json"),
	MINI_SEED("miniSEED", false, "miniseed"),
	SEED("Standard for the Exchange of Earthquake Data", false, "seed"),
	GSE("Global Seismic Exchange", false, "gse");

	/**
	 * The different important file types and their file extensions
	 */
	private final List<String> m_extension;

	/**
	 * A human friendly name for the response type enumerator.
	 */
	private final String m_typeName;

	/**
	 * Some file types has special versions which add some additional features. The specifications for the different
	 * versions are hold on the literature regarding the response file specification in background.
	 */
	private final String m_version;

	/**
	 * Some file types can be exported and other cannot because limitations, due to the specification or to the
	 * internals of the server.
	 */
	private final boolean m_exportSupported;

	/**
	 * The response files has some characteristics related to the network transfers. From other important characteristic
	 * is other metadata grouped together and based on the HTTP metadata information describes the content. The web
	 * servers uses this information to serve the different document types.
	 */
	private final String m_contentTypeMimeToken;

	private final boolean m_deprecated;

	/**
	 * Private constructor for the response file type.
	 * 
	 * @param typeName the human name label that will be used in for displaying the name of response file format.
	 * @param exportSupported flag if this type of response is supported fully both reading and writing.
	 * @param extension the extension to be used as the prefix for the content type mime token.
	 */
	private ResponseFileType(String typeName, boolean exportSupported, String extension) {
		// Wrapping the extension in an array routes single-extension constants to the varargs
		// constructor. A bare call with one String would resolve back to this overload.
		this(typeName, exportSupported, new String[] { extension });
	}

	/**
	 * Private constructor for the response file type.
	 * 
	 * @param typeName the human name label that will be used in for displaying the name of response file format.
	 * @param exportSupported flag if this type of response is supported fully both reading and writing.
	 * @param extension the extension to be used as the prefix for the content type mime token.
	 */
	private ResponseFileType(String typeName, boolean exportSupported, String... extension) {
		// Every constant reaches the full constructor through here, so version is always empty and
		// deprecated is always false.
		this(typeName, "", exportSupported, false, extension);
	}

	/**
	 * Private constructor for the response file type.
	 * 
	 * @param typeName the human name label that will be used in for displaying the name of response file format.
	 * @param version the version number for the current specification for this response file type.
	 * @param exportSupported flag if this type of response is supported fully both reading and writing.
	 * @param deprecated flag if the exporter supports the file type but the format has been deprecated by any reason.
	 * @param extension the extension to be used as the prefix for the content type mime token.
	 */
	private ResponseFileType(String typeName, String version, boolean exportSupported, boolean deprecated,
			String... extension) {
		// Arrays.asList gives a fixed-size list backed by the array. getExtensions hands that list
		// out directly, so add and remove throw.
		m_extension = Arrays.asList(extension);
		m_typeName = typeName;
		m_version = version;
		m_exportSupported = exportSupported;
		// This must follow the m_extension assignment, because getExtension reads it. For example,
		// RSP gives "application/response.rsp".
		m_contentTypeMimeToken = "application/response." + getExtension();
		m_deprecated = deprecated;
	}

	/**
	 * Every response file type can have multiple aliases which represent the same or similar format. This method
	 * returns the first on the list as the main file extension for this response file type format. For all the
	 * extensions of file use the method {@code getExtensions()}.
	 * 
	 * @return the extension for this file format.
	 */
	public String getExtension() {
		// Every constant passes at least one extension, so index 0 always exists.
		return m_extension.get(0);
	}

	/**
	 * This method returns all the aliases related to this response file type.
	 */
	public List<String> getExtensions() {
		return m_extension;
	}

	/**
	 * @return the typeName
	 */
	public String getTypeName() {
		return m_typeName;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return m_version;
	}

	/**
	 * Method to know if the export for this response file type is supported by the system. This means that the
	 * importing is also fully supported.
	 * 
	 * @return the flag for the export fully supported.
	 */
	public boolean isExportSupported() {
		return m_exportSupported;
	}

	/**
	 * @return the contentTypeMime
	 */
	public String getContentTypeToken() {
		return m_contentTypeMimeToken;
	}

	/**
	 * @return the deprecated flag
	 */
	public boolean isDeprecated() {
		return m_deprecated;
	}
}
