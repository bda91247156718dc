package ca.syberia.response.internals;

import ca.syberia.response.exceptions.UnknownResponseFileTypeException;
import ca.syberia.response.internals.json.JsonResponseSpecifications;
import ca.syberia.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * Tool to classify and identify the response file type by its contents. We uses a combination of detection strategies
 * to identify the input signature type to perform the task as quickly and accurate as possible. We took the most
 * meaningful items that works from different parts of the file to demonstrate that it is where is claim to be. We take
 * into account some edge cases for the sizes of the files and listing and the EOL type.
 */
public class ResponseFileTypeClassifierByContents {

	/**
	 * A private constructor to prevent object creation.
	 */
	private ResponseFileTypeClassifierByContents() {
	}

	/**
	 * This method works by taking the input stream and secquentially reading the amount of lines it need to identify or
	 * or the strongest signature for the different type of foramts. The springness of the dectector it is calculated
	 * and shown in percentage against the number of signature matches it gets from the candidate until it reach the
	 * number of hits pre-specified for the candidate calculated with an initial hit. If the hits is not completed then
	 * a warning message is showed in the verbose mode indicating the precision of the detection. The method exists when
	 * the head of file type has been checked.
	 * 
	 * @param inputStream the {@code java.io.InputStream} that has the file format of the reposnse to be analyzed.
	 * 
	 * @return the response file type detected or a unknown type if the response is not in the database.
	 * 
	 * @throws UnknownResponseFileTypeException in case there is a problem reading or obtaing the file stream.
	 */
	public static ResponseFileType identifyType(InputStream inputStream) throws UnknownResponseFileTypeException {
		// The result stays UNKNOWN only when no candidate is found. Once a candidate's main
		// signature appears, that type is returned even if confirmation is partial.
		ResponseFileTypeSignature detectedType = ResponseFileTypeSignature.UNKNOWN;

		try {
			// The reader uses the platform default charset and is not closed here, so the caller
			// keeps ownership of the stream. Reading consumes the stream, so classifying again
			// needs a fresh one.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			ResponseFileTypeSignature candidateType = getCandidateType(reader);
			if (candidateType == null) {
				return ResponseFileTypeSignature.UNKNOWN.getFileType();
			}

			// Confirmation continues from the line after the main signature. Signature i is looked
			// for only after signature i-1 was found, and at most one signature is counted per
			// line.
			int matchingSignaturesRequired = candidateType.getSignatureMatchers().size();
			int numSignaturesSoFar = 1; // we start with 1 since we take a match for the candidate type obtained.

			if (matchingSignaturesRequired == 1) {
				// if there is only one signature and we found it, then we don't need extra reading the file to
				// determine the type of the response file.
				return candidateType.getFileType();
			}

			String line = reader.readLine();
			// An empty line ends the scan just as EOF does, so signatures after a blank line are
			// never seen.
			while ((line != null) && (!line.isEmpty())) {
				if (checkSignatureNum(line, candidateType, numSignaturesSoFar)) {
					numSignaturesSoFar++;
				}
				if (matchingSignaturesRequired == numSignaturesSoFar) {
					detectedType = candidateType;
					break;
				}
				line = reader.readLine();
			}

			if (matchingSignaturesRequired > numSignaturesSoFar) {
				// we got the candidate type but we weren't able to confirm by finding the
				// additional matchers. We return
				// the highly possible response type. Just maintaining the uncertainty we will tell the user that
				// something wrong could have happened. The uncertainty percentage will me found by a regular simple
				// formule.
				detectedType = candidateType;
				// For example, 2 of 3 signatures gives (2 / 3) * 100 = 66.67, which is truncated
				// to 66%.
				int precisionPercent = (int) (((float) numSignaturesSoFar / matchingSignaturesRequired) * 100f);
				Log.warning(ResponseFileTypeClassifierByContents.class, 1, "The content detector has found a "
						+ "match with a " + precisionPercent + "% of precission.");
			}

		} catch (IOException e) {
			throw new UnknownResponseFileTypeException("The stream couldn't read to determine the format type.", e);
		}
		return detectedType.getFileType();
	}

