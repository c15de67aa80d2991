package bejo.jsonapi.Res;

import android.util.Pair;

import bejo.jsonapi.JConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The date index: "tree" maps each year to its months and their post counts, so
 * {"2016":{"03":4}} gives the pair ("2016/03", "4").
 */
public class ResDates extends ResBase {

	public List<Pair<String, String>> Dates = new ArrayList<Pair<String, String>>();

	@Override
	protected void read(JSONObject JO) {
		JSONObject tree = JConfig.GetJsonObject(JO, "tree");
		if (tree == null) return;
		for (Iterator<String> years = tree.keys(); years.hasNext(); ) {
			String year = years.next();
			JSONObject months = JConfig.GetJsonObject(tree, year);
			if (months == null) continue;
			for (Iterator<String> m = months.keys(); m.hasNext(); ) {
				String month = m.next();
				Dates.add(new Pair<String, String>(year + "/" + month, "" + JConfig.GetJsonInt(months, month)));
			}
		}
	}
}
