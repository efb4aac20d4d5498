/*
 * Report entry whose value is the plain text given at construction.
 */
package app.host;

public final class StringProperty extends JsonWritable {
    public final String text;

    public StringProperty(String name, String text) {
        super(name);
        this.text = text;
    }

    @Override
    public Object value() {
        return text;
    }
}
