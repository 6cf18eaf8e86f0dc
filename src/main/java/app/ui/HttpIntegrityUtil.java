/*
 * Signs outgoing HTTP requests and checks the checksums on their responses, using a digest
 * algorithm, a salt and a header name that a script sets through init. init validates the script's
 * table and replaces the shared configuration only when every argument passes. copyInstance then
 * gives its caller a separate object holding that configuration. On that copy,
 * createRequestChecksum or createRequestChecksumWithBody draws a fresh nonce and hashes it with
 * the salt. validateResponse or validatePassthroughResponse must come afterwards, since both hash
 * that same stored nonce. matchesHost tells whether a host falls under the configured host list.
 */
package app.ui;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpIntegrityUtil {
	private static String logTag = "KonyHTTPIntegrityUtil";
	/**
	 * The names init accepts, matched ignoring case; the matched entry's own spelling is what
	 * MessageDigest.getInstance receives.
	 */
	private static String[] digestAlgorithms = { "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" };
	/**
	 * The configuration from the last successful init, or null before any init and after reset;
	 * outside init and reset, only copyInstance reads it.
	 */
	private static HttpIntegrityUtil instance = null;
	/**
	 * Used in place of the body digest when a response body is null or empty.
	 */
	private static String emptyBodyMarker = "EMPTY_BODY";
	/**
	 * One host label: one or more letters, digits or hyphens, with no dots.
	 */
	private static Pattern hostLabelPattern = Pattern.compile("[a-zA-Z0-9\\-]+");
	protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
	/**
	 * Keeps the letters and digits of an uppercased UUID and drops its hyphens.
	 */
	private static Pattern upperAlnumPattern = Pattern.compile("[A-Z0-9]");	

	private String algorithm = null;
	private String salt = null;
	private String headerName = null;
	private String passthroughHeaderName = null;
	private boolean validateResponse = false;
	private ArrayList<String> hostNames = new ArrayList<>(10);
	/**
	 * Set by each request-checksum call and hashed again by the response checks; null on a fresh
	 * copy.
	 */
	private String requestNonce = null;
	/**
	 * 0 before any check, then 1 when the last response checksum matched and 2 when it was missing
	 * or differed.
	 */
	private int lastResult = 0;


	/**
	 * Returns null until init has succeeded. The copy gets its own strings and its own host list,
	 * and its nonce and last result start unset.
	 */
	static HttpIntegrityUtil copyInstance() {
		
		if (instance == null) {
			return null;
		}
		
		HttpIntegrityUtil ret = new HttpIntegrityUtil();
		ret.algorithm = new String(instance.algorithm);
		ret.salt = new String(instance.salt);
		ret.headerName = new String(instance.headerName);
		// Only passthroughHeaderName may be null here, because init leaves it unset when it is
		// absent or blank.
		String phdr = null;
		if ((phdr = instance.passthroughHeaderName) != null)
			phdr = new String(phdr);
		ret.passthroughHeaderName = phdr;
		ret.validateResponse = instance.validateResponse;
		
		ret.hostNames = (ArrayList<String>)instance.hostNames.clone();
		
		return ret;
	}
	
	public static void init(Object[] inputs) {		
		// The first argument must be a table. Its keys algo, salt, headerName and validateResp are
		// required and are checked in that order, so the error names the first missing one.
		if (inputs == null || inputs.length <= 0 || (!(inputs[0] instanceof LuaTable))) {
			throw new LuaError(101, "Error", "Invalid number of Arguments");
		}

		Object algo, salt, headerName, passthroughHeaderName, validateResp, hostNamesList;
		LuaTable params = (LuaTable) inputs[0];

		algo = params.getTable("algo");
		
		if (algo != LuaNil.nil) {
			salt = params.getTable("salt");
			if (salt != LuaNil.nil) {
				headerName = params.getTable("headerName");
				if (headerName != LuaNil.nil) {
					passthroughHeaderName = params.getTable("passthroughHeaderName");
					validateResp = params.getTable("validateResp");
					if (validateResp != LuaNil.nil) {
						hostNamesList = params.getTable("hostNamesList");

						// Built apart from the shared instance, which is replaced only at the end,
						// so a failed init leaves any earlier configuration in force.
						HttpIntegrityUtil validator = new HttpIntegrityUtil();
						String algoTmp;
						if (algo instanceof String) {
							algoTmp = algo.toString().trim();
							if (algoTmp.equalsIgnoreCase("SHA224")) {
								// SHA224 is refused on devices below API level 21.
								if (KonyMain.sdkVersion < 21) {
									 throw new LuaError(100, "Error", "Invalid argument algo."
											 + "SHA224 Not supported below API level 21");
								 }
							}
						} else {
							throw new LuaError(100, "Error", "Invalid argument algo");
						}

						for (String dgst : digestAlgorithms) {
							if (algoTmp.equalsIgnoreCase(dgst)) {
								validator.algorithm = dgst;
								break;
							}
						}
						if (validator.algorithm == null) {
							throw new LuaError(100, "Error", "Invalid argument algo");
						} else {
							try {
								// Probes the device's provider now, so an unsupported algorithm
								// makes init fail instead of every later digest.
								MessageDigest.getInstance(validator.algorithm);
							} catch (NoSuchAlgorithmException e) {
								throw new LuaError(100, "Error",
										"Invalid argument algo. This algorithm is not supported on this device\n"
										+ e);
							}
						}

						String saltTmp = "";
						if (salt instanceof String) {
							saltTmp = salt.toString().trim();
							// After trimming, the salt is capped at 1024 characters and header
							// names at 64. An empty salt is accepted; an empty header name is not.
							if (saltTmp.length() > 1024)
								saltTmp = saltTmp.substring(0, 1024);
							validator.salt = saltTmp;
						} else {
							throw new LuaError(100, "Error", "Invalid argument salt");
						}

						String headerNameTmp = "";
						if (headerName instanceof String) {
							headerNameTmp = headerName.toString().trim();
							if (headerNameTmp.length() > 64)
								headerNameTmp = headerNameTmp.substring(0, 64);
							else if (headerNameTmp.equals(""))
								throw new LuaError(100, "Error", "Invalid argument headerName");
							validator.headerName = headerNameTmp;
						} else {
							throw new LuaError(100, "Error", "Invalid argument headerName");
						}

						String passthroughHeaderNameTmp = "";
						if (passthroughHeaderName instanceof String) {
							passthroughHeaderNameTmp = passthroughHeaderName.toString().trim();
							if (passthroughHeaderNameTmp.length() > 64)
								passthroughHeaderNameTmp = passthroughHeaderNameTmp.substring(0, 64);
							// A blank passthrough header name leaves the field null.
							if (!passthroughHeaderNameTmp.equals(""))
								validator.passthroughHeaderName = passthroughHeaderNameTmp;
						}

						if (validateResp instanceof Boolean) {
							validator.validateResponse = (boolean) (Boolean)validateResp;
						} else {
							throw new LuaError(100, "Error", "Invalid argument validateResp");
						}

						if (hostNamesList instanceof LuaTable) {
							LuaTable luaTableTmp = (LuaTable) hostNamesList;
							// Only the table's array part is read. Each entry must be a non-blank
							// string that isValidHost accepts, and init fails on the first bad
							// entry.
							Vector vec = luaTableTmp.list;

							for (Object obj : vec) {
								if (obj instanceof String) {
									String hostNameTemp = obj.toString().trim();
									if (hostNameTemp.equals("")) {
										throw new LuaError(100, "Error", "Invalid argument hostNamesList." 
												+ "Empty string ");
									}
									if (isValidHost(hostNameTemp))
										validator.hostNames.add(hostNameTemp);
									else
										throw new LuaError(100, "Error", "Invalid argument hostNamesList." 
												+ " hostName = " + hostNameTemp);

								} else {
									throw new LuaError(100, "Error", "Invalid argument hostNamesList."
											+ " Invalid value " + obj);
								}
							}
						} else if (hostNamesList != LuaNil.nil) {
							throw new LuaError(100, "Error", "Invalid argument hostNamesList");
						}

						instance = validator;
					} else {
						throw new LuaError(101, "Error", "Missing argument validateResp");
					}
				} else {
					throw new LuaError(101, "Error", "Missing argument headerName");
				}
			} else {
				throw new LuaError(101, "Error", "Missing argument salt");
			}
		} else {
			throw new LuaError(101, "Error", "Missing argument algo");
		}
	}
	
	public static void reset() {
		instance = null;
	}

	private static boolean isValidDomain(String host) {
		Matcher matcher;
		// Example: "api.example.com" splits into three labels that each match, so it passes.
		// "localhost" gives one label and fails, and "a..b" fails on its empty label.
		String[] domains = host.split("\\.");
		if (domains.length <= 1)
			return false;

		for (String domain : domains) {
			matcher = hostLabelPattern.matcher(domain);
			if (!matcher.matches())
				return false;
		}
		return true;
	}
	
	public static boolean isValidHost(String host) {
		// A leading "*." marks a wildcard entry, but the rest must still be a full domain, so
		// "*.com" fails.
		if (host.startsWith("*." )) {
			host = host.substring("*." .length());
		}
		return isValidDomain(host);
	}
	
	private static String toHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			// Masking makes negative bytes unsigned: byte -1 becomes 255 and is written as "FF".
			// The output is uppercase, two characters per byte.
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexDigits[v >>> 4];
			hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
		}
		return new String(hexChars);
	}

	static byte[] readFully(InputStream is) throws IOException {
		if (is != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] data = new byte[1024];
				// Copies in 1024-byte chunks until the end of the stream. The finally block closes
				// both streams even when a read throws.
				for (int nRead; (nRead = is.read(data)) != -1; bos.write(data, 0, nRead))
					;
				bos.flush();
				return bos.toByteArray();
			} finally {
				CommonUtil.closeQuietly(bos);
				CommonUtil.closeQuietly((Closeable) is);
			}
		} else {
			return null;
		}
	}

	static byte[] readStreamQuietly(InputStream is) {
		byte[] bytes = null;
		try {
			bytes = readFully(is);
		} catch (IOException e) {
			// An IOException is logged and gives null, the same result as a null stream.
			KonyApplication.getLogger().log(2, logTag, Log.getStackTraceString(e));
		}
		return bytes;
	}
	
	private String generateNonce() {
		Random sr = new SecureRandom();
		// nextInt(9) gives 0 to 8, so the nonce length is between 8 and 16.
		int l = sr.nextInt(9);
		char[] rand = new char[l + 8];			// Minimum 8 chars, maximum 16

		String uid = UUID.randomUUID().toString().toUpperCase();
		int uidLen = uid.length();
		int j, i;
		char val;
		Matcher matcher;
		
		// A UUID string holds 32 hex digits among its 36 characters, which is more than the 16
		// needed, so the array is always filled.
		for (j = 0, i = 0; j < l + 8 && i < uidLen; i++) {
			val = uid.charAt(i);
			matcher = upperAlnumPattern.matcher("" + val);
			if (matcher.matches()) {
				rand[j++] = val;
			}
		}
		return new String(rand);
	}

	private String hashRequest(String randStr, String requestBodyHash) {
		// For salt S, nonce ABC12345 and body hash H, the signed text is "Request:S:ABC12345:H".
		String toHash = "Request:" + salt + ":" + randStr + ":" + requestBodyHash;
		return digestString(toHash);
	}

	private String computeResponseChecksum() {
		// The stored nonce is hashed in place of a body hash, matching what createRequestChecksum
		// signs.
		return hashResponse(requestNonce);
	}

	private String hashResponse(String responseBodyHash) {
		// Depends on requestNonce from the last request checksum. The "Response:" prefix keeps
		// this text distinct from the request's.
		String toHash = "Response:" + salt + ":" + requestNonce + ":" + responseBodyHash;
		return digestString(toHash);
	}
	
	static String getEmptyBodyMarker() {
		return emptyBodyMarker;
	}
	
	String digestBytes(byte[] message) {
		MessageDigest md = null;
		String hash = null;
		try {
			// Returns the uppercase hex digest, or null when the algorithm cannot be loaded.
			md = MessageDigest.getInstance(algorithm);
			md.update(message);
			hash = toHex(md.digest());
			return hash;
		} catch (NoSuchAlgorithmException ex) {
			KonyApplication.getLogger().log(2, logTag, Log.getStackTraceString(ex));
			return null;
		}
	}
	
	String digestString(String message) {
		byte[] messageBytes = null;
		String ret = null;
		try {
			// The text is hashed as its UTF-8 bytes; an encoding failure gives null.
			messageBytes = message.getBytes("UTF-8");
			ret = digestBytes(messageBytes);
		} catch (UnsupportedEncodingException e) {
			KonyApplication.getLogger().log(2, logTag, Log.getStackTraceString(e));
		}
		return ret;
	}
	
	boolean matchesHost(String currHost) {
		if (currHost == null)
			return false;

		// An empty host list matches every non-null host.
		if (hostNames == null || hostNames.size() == 0)
			return true;

		for (String host : hostNames) {
			// Wildcard entries compare as a lowercase suffix: "*.example.com" matches
			// "api.example.com" and also "example.com". Other entries must equal the host,
			// ignoring case.
			if (host.startsWith("*." )) {
				host = host.substring("*." .length());
				host = host.toLowerCase();
				currHost = currHost.toLowerCase();
				if (currHost.endsWith(host))
					return true;
			} else if (host.equalsIgnoreCase(currHost))
				return true;
		}
		return false;
	}
	
	/**
	 * Without a body, the nonce also serves as the body hash, so for nonce N the signed text is
	 * "Request:salt:N:N".
	 */
	String createRequestChecksum() {
		String s = generateNonce();
		requestNonce = s;
		return hashRequest(s, s);
	}

	String createRequestChecksumWithBody(String requestBodyHash) {
		String s = generateNonce();
		// Each call replaces the stored nonce, so a response must be validated before the next
		// request checksum is made.
		requestNonce = s;
		return hashRequest(s, requestBodyHash);
	}
	
	int validateResponse(String respChecksum, byte[] resp, String passthroughHeaderValue) {
		// A passthrough header value of "true" is checked before anything else. It routes the
		// check to validatePassthroughResponse, which ignores the body.
		if (passthroughHeaderValue != null && passthroughHeaderValue.equalsIgnoreCase("true")) {
			return validatePassthroughResponse(respChecksum);
		}
		if (respChecksum == null) {
			lastResult = 2;
			return 2;
		}
		// A null or empty body is hashed as the empty-body marker, not as a digest of zero bytes.
		String respBodyHash = emptyBodyMarker;
		String checksum;
		if (resp != null && resp.length != 0)
			respBodyHash = digestBytes(resp);
		checksum = hashResponse(respBodyHash);
		// The comparison ignores case, so a lowercase hex checksum still matches the uppercase one
		// computed here.
		if (checksum.equalsIgnoreCase(respChecksum))
			lastResult = 1;
		else
			lastResult = 2;
		return lastResult;
	}
	
	/*
	 * Passthrough response validation
	 */
	int validatePassthroughResponse(String respChecksum) {
		KonyApplication.getLogger().log(0, logTag, "passthrough or rawbytes scenario");
		if (respChecksum == null) {
			lastResult = 2;
			return 2;
		}
		// The expected checksum hashes the nonce where the body hash would go.
		String checksum = computeResponseChecksum();
		if (checksum.equalsIgnoreCase(respChecksum))
			lastResult = 1;
		else
			lastResult = 2;
		return lastResult;
	}
	
	/*
	 *  Getters
	 */
	
	String getHeaderName() {
		return headerName;
	}

	String getPassthroughHeaderName() {
		return passthroughHeaderName;
	}
	
	String getRequestNonce() {
		return requestNonce;
	}

	boolean isValidateResponse() {
		return validateResponse;
	}
	
	int getLastResult() {
		return lastResult;
	}
}
