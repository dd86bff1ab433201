/*
 * Turns one WebRTC video frame into a returned frame, with a SurfaceTextureHelper supplied.
 */
package unnamed;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;

public interface VideoFrameProcessor {

  VideoFrame processFrame(VideoFrame frame, SurfaceTextureHelper textureHelper);
}
