/*
 * Fills categories from the answer's "categories" array when ResBase.init calls read; a missing
 * array leaves the list empty and entries that are not objects are skipped.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Category;
import bejo.jsonapi.JConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResCategorys extends ResBase {

	public List<Category> categories = new ArrayList<Category>();

	@Override
	protected void read(JSONObject JO) {
		JSONArray JA = JConfig.GetJsonArray(JO, "categories");
		for (int i = 0; JA != null && i < JA.length(); i++) {
			JSONObject category = JConfig.GetJsonObject(JA, i);
			if (category != null) categories.add(new Category(category));
		}
	}
}
