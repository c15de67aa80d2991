/*
 * Reads one page of a post list: the total page count and the "posts" array, turned into Post
 * objects after ResBase.init has read the status.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;
import bejo.jsonapi.Post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResPosts extends ResBase {

	public List<Post> posts = new ArrayList<Post>();
	public int pages;

	@Override
	protected void read(JSONObject JO) {
		// 0 when the answer has no "pages" key; entries of "posts" that are not objects are
		// skipped below.
		pages = JConfig.GetJsonInt(JO, "pages");
		JSONArray JA = JConfig.GetJsonArray(JO, "posts");
		for (int i = 0; JA != null && i < JA.length(); i++) {
			JSONObject post = JConfig.GetJsonObject(JA, i);
			if (post != null) posts.add(new Post(post));
		}
	}
}
