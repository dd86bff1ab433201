/*
 * Video component that builds a WXVideoView.Wrapper and applies the autoPlay, src and playStatus
 * attributes to it. It reports playback events through EventDispatcher2. O0 creates the wrapper
 * and stores it in videoWrapper, which the setters and d1 dereference, so O0 must run before them.
 * The MediaPlayer callbacks keep three flags, prepared, stopped and error, which setPlayStatus
 * reads to decide whether to pass a command on.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.taobao.weex.ui.component.d;
import com.taobao.weex.ui.component.k;
import com.taobao.weex.ui.view.WXVideoView;
import com.taobao.weex.ui.view.WXVideoView.Wrapper;

import java.util.HashMap;
import java.util.Map;

@ComponentConfig(lazyload = false)
public class VideoComponent extends d<FrameLayout> {
  private Wrapper videoWrapper;
  private boolean autoPlay;
  boolean prepared;
  private boolean stopped;
  private boolean error;


  /**
   * Ignores ref and delegates to the four-argument constructor.
   */
  @Deprecated
  public VideoComponent(WeexInstance instance, ComponentNode node, k parent, String ref, boolean isLazy) {
    this(instance, node, parent, isLazy);
  }

  /**
   * Sends playStatus and a timestamp with the event, plus an attrs change so that the component's
   * playStatus attribute matches the reported state.
   */
  private void fireVideoEvent(String event, String playStatus) {
    Map<String, Object> params = new HashMap<>(2);
    params.put("playStatus", playStatus);
    params.put("timeStamp",System.currentTimeMillis());
    Map<String, Object> domChanges = new HashMap<>();
    Map<String, Object> attrsChanges = new HashMap<>();
    attrsChanges.put("playStatus", playStatus);
    domChanges.put("attrs", attrsChanges);
    EventDispatcher2.getInstance().fireEvent( C0(), a(), event, params, domChanges);
  }

  @Override
  protected boolean Q1(String name, Object param) {
    // Each handled name returns true even when its value converts to null, so super.Q1 never sees
    // autoPlay, src or playStatus.
    switch (name) {
      case "autoPlay":
        Boolean autoPlay = AttributeUtils.getBoolean(param, null);
        if (autoPlay != null) {
          setAutoPlay(autoPlay);
        }
        return true;
      case "src":
        String play = AttributeUtils.getString(param, null);
        if (play != null) {
          setSrc(play);
        }
        return true;
      case "playStatus":
        String playStatus = AttributeUtils.getString(param, null);
        if(playStatus!=null){
          setPlayStatus(playStatus);
        }
        return true;

    }
    return super.Q1(name, param);
  }

  @Override
  public void d1(String name, String event) {
    super.d1(name, event);

    videoWrapper.c();
  }

  @Override
  public void f0(d component) {
    super.f0(component);
    a0("appear");
  }


  @Override
  protected FrameLayout O0(@NonNull Context context) {
    final Wrapper wrapper = new Wrapper(context);
    wrapper.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        if (DebugConfig.isDebug()) {
          LogUtils.debug("Video", "onError:" + what);
        }
        wrapper.getProgressBar().setVisibility(View.GONE);
        prepared = false;
        error = true;
        // An event fires only when y0().l() contains its name; the same check guards the event in
        // every listener below.
        if(y0().l().contains("fail")){
          fireVideoEvent("fail","stop");
        }
        return true;
      }
    });
    wrapper.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        if (DebugConfig.isDebug()) {
          LogUtils.debug("Video", "onPrepared");
        }
        wrapper.getProgressBar().setVisibility(View.GONE);
        prepared = true;
        if (autoPlay) {
          wrapper.h();
        }
        wrapper.getVideoView().seekTo(5);
        if(wrapper.getMediaController()!=null) {
          if(!stopped) {
            wrapper.getMediaController().show(3);
          }
          else{
            wrapper.getMediaController().hide();
          }
        }
        // stopped decides whether the controller is shown or hidden on this prepare and is then
        // cleared, so a stop lasts only until the next prepare.
        stopped = false;
      }
    });
    wrapper.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        if (DebugConfig.isDebug()) {
          LogUtils.debug("Video", "onCompletion");
        }
        if(y0().l().contains("finish")){
          fireVideoEvent("finish","stop");
        }
      }
    });
    wrapper.setOnVideoPauseListener(new WXVideoView.a() {
      @Override
      public void onPause() {
        if (DebugConfig.isDebug()) {
          LogUtils.debug("Video", "onPause");
        }
        if (y0().l().contains("pause")) {
          fireVideoEvent("pause","pause");
        }
      }

      @Override
      public void onStart() {
        if (DebugConfig.isDebug()) {
          LogUtils.debug("Video", "onStart");
        }
        if(y0().l().contains("start")){
          fireVideoEvent("start","play");
        }
      }
    });
    videoWrapper = wrapper;
    return wrapper;
  }

  @ComponentProperty(name = "autoPlay")
  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
    if (autoPlay) {
      videoWrapper.a();
      videoWrapper.h();
    }
  }

  @ComponentProperty(name = "playStatus")
  public void setPlayStatus(String playStatus){
    // Commands are passed on only once the player is prepared and has no error or stop. Before
    // preparing, every status is ignored, and so is any string other than play, pause or stop.
    if(prepared&&!error&&!stopped) {
      if(playStatus.equals("play")) {
        videoWrapper.h();
      } else if(playStatus.equals("pause")) {
        videoWrapper.e();
      } else if(playStatus.equals("stop")) {
        videoWrapper.i();
        // After a stop, play and pause skip this branch and reach the restart branch below.
        stopped = true;
      }
    }else if(error||stopped){
      if(playStatus.equals("play")){
        error = false;
        videoWrapper.g();
        videoWrapper.getProgressBar().setVisibility(View.VISIBLE);
      }
    }

  }

  @Override
  public void o0() {
    super.o0();
  }

  @ComponentProperty(name = "src")
  public void setSrc(String src) {
    // An empty src or a null A0() leaves the current video unchanged.
    if ( !TextUtils.isEmpty(src) && A0() != null) {
      if (!TextUtils.isEmpty(src)) {
        WeexInstance weexInstance = B0();
        Uri uri=Uri.parse(src);
        // The URI passes through the instance's rewriteUri with type "video" before reaching the
        // player. The progress bar then stays visible until prepare or error hides it.
        videoWrapper.setVideoURI(weexInstance.rewriteUri(uri, "video"));
        videoWrapper.getProgressBar().setVisibility(View.VISIBLE);
      }
    }
  }

  public VideoComponent(WeexInstance instance, ComponentNode node, k parent, boolean isLazy) {
    super(instance, node, parent, isLazy);
  }

}
