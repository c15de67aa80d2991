package bejo.jsonapi;

import org.json.JSONObject;

/**
 * A post's tag: the API describes it with the same fields as a category.
 */
public class Tag extends Category {

	public Tag(JSONObject JO) {
		super(JO);
	}
}
