/*
 * Mutable holder of one String value that is read and replaced through its getter and setter.
 */
package unnamed;

public class ValueHolder3 {
    private String value;

    public ValueHolder3(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
