package unnamed;

/**
 * A JSON value that knows its weight: how much it adds to the container it is put in.
 */
public interface WeightedJson {
    int getWeight();
}
