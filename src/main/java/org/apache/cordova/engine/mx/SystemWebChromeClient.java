/*
 * Handles the WebView's chrome callbacks for a Cordova engine: JavaScript alert, confirm and
 * prompt dialogs, console output, web and geolocation permission requests, full-screen custom
 * views, progress and title updates, and file selection. All JS dialogs go through one
 * CordovaDialogsHelper built in the constructor from the web view's context, and prompts are first
 * offered to the engine's bridge. Progress and titles are forwarded to plugins as messages through
 * the plugin manager. File choosing builds a chooser intent, can add a camera capture with an
 * output URI, asks for the camera permission when capture is requested, and hands the picked URIs
 * back to the WebView from a one-off CordovaPlugin's onActivityResult. The hideHeaderOnFullScreen
 * flag ties each onShowCustomView to the following onHideCustomView.
 */
package org.apache.cordova.engine.mx;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CordovaDialogsHelper;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;

import unnamed.ImageUtil;
import unnamed.StringUtils2;

/**
 * This class is the WebChromeClient that implements callbacks for our web
 * view. The kind of callbacks that happen here are on the chrome outside
 * the document, such as onConsoleMessage(), onProgressChanged(),
 * onPermissionRequest(). 
 */
public class SystemWebChromeClient extends WebChromeClient
{
  private static final String LOG_TAG = "SystemWebChromeClient";
  /**
   * Quota in bytes granted whenever the database quota is exceeded: 100 * 1024 * 1024 =
   * 104,857,600 bytes (100 MiB).
   */
  private long MAX_QUOTA = 100 * 1024 * 1024;
  /**
   * Request code for both file-chooser launches; the result handlers are anonymous plugins and do
   * not compare it.
   */
  private static final int FILECHOOSER_RESULTCODE = 5173;
  protected final SystemWebViewEngine parentEngine;
  private Context appContext;
  private View mCustomView;
  /**
   * Built on the first call to getVideoLoadingProgressView and reused for every later call.
   */
  private View mVideoProgressView;
  private CustomViewCallback mCustomViewCallback;
  private CordovaDialogsHelper dialogsHelper;
  /**
   * Set only when onShowCustomView actually hid the page header, so onHideCustomView shows the
   * header again only in that case and then clears the flag.
   */
  private boolean hideHeaderOnFullScreen = false;

  /**
   * parentEngine.webView must already be set, because its context builds the dialog helper that
   * every JS dialog below shares.
   */
  public SystemWebChromeClient(SystemWebViewEngine parentEngine)
  {
    this.parentEngine = parentEngine;
    appContext = parentEngine.webView.getContext();
    dialogsHelper = new CordovaDialogsHelper(appContext);
  }

  /**
   * Dismisses whichever dialog the shared helper most recently showed.
   */
  public void destroyLastDialog()
  {
    dialogsHelper.destroyLastDialog();
  }

  @Override
  public View getVideoLoadingProgressView()
  {
    // Created once; later calls return the same wrapper holding a centered spinner.
    if (mVideoProgressView == null)
    {
      LinearLayout layout = new LinearLayout(parentEngine.getView().getContext());
      layout.setOrientation(LinearLayout.VERTICAL);
      // RelativeLayout params with CENTER_IN_PARENT only take effect when the view's parent is a
      // RelativeLayout.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      layout.setLayoutParams(params);

      ProgressBar bar = new ProgressBar(parentEngine.getView().getContext());
      LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
      barParams.gravity = Gravity.CENTER;
      bar.setLayoutParams(barParams);

      layout.addView(bar);
      mVideoProgressView = layout;
    }
    return mVideoProgressView;
  }

  /**
   * This older overload is left empty; console output is handled by the ConsoleMessage overload at
   * the end of the class.
   */
  @Override
  public void onConsoleMessage(String sourceId, int lineNumber, String message)
  {

  }

