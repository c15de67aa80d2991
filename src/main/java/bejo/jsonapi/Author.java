/*
 * Reads an author's id and name fields from a JSON object; a null object keeps the initial 0 and
 * empty strings, as does each missing key.
 */
package bejo.jsonapi;

import org.json.JSONObject;

public class Author {
	public int id;
	public String name = "";
	public String first_name = "";
	public String last_name = "";
	public String nickname = "";

	public Author(JSONObject JO) {
		if (JO == null) return;
		id = JConfig.GetJsonInt(JO, "id");
		name = JConfig.GetJsonString(JO, "name");
		first_name = JConfig.GetJsonString(JO, "first_name");
		last_name = JConfig.GetJsonString(JO, "last_name");
		nickname = JConfig.GetJsonString(JO, "nickname");
	}
}
