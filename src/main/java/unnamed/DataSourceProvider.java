/*
 * Generic supplier interface whose single method returns a SingleSource of T.
 */
package unnamed;

public interface DataSourceProvider<T> {
    SingleSource<T> source();
}
