/*
 * Reads the answer's "post" object into a Post when ResBase.init calls read.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;
import bejo.jsonapi.Post;

import org.json.JSONObject;

public class ResPost extends ResBase {

	public Post post;

	@Override
	protected void read(JSONObject JO) {
		// A missing or non-object "post" reaches Post as null.
		post = new Post(JConfig.GetJsonObject(JO, "post"));
	}
}
