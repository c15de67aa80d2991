/*
 * Fills authors from the answer's "authors" array when ResBase.init calls read; a missing array
 * leaves the list empty and entries that are not objects are skipped.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Author;
import bejo.jsonapi.JConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResAuthors extends ResBase {

	public List<Author> authors = new ArrayList<Author>();

	@Override
	protected void read(JSONObject JO) {
		JSONArray JA = JConfig.GetJsonArray(JO, "authors");
		for (int i = 0; JA != null && i < JA.length(); i++) {
			JSONObject author = JConfig.GetJsonObject(JA, i);
			if (author != null) authors.add(new Author(author));
		}
	}
}
