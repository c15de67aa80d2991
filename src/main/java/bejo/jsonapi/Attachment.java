/*
 * Reads a post attachment's image sizes from its "images" object into a Thumbnail.
 */
package bejo.jsonapi;

import org.json.JSONObject;

public class Attachment {
	public Thumbnail images;

	public Attachment(JSONObject JO) {
		if (JO == null) return;
		images = new Thumbnail(JConfig.GetJsonObject(JO, "images"));
	}
}
