/*
 * Recognizes cache names like c_f09328d.js and accepts a file only when its MD5 digest, in
 * lowercase hex, starts with the hex run after the last underscore, so a short hex tag is enough;
 * getFileName reduces a URL to its last path segment.
 */
package com.gardebex.html5.webview;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static final Pattern HASHED_NAME = Pattern.compile(".*_([0-9a-f]+)\\.[^.]*");

	public static String getFileName(String url) {
		// Only the first ? or # splits, so "x/c_f09328d.js?t=1" gives "c_f09328d.js"; with no
		// slash, the whole path is returned.
		String path = url.split("[?#]", 2)[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isCache(String fileName) {
		return HASHED_NAME.matcher(fileName).matches();
	}

	public static boolean checkFileMD5(File file) {
		Matcher name = HASHED_NAME.matcher(file.getName());
		if(!name.matches()){
			return false;
		}
		try (FileInputStream is = new FileInputStream(file)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for(int n; (n = is.read(buffer)) > 0; ){
				md5.update(buffer, 0, n);
			}
			// %032x keeps leading zeros, and a failure to read the file also yields false.
			return String.format("%032x", new BigInteger(1, md5.digest())).startsWith(name.group(1));
		} catch (Exception e) {
			return false;
		}
	}
}