  /**
   * Handle database quota exceeded notification.
   */
  @Override
  public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                      long currentQuota, long estimatedSize, long totalUsedQuota,
                                      WebStorage.QuotaUpdater quotaUpdater)
  {
    MXLog.d(LOG_TAG, "onExceededDatabaseQuota estimatedSize: %d  currentQuota: %d  totalUsedQuota: %d",
        estimatedSize, currentQuota, totalUsedQuota);
    // The quota is raised to MAX_QUOTA whatever estimatedSize is, e.g. a 5 MB estimate still gets
    // 100 MiB.
    quotaUpdater.updateQuota(MAX_QUOTA);
  }

  /**
   * Instructs the client to show a prompt to ask the user to set the Geolocation permission state for the specified origin.
   * This also checks OS-level permissions. This should only propagate to the app if the geolocation plugin is enabled
   */
  @Override
  public void onGeolocationPermissionsShowPrompt(String origin,
                                                 GeolocationPermissions.Callback callback)
  {
    super.onGeolocationPermissionsShowPrompt(origin, callback);
    // Grants the origin geolocation for this request without retaining it (the third argument is
    // false), before the plugin's OS-level permission is looked at below.
    callback.invoke(origin, true, false);
    //Get a pointer to the actual location plugin
    CordovaPlugin geolocation = this.parentEngine.pluginManager.getPlugin("Geolocation");
    //If the geolocation plugin exists and does not have permission
    if (geolocation != null && !geolocation.hasPermisssion())
    {
      // Asks the OS for the location permission through the plugin itself, passing request code 0.
      geolocation.requestPermissions(0);
    }
  }

  /**
   * Notify the host application that the current page would
   * like to show a custom View.
   *
   * @param view     is the View object to be shown.
   * @param callback is the callback to be invoked if and when the view is dismissed.
   */
  @Override
  public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
  {
    // The view is shown by the Cordova web view first; the header listener is then looked up by
    // the activity's hashCode as a string, the same key onHideCustomView uses.
    parentEngine.getCordovaWebView().showCustomView(view, callback);

    // Hide the page header while in full screen and remember to show it again afterwards
    if (MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener(String.valueOf(parentEngine.cordova.getActivity().hashCode())).isHeaderVisible()) {
      MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener(String.valueOf(parentEngine.cordova.getActivity().hashCode())).hideWebViewTitle();
      // Remembers that this call hid the header, so a header that was already hidden is not shown
      // again on exit.
      hideHeaderOnFullScreen = true;
    }

  }

  /**
   * Notify the host application that the current page would
   * like to hide its custom view.
   */
  @Override
  public void onHideCustomView()
  {
    // Leaves full screen first, then restores the header only if onShowCustomView hid it.
    parentEngine.getCordovaWebView().hideCustomView();

    if (hideHeaderOnFullScreen) {
      MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener(String.valueOf(parentEngine.cordova.getActivity().hashCode())).showWebViewTitle(null);

      hideHeaderOnFullScreen = false;
    }
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
  {
    // The helper's callback settles the JsResult; returning true tells the WebView this client
    // owns the dialog, so the result must be confirmed or cancelled from that callback.
    dialogsHelper.showAlert(message, new CordovaDialogsHelper.Result()
    {
      @Override
      public void gotResult(boolean confirmed, String message)
      {
        if (confirmed)
        {
          result.confirm();
        }
        else
        {
          result.cancel();
        }
      }
    });
    return true;
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
  {
    // Same pattern as onJsAlert: the user's choice in the helper's dialog confirms or cancels the
    // JsResult.
    dialogsHelper.showConfirm(message, new CordovaDialogsHelper.Result()
    {
      @Override
      public void gotResult(boolean confirmed, String message)
      {
        if (confirmed)
        {
          result.confirm();
        }
        else
        {
          result.cancel();
        }
      }
    });
    return true;
  }

  /**
   * Tell the client to display a prompt dialog to the user.
   * If the client returns true, WebView will assume that the client will
   * handle the prompt dialog and call the appropriate JsPromptResult method.
   */
  @Override
  public boolean onJsPrompt(WebView view, String origin, String message, String defaultValue, final JsPromptResult result)
  {
    // The bridge sees the prompt first; a non-null return is its answer and confirms the prompt
    // with no dialog, while null means an ordinary page prompt that is shown through the helper.
    String handledRet = parentEngine.bridge.promptOnJsPrompt(origin, message, defaultValue);
    if (handledRet != null)
    {
      result.confirm(handledRet);
    }
    else
    {
      dialogsHelper.showPrompt(message, defaultValue, new CordovaDialogsHelper.Result()
      {
        @Override
        public void gotResult(boolean confirmed, String value)
        {
          if (confirmed)
          {
            result.confirm(value);
          }
          else
          {
            result.cancel();
          }
        }
      });
    }
    return true;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void onPermissionRequest(final PermissionRequest request)
  {
    MXLog.d(LOG_TAG, "onPermissionRequest: " + Arrays.toString(request.getResources()));
    String serverHost = Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost()).getHost();
    if (serverHost != null && serverHost.equalsIgnoreCase(request.getOrigin().getHost()))
    {
      request.grant(request.getResources());
    }
    else
    {
      request.deny();
    }
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress)
  {
    // Plugins receive the 0-100 progress value before the base class handles it.
    parentEngine.getCordovaWebView().getPluginManager().postMessage("onProgressChanged", newProgress);
    super.onProgressChanged(view, newProgress);
  }

  /**
   * Handle the title of the HTML page getting updated. The new title is posted to the plugins,
   * unless it only repeats the page URL.
   */
  @Override
  public void onReceivedTitle(WebView view, String title)
  {
    // A non-empty title that matches the current URL once StringUtils2.stripHttpPrefix is applied
    // to both is dropped, so plugins aren't sent the URL as a title; null or empty titles are
    // still posted.
    if (title != null && !TextUtils.isEmpty(title)) {
      if (StringUtils2.stripHttpPrefix(title).equals(StringUtils2.stripHttpPrefix(view.getUrl()))) {
        return;
      }
    }
    parentEngine.getCordovaWebView().getPluginManager().postMessage("onReceivedTitle", title);
  }


  /**
   * These overloads are not overrides of WebChromeClient; all of them end in the three-argument
   * version.
   */
  public void openFileChooser(ValueCallback<Uri> uploadMsg)
  {
    this.openFileChooser(uploadMsg, "*/*");
  }

  public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
  {
    this.openFileChooser(uploadMsg, acceptType, null);
  }

  public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String capture)
  {

    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("*/*");

    parentEngine.cordova.startActivityForResult(new CordovaPlugin()
    {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent intent)
      {
        // A cancelled result or a missing intent passes null, which still settles the callback.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        uploadMsg.onReceiveValue(result);

      }
    }, intent, FILECHOOSER_RESULTCODE);

  }

  // File Chooser
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathsCallback, final WebChromeClient.FileChooserParams fileChooserParams)
  {

    // Check if multiple-select is specified
    Boolean selectMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;

    // Create the intent to pick file data
    final Intent intent = fileChooserParams.createIntent();
    // EXTRA_ALLOW_MULTIPLE follows the WebView's mode, so a multi-select picker can answer with
    // ClipData, read in startActivityForResult.
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectMultiple);

    //figure out accepted MIME types for file chooser
    String[] acceptTypes = fileChooserParams.getAcceptTypes();
    if (acceptTypes.length > 1)
    {
      //create a new intent, accept all file types, and add accepted MIME types as extra.
      intent.setType("*/*");
      intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
    }

    // Check for 'capture' parameter

    String[] capturePermissions = null;
    Intent intentFinalize = null;
    Uri uriFinal = null;
    if (fileChooserParams.isCaptureEnabled())
    {
      capturePermissions = new String[]{Manifest.permission.CAMERA};
      intentFinalize = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      Context context = parentEngine.getView().getContext();
      // Capture is offered only if the device has any camera and some activity resolves
      // ACTION_IMAGE_CAPTURE; otherwise intentFinalize is nulled while capturePermissions stays
      // set, so the camera permission is still requested before the plain chooser starts.
      if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
          && intentFinalize.resolveActivity(context.getPackageManager()) != null)
      {
        try
        {
          // Only a path under the kit's image directory is built here; see createTempFile.
          File photoFile = createTempFile(context);
          LOG.d(LOG_TAG, "Temporary photo capture file: " + photoFile);
          uriFinal = createUriForFile(context, photoFile);
          LOG.d(LOG_TAG, "Temporary photo capture URI: " + uriFinal);
          // The camera app writes the photo to this URI, which is also the fallback result when
          // the chooser returns no data.
          intentFinalize.putExtra(MediaStore.EXTRA_OUTPUT, uriFinal);
        }
        catch (IOException e)
        {
          LOG.e(LOG_TAG, "Unable to create temporary file for photo capture", e);
          // On failure the camera option is dropped and the plain chooser is still shown.
          intentFinalize = null;
        }
      }
      else
      {
        LOG.w(LOG_TAG, "Device does not support photo capture");
        intentFinalize = null;
      }
    }

    // Offer the camera capture as an extra option of the chooser
    final Intent chooserIntent = Intent.createChooser(intent, null);
    if (intentFinalize != null)
    {
      // EXTRA_INITIAL_INTENTS lists the camera capture next to the picker's own choices.
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentFinalize});
    }

    // Effectively final copy so the anonymous permission listener can read it.
    final Uri finalUriFinal = uriFinal;
    try
    {

      LOG.i(LOG_TAG, "Starting intent for file chooser");
      // Runtime permission helper bound to the Cordova activity.
      final com.welbefen.kit.runtimepermission.PermissionRequest request = new com.welbefen.kit.runtimepermission.PermissionRequest(parentEngine.cordova.getActivity());
      if (capturePermissions != null)
      {

        // The chooser starts only after the camera permission is granted; denial and the rationale
        // case both answer the callback with null so the WebView is not left waiting.
        request.requestPermissions(capturePermissions, new PermissionListener()
        {
          @Override
          public void onGranted()
          {
            startChooserForResult(SystemWebChromeClient.this, filePathsCallback, finalUriFinal, chooserIntent);

          }

          @Override
          public void onDenied(List<String> deniedPermissions)
          {
            filePathsCallback.onReceiveValue(null);
          }

          @Override
          public void onShouldShowRationale(List<String> deniedPermissions)
          {
            filePathsCallback.onReceiveValue(null);
          }
        });
      }
      else
      {
        // No capture requested: the chooser starts at once with no camera URI to fall back on.
        SystemWebChromeClient.this.startActivityForResult(filePathsCallback, null, chooserIntent);
      }
    }
    catch (ActivityNotFoundException e)
    {
      LOG.w(LOG_TAG, "No activity found to handle file chooser intent.", e);
      // Null tells the WebView the chooser finished with no files.
      filePathsCallback.onReceiveValue(null);
    }
    // Returning true means the WebView waits for filePathsCallback, which the branches above
    // either settle or hand to the chooser's result handler.
    return true;
  }

  /**
   * Static forwarder called from the anonymous PermissionListener; it only passes its arguments to
   * the instance method.
   */
  static void startChooserForResult(SystemWebChromeClient systemWebChromeClient, ValueCallback<Uri[]> filePathsCallback, Uri finalUriFinal, Intent finalIntentFinalize)
  {
    systemWebChromeClient.startActivityForResult(filePathsCallback, finalUriFinal, finalIntentFinalize);
  }

  /**
   * Builds the path <image engine path>/<current millis>TEMP.jpg as a File object; nothing is
   * created on disk here.
   */
  private File createTempFile(Context context) throws IOException
  {
    // Create an image file name
    String imageFileName = System.currentTimeMillis() + "TEMP.jpg";
    File storageDir = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath());
    return new File(storageDir + File.separator + imageFileName);
  }


  private Uri createUriForFile(Context context, File file) throws IOException
  {
    return ImageUtil.getFileUri(context, file);
  }

  /**
   * Launches the given intent through Cordova with a one-off plugin that turns the result into the
   * Uri[] the WebView expects.
   */
  private void startActivityForResult(final ValueCallback<Uri[]> filePathsCallback, final Uri finalUriFinal, Intent finalIntentFinalize)
  {
    // Start the chooser
    this.parentEngine.cordova.startActivityForResult(new CordovaPlugin()
    {
      // Receive and handle the chooser result
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent intent)
      {
        // Stays null on cancel or when nothing usable came back; the WebView reads null as no
        // selection.
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK) {
          List<Uri> results = new ArrayList<>();
          // Checked in order: multi-select ClipData first (null item URIs skipped), then a single
          // data URI, then the camera output URI when the picker returned no data, e.g. a camera
          // app that wrote to EXTRA_OUTPUT and returned no intent.
          if (intent != null && intent.getClipData() != null) {
            ClipData clipData = intent.getClipData();
            int count = clipData.getItemCount();
            for (int i = 0; i < count; i++) {
              Uri thisUri = clipData.getItemAt(i).getUri();
              LOG.v(LOG_TAG, "Adding file (multiple): " + thisUri);
              if (thisUri != null) {
                results.add(thisUri);
              }
            }
          } else if (intent != null && intent.getData() != null) {
            LOG.v(LOG_TAG, "Adding file (single): " + intent.getData());
            results.add(intent.getData());
          } else if (finalUriFinal != null) {
            LOG.v(LOG_TAG, "Adding camera capture: " + finalUriFinal);
            results.add(finalUriFinal);
          }
          // An empty list also maps to null rather than to an empty array.
          if (!results.isEmpty()) {
            LOG.d(LOG_TAG, "Receive file chooser URL: " + results.toString());
            result = results.toArray(new Uri[results.size()]);
          }
        }
        filePathsCallback.onReceiveValue(result);
      }
    }, finalIntentFinalize, FILECHOOSER_RESULTCODE);

  }


  @Override
  @TargetApi(Build.VERSION_CODES.FROYO)
  public boolean onConsoleMessage(ConsoleMessage consoleMessage)
  {

    // The formatted debug line is written only when the message is non-null.
    if (consoleMessage.message() != null)
    {
        MXLog.d(LOG_TAG, "%s: Line %d : %s", consoleMessage.sourceId(),
                consoleMessage.lineNumber(), consoleMessage.message());
    }

    // With debug enabled for the activity, the message is also written to the "web_console" log.
    if(MXSharePreferenceEngine.isDebugEnable(parentEngine.cordova.getActivity())){
      MXLog.log("web_console","sourceID:"+consoleMessage.sourceId()+"  lineNumber:"+consoleMessage.lineNumber()+"  message"+consoleMessage.message());
    }

    // If a sync listener is registered, the message and its level are also sent to it.
    WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
    if(wfSyncListener != null){
      wfSyncListener.sendLog(WFSyncManager.getInstance().mendLogInfo(consoleMessage.message(), consoleMessage.messageLevel()));
    }

    // Returns the base class result, so the WebView's default console handling is unchanged.
    return super.onConsoleMessage(consoleMessage);
  }

}