	/**
	 * Reads until the first line that holds any main signature. EOF or an empty line before that
	 * returns null.
	 */
	private static ResponseFileTypeSignature getCandidateType(BufferedReader reader) throws IOException {
		ResponseFileTypeSignature out = null;
		String line = reader.readLine();
		while ((line != null) && (!line.isEmpty())) {
			out = checkTypesForMatchingMainSignature(line);
			if (out != null) {
				return out;
			}
			line = reader.readLine();
		}
		return out;
	}

	private static boolean checkSignatureNum(String line, ResponseFileTypeSignature candidateType, int numSignature) {
		// This is a case-sensitive substring test against the signature at the current index. The
		// index stays below the list size because the caller's loop stops once all signatures are
		// counted.
		return line.contains(candidateType.getSignatureMatchers().get(numSignature));
	}

	/**
	 * Tests the reading String line against the main signature for the type of file the method is looking for.
	 * 
	 * @param line a line from the file being read.
	 * 
	 * @return the first signature type whose main signature is contained in the line, null otherwise.
	 */
	private static ResponseFileTypeSignature checkTypesForMatchingMainSignature(String line) {
		// Enum order decides ties when a line contains more than one main signature. Types without
		// signatures are skipped.
		for (ResponseFileTypeSignature typeSignature : ResponseFileTypeSignature.values()) {
			String signature = typeSignature.getMainSignatureMatcher();
			if (signature != null) {
				if (line.contains(signature)) {
					return typeSignature;
				}
			}
		}
		return null;
	}

	/**
	 * Enumerator class to hold the signatures for the different file types and a reference to the type held.
	 */
	private enum ResponseFileTypeSignature {
		UNKNOWN(ResponseFileType.UNKNOWN),
		/**
		 * The first string is the main signature that selects the candidate. The remaining strings
		 * must appear on later lines, in this order, to confirm it.
		 */
		RSP(ResponseFileType.RSP, "ulRespKey          unique response ID"),
		USGS_PAZ(ResponseFileType.USGS_PAZ, "* CHANNEL(NSCL)", "* EFFECTIVE", "* INPUT UNIT (ERASEME)"),
		HYDRA_PAZ(ResponseFileType.HYDRA_PAZ),
		DATALESS_SEED(ResponseFileType.DATALESS_SEED),
		JSON(ResponseFileType.JSON, JsonResponseSpecifications.JSON_RESPONSE_SIGNATURE),
		MINI_SEED(ResponseFileType.MINI_SEED),
		SEED(ResponseFileType.SEED),
		GSE(ResponseFileType.GSE);

		private final ResponseFileType m_fileType;
		private final List<String> m_signatureMatchers;

		/**
		 * Private constructor for a response file type without content signatures.
		 * 
		 * @param type the response file type represented.
		 */
		private ResponseFileTypeSignature(ResponseFileType type) {
			m_fileType = type;
			// Null matchers mark a type that content detection never selects.
			m_signatureMatchers = null;
		}

		/**
		 * Private constructor for a response file type with content signatures.
		 * 
		 * @param type the response file type represented.
		 * @param signatures the texts to look for in the contents, the first one being the main signature.
		 */
		private ResponseFileTypeSignature(ResponseFileType type, String... signatures) {
			m_fileType = type;
			m_signatureMatchers = (signatures != null) ? Arrays.asList(signatures) : null;
		}

		public String getMainSignatureMatcher() {
			return (m_signatureMatchers != null) ? getSignatureMatchers().get(0) : null;
		}

		/**
		 * @return the fileType
		 */
		public ResponseFileType getFileType() {
			return m_fileType;
		}

		/**
		 * @return the signatureMatchers
		 */
		public List<String> getSignatureMatchers() {
			return m_signatureMatchers;
		}
	}
}
