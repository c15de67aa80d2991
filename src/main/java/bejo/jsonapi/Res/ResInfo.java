package bejo.jsonapi.Res;

import org.json.JSONObject;

/**
 * The answer to the bare controllers request; only its status is read.
 */
public class ResInfo extends ResBase {

	@Override
	protected void read(JSONObject JO) {
	}
}
