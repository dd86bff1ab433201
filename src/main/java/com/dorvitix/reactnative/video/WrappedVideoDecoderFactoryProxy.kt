/*
 * Forwards decoder creation and codec listing to one WebRTC wrapped decoder factory, which is
 * built from the shared EGL context on the first such call.
 */
package com.dorvitix.reactnative.video

import org.webrtc.VideoCodecInfo
import org.webrtc.VideoDecoder
import org.webrtc.VideoDecoderFactory
import org.webrtc.WrappedVideoDecoderFactory

import unnamed.EglBaseHolder

// The wrapped factory is only created on first use
class WrappedVideoDecoderFactoryProxy : VideoDecoderFactory {
  private val factory = lazy {
    WrappedVideoDecoderFactory(EglBaseHolder.getEglContext())
  }

  /**
   * Each read of this delegated property returns the same instance from the lazy holder.
   */
  private val getFactory by factory

  override fun createDecoder(codecInfo: VideoCodecInfo): VideoDecoder? {
    return getFactory.createDecoder(codecInfo)
  }

  override fun getSupportedCodecs(): Array<VideoCodecInfo> {
    return getFactory.supportedCodecs
  }
}
