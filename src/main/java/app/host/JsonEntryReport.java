/*
 * Report entry whose value is the given JSON object, returned without copying.
 */
package app.host;

import org.json.JSONObject;

public final class JsonEntryReport extends JsonWritable {
    public final JSONObject json;

    public JsonEntryReport(String name, JSONObject json) {
        super(name);
        this.json = json;
    }

    @Override
    public Object value() {
        return json;
    }
}
