/*
 * Abstract base pairing a string key with any value for BinarySerializable subclasses.
 */
package unnamed;

public abstract class NamedValue implements BinarySerializable {

    public NamedValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    protected String key;

    protected Object value;
}
