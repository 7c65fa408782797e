package net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * HTTP headers: each name with its values. Kept as JSON text, one array of values per name.
 */
public class HttpHeaders extends LinkedHashMap<String, List<String>> {

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            for (String name : keySet()) {
                json.put(name, new JSONArray(get(name)));
            }
        } catch (JSONException e) {
            NetLogger.error(e);
        }
        return json.toString();
    }

    /**
     * Adds the names and values read from JSON made by {@link #toJson()}.
     */
    public void fromJson(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONArray array = json.getJSONArray(name);
            List<String> values = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
            put(name, values);
        }
    }
}
