package ca.syberia.response.internals;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This utility class helps the abstract loader and its descendants to perform their part of responsibilities without
 * failure.
 */
public class ResponseLoaderHelper {

	/**
	 * A private constructor to prevent object creation.
	 */
	private ResponseLoaderHelper() {
	}

	/**
	 * Based on the original URL for the binder file of the response, this method resolves the absolute path for the
	 * response specified by the {@code responsePath}. In this case we analyse the path in order to find if the name
	 * specified in the response is a relative or an absolute place. To perform this check we try to create a File
	 * object instantiating it with the place (filename or url) with the protocol rule applied.
	 * 
	 * 
	 * @param responsePath the string containing the exact location for the response file.
	 * @param absolutePath the {@code URL} pointing to the original file for the response binder.
	 * 
	 * @return the absolute {@code URL} to the response file.
	 * 
	 * @throws IOException in case there is a problem while IO operation in creation of File or URL objects.
	 */
	public static URL resolveResponseUrl(String responsePath, URL absolutePath) throws IOException {
		if (responsePath == null) {
			throw new MalformedURLException("Cannot resolve the response URL, missing response path.");
		}
		URL finalPath = null;

		/*
		 * In this case we analyse the path in order to find if the name specified in the response is a relative or an
		 * absolute place. To perform this check we create a File object instantiating it with the place (filename or
		 * url) with the protocol rule applied.
		 */
		boolean isAbsoluteResponsePath = true;
		// Any path starting with "http" counts as absolute without a File check. Other paths are
		// absolute only if File.isAbsolute says so on this platform.
		if (!responsePath.startsWith("http")) {
			File tester = new File(responsePath);
			isAbsoluteResponsePath = tester.isAbsolute();
		}

		if (!isAbsoluteResponsePath) {
			if (absolutePath == null) {
				throw new MalformedURLException("Cannot resolve the response URL for \"" + responsePath
						+ "\", missing binder URL.");
			}

			// this is the case when the name specified for the response is relative to the binder location
			String prependString = absolutePath.getProtocol();
			if (prependString.equals("http") || prependString.equals("https")) {
				prependString += "://" + absolutePath.getHost()
						+ ((absolutePath.getPort() != -1) ? (":" + absolutePath.getPort()) : "")
						+ absolutePath.getPath().substring(0, absolutePath.getPath().lastIndexOf('/'));
			} else if (prependString.equals("file")) {
				prependString += "://" + new File(absolutePath.getPath()).getParent();
			} else {
				// Only http, https and file binders can anchor a relative response path.
				throw new MalformedURLException("Unknown URL: " + absolutePath + " for response: " + responsePath);
			}

			finalPath = new URL(prependString + "/" + responsePath);
		} else {
			// this is the case when the name of the response is specified as absolute and therefore is
			// independent of the binder location. It is specified the absolute location file or url.
			if (!responsePath.startsWith("http")) {
				// The three-argument form builds a file URL without parsing the path as a URL
				// string.
				finalPath = new URL("file", "", responsePath);
			} else {
				finalPath = new URL(responsePath);
			}
		}

		return finalPath;
	}
}
