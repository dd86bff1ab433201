/*
 * Abstract base whose limit, offset and normalize operations return a Combiner for chaining; of
 * builds a CombinerImpl from the given options.
 */
package unnamed;

public abstract class Combiner {

  protected Combiner() { }

  public abstract Combiner setLimit(int limit);

  public abstract Combiner setOffset(int offset);

  public abstract Combiner normalize();


  public static Combiner  empty() {
    return null;
  }

  public static Combiner of(Option... options) {
    return new CombinerImpl(options);
  }
}
