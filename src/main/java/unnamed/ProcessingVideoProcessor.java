package unnamed;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

/**
 * Video processor that runs captured frames through a {@link VideoFrameProcessor} before
 * passing them to the sink.
 */
public class ProcessingVideoProcessor implements VideoProcessor {
  private final SurfaceTextureHelper surfaceTextureHelper;
  /**
   * setSink() must run before the first captured frame, because onFrameCaptured() uses sink
   * without a null check.
   */
  private VideoSink sink;
  private final VideoFrameProcessor frameProcessor;

  public ProcessingVideoProcessor(
      VideoFrameProcessor frameProcessor, SurfaceTextureHelper surfaceTextureHelper) {
    this.surfaceTextureHelper = surfaceTextureHelper;
    this.frameProcessor = frameProcessor;
  }

  @Override
  public void onCapturerStarted(boolean success) {}

  @Override
  public void onCapturerStopped() {}

  @Override
  public void onFrameCaptured(VideoFrame frame) {
    frame.retain(); // Retain the frame in case it's forwarded.
    // The processor gets the retained original. A null return means it produced nothing and the
    // original is forwarded unchanged.
    final VideoFrame modifiedFrame = frameProcessor.processFrame(frame, surfaceTextureHelper);
    if (modifiedFrame == null) {
      // Processor returned null, forward the frame without modifications.
      sink.onFrame(frame);
      frame.release();
      return;
    }

    sink.onFrame(modifiedFrame);
    // The frame returned by the processor is owned here and released once the sink has received
    // it.
    modifiedFrame.release();
    frame.release(); // Matches retain() at the beginning of this function.
  }

  @Override
  public void setSink(VideoSink sink) {
    this.sink = sink;
  }
}
