package bejo.jsonapi;

import org.json.JSONObject;

/**
 * A comment of a post. author is null when the comment was written by a visitor without an
 * account; name then holds the name the visitor gave.
 */
public class Comment {
	public String name = "";
	public String date = "";
	public String content = "";
	public Author author;

	public Comment(JSONObject JO) {
		if (JO == null) return;
		name = JConfig.GetJsonString(JO, "name");
		date = JConfig.GetJsonString(JO, "date");
		content = JConfig.GetJsonString(JO, "content");
		JSONObject author = JConfig.GetJsonObject(JO, "author");
		if (author != null) this.author = new Author(author);
	}
}
