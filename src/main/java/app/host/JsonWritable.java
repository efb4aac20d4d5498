package app.host;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report entry: a name and a JSON value. Entries are equal when their kind, name and value
 * are.
 */
public abstract class JsonWritable {
    public final String name;

    protected JsonWritable(String name) {
        this.name = name;
    }

    /** The entry's value as JSON (a string, an array or an object). */
    public abstract Object value();

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("value", value());
    }

    @Override
    public boolean equals(Object other) {
        // Compares name and value by their text, so a null name matches another null name.
        // hashCode uses the same text so that the two stay consistent.
        return other != null && other.getClass() == getClass()
                && String.valueOf(name).equals(String.valueOf(((JsonWritable) other).name))
                && String.valueOf(value()).equals(String.valueOf(((JsonWritable) other).value()));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode() * 31 + String.valueOf(value()).hashCode();
    }
}
