/*
 * Builds the sizes of one image from an object keyed by size name, each read through Image, which
 * takes only the size's "url".
 */
package bejo.jsonapi;

import org.json.JSONObject;

/**
 * The sizes of one image. A size the answer lacks is an Image whose url is "".
 */
public class Thumbnail {
	/**
	 * The initializers give every size an empty Image, so the early return on a null object still
	 * leaves no field null.
	 */
	public Image thumbnail = new Image(null);
	public Image medium = new Image(null);
	public Image post_thumbnail = new Image(null);
	public Image large = new Image(null);
	public Image full = new Image(null);

	public Thumbnail(JSONObject JO) {
		if (JO == null) return;
		thumbnail = new Image(JConfig.GetJsonObject(JO, "thumbnail"));
		medium = new Image(JConfig.GetJsonObject(JO, "medium"));
		// The answer spells this key with a hyphen, unlike the field name.
		post_thumbnail = new Image(JConfig.GetJsonObject(JO, "post-thumbnail"));
		large = new Image(JConfig.GetJsonObject(JO, "large"));
		full = new Image(JConfig.GetJsonObject(JO, "full"));
	}

	public static class Image {
		public String url = "";

		/**
		 * Image(null) works because GetJsonString gives "" for a null object, which is how the
		 * initializers above get their empty urls.
		 */
		public Image(JSONObject JO) {
			url = JConfig.GetJsonString(JO, "url");
		}
	}
}
