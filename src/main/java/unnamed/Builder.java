package unnamed;

/** Builder for {@link VideoFrameProcessor} instances. */
public interface Builder {

  /**
   * Returns the configured VideoFrameProcessor.
   */
  VideoFrameProcessor build();

}
