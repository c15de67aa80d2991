package bejo.jsonapi.Res;

import bejo.jsonapi.JConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every answer of the JSON API holds: its status, the server's error text and count_total.
 * init throws on text that is not a JSON object.
 */
public abstract class ResBase {

	public String status = "";
	public String error = "";
	public int count_total;
	private String json = "";

	public void init(String json) throws JSONException {
		this.json = json;
		JSONObject JO = new JSONObject(json);
		status = JConfig.GetJsonString(JO, "status");
		error = JConfig.GetJsonString(JO, "error");
		count_total = JConfig.GetJsonInt(JO, "count_total");
		read(JO);
	}

	protected abstract void read(JSONObject JO);

	public boolean hasError() {
		return !"ok".equals(status);
	}

	public String StrJSON() {
		return json;
	}
}
