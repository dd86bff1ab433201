/*
 * Plain holder for an int array with a size, a count and a label; both constructors set count to 0
 * and label to an empty string, the array stays null until setValues, and no method ties size or
 * count to the array's length.
 */
package unnamed;

public class ValueBuffer {
    public ValueBuffer() {
        size = 0;
        count = 0;
        label = "";
    }

    public ValueBuffer(int size) {
        this.size = size;
        count = 0;
        label = "";
    }

    public int getCount() {
        return count;
    }

    public int getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    public int[] getValues() {
        return values;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    private int size;
    private int count;
    private String label;
    private int []values;
}
