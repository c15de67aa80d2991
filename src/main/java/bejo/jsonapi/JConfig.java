package bejo.jsonapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the getters and the models. The GetJson* readers never throw: a missing, null
 * or wrong-typed value gives 0, "" or null.
 */
public class JConfig {

	public static boolean ShowDebugs = false;

	/**
	 * The lower-case hex MD5 of the text, used as a cache file name.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getStringFromFile(String filePath) throws Exception {
		File file = new File(filePath);
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) break;
				read += n;
			}
		} finally {
			in.close();
		}
		return new String(data);
	}

	public static int GetJsonInt(JSONObject JO, String key) {
		return JO == null ? 0 : JO.optInt(key, 0);
	}

	public static String GetJsonString(JSONObject JO, String key) {
		Object value = JO == null ? null : JO.opt(key);
		return value instanceof String ? (String) value : "";
	}

	public static JSONArray GetJsonArray(JSONObject JO, String key) {
		return JO == null ? null : JO.optJSONArray(key);
	}

	public static JSONObject GetJsonObject(JSONObject JO, String key) {
		return JO == null ? null : JO.optJSONObject(key);
	}

	public static JSONObject GetJsonObject(JSONArray JA, int index) {
		return JA == null ? null : JA.optJSONObject(index);
	}
}
