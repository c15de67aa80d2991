/*
 * Reads the answer's "page" object into a Post when ResBase.init calls read.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;
import bejo.jsonapi.Post;

import org.json.JSONObject;

public class ResPage extends ResBase {

	public Post page;

	@Override
	protected void read(JSONObject JO) {
		// A missing or non-object "page" reaches Post as null.
		page = new Post(JConfig.GetJsonObject(JO, "page"));
	}
}
