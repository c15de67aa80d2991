/*
 * Static app settings held as strings and parsed on read: a base address that always ends with a
 * slash, a page size falling back to 20, a date format falling back when empty, an API key and a
 * boolean flag.
 */
package obnotec.m;

public class Extensions {

	private static String URL = "http://site.example";
	private static String PAGE_COUNT = "50";
	private static String DATE_FORMAT = "Y/m/d";
	private static String API_KEY = "YOUR_API_KEY";
	private static String AllowPushe = "True";

	public static boolean getAllowPushe() {
		boolean result = false;
		try {
			// parseBoolean gives true only for "true" in any letter case; any other text yields
			// false.
			result = Boolean.parseBoolean(AllowPushe);
		} catch (Exception e) {

		}
		return result;
	}

	public static String getURL() {
		// The trimmed, slash-ended value is written back into the static field, so later calls
		// find it already normalized.
		URL = URL.trim();
		if (!URL.endsWith("/")) {
			URL = URL + "/";
		}
		return new String(URL);
	}

	public static int getPAGE_COUNT() {
		// Used when PAGE_COUNT is not a valid integer; with "50" the parse succeeds and 50 is
		// returned.
		int result = 20;

		try {
			result = Integer.parseInt(PAGE_COUNT);
		} catch (Exception e) {

		}

		return result;
	}

	public static String getDATE_FORMAT() {
		if (DATE_FORMAT.isEmpty()) {
			return "Y/m/d";
		} else {
			return new String(DATE_FORMAT);
		}

	}

	public static String getAPI_KEY() {
		return new String(API_KEY);
	}

}
