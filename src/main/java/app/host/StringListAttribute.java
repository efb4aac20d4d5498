/*
 * Report entry whose value is a JSON array built from the string list on each value call.
 */
package app.host;

import java.util.List;

import org.json.JSONArray;

public final class StringListAttribute extends JsonWritable {
    public final List<String> items;

    public StringListAttribute(String name, List<String> items) {
        super(name);
        this.items = items;
    }

    @Override
    public Object value() {
        return new JSONArray(items);
    }
}
