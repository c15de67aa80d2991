/*
 * Reads a category's id, title and post count; a null object keeps 0 and "", and Tag reuses this
 * constructor.
 */
package bejo.jsonapi;

import org.json.JSONObject;

public class Category {
	public int id;
	public String title = "";
	public int post_count;

	public Category(JSONObject JO) {
		if (JO == null) return;
		id = JConfig.GetJsonInt(JO, "id");
		title = JConfig.GetJsonString(JO, "title");
		post_count = JConfig.GetJsonInt(JO, "post_count");
	}
}
