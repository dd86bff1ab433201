/*
 * Full-screen image browser. It reads a list of ImageUrl entries and a start position from the
 * intent, then shows them in a ViewPager. ImagePagerAdapter builds the pages and ImageLoadTask
 * fills them: a cached original first, then a cached normal image, otherwise thumbnail and normal
 * image over the network. Each page change refreshes selectedImageUrl, mFileId, the save button
 * and the load-original button, which OriginalImageCheckCallback and RetryOriginalClickListener
 * drive. A long press builds a menu that MenuItemClickListener or an inline handler runs; these
 * helpers read the activity's shared fields cm, mFileId, selectedImageUrl and loadedImage.
 * handleIntentData must run before the adapter is created.
 */
package com.welbefen.kit.internal.common;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ImageViewPager;
import com.welbefen.kit.internal.common.view.photo.PhotoView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheAsyncTask;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheSyncTask;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.qr.QRIdentifyResultActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ZXUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.EventMessage;
import unnamed.FileUtils2;
import unnamed.ImageUtil;
import unnamed.MXUrlUtils;
import unnamed.MessageCollectionApi;
import unnamed.TextViewUtils;

/**
 * 类ImageDetailsActivity的实现描述：图片详情
 */
public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Keys read from the bundle stored under INTENT_KEY_BUNDLE. The first holds a serialized
     * ConversationMessage; the other two switch collection and the whole long-press menu.
     */
    public static final String BUNDLE_KEY_CONVERSATION_MESSAGE = "INTENT_KEY_NORMAL_MODE";
    public static final String BUNDLE_KEY_COLLECTION_ENABLED = "INTENT_KEY_COLLECTION_ENABLED";
    public static final String BUNDLE_KEY_EXTRA_OPS = "has_extra_ops";
    /**
     * Top-level intent extras: the start page index, the serialized ImageUrl list, a fallback file
     * id, and an attachment list whose ids take precedence over each image's own file id.
     */
    public static final String IMAGE_POSITION = "image_position";
    public static final String IMAGE_URLS = "image_urls";
    public static final String IMAGE_FILE_ID = "image_file_id";
    public static final String IMAGE_FILE_ATTACHEMENT = "image_file_attachement";
    /**
     * Options for thumbnails and cached normal images. Every variant is cached on disk and decoded
     * as RGB_565 (2 bytes per pixel, half of ARGB_8888), with a placeholder shown on error.
     */
    private final RequestOptions mOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(
            DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565).error(R.drawable.mx_image_placeholder);
    /**
     * Options for original images: full ARGB_8888 and SIZE_ORIGINAL so Glide does not downscale to
     * the view size. The field is package-visible because RetryOriginalClickListener applies it
     * too.
     */
    final RequestOptions mOriginalOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(
            DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_ARGB_8888).override(Target.SIZE_ORIGINAL,
            Target.SIZE_ORIGINAL).error(R.drawable.mx_image_placeholder);
    /**
     * Message the images belong to. It comes from the intent bundle and is reloaded in
     * showLongPressDialog when its id differs from the selected image's message id; null means
     * there is no chat context, which changes the menu.
     */
    public ConversationMessage cm;
    /**
     * Start page from the intent; it defaults to -1 when the extra is absent.
     */
    public int imagePosition;
    /**
     * Image of the current page. onPageSelected sets it, and the save button, the long-press menu
     * and the original-image retry classes read it.
     */
    public ImageUrl selectedImageUrl;
    /**
     * A single flag for the whole activity rather than one per image. Any successful normal or
     * original load sets it true, and the save paths check it before saving anything other than an
     * original.
     */
    public boolean loadedImage;
    /**
     * Cloud file id of the current page. 0 means there is no cloud copy: save2PanEnable returns
     * false and the save button writes straight to the album.
     */
    public int mFileId;
    /**
     * Package-visible so RetryOriginalClickListener can look up a page view by its position id.
     */
    ImageViewPager viewPager = null;
    private PagerAdapter adapter = null;
    Button load_org_btn = null;
    private TextView titleName = null;
    public List<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
    /**
     * Images saved to the album in this session. onPageSelected disables the save button for a
     * page whose image is in this list, so the lookup depends on ImageUrl equality.
     */
    public List<ImageUrl> savedList = new ArrayList<ImageUrl>();
    /**
     * Decrypted temporary files passed in by the caller. deleteDecryptImage removes them on back
     * or on tap, and a non-empty list also makes save2AlbumEnable require isJsSaveEnabled.
     */
    public List<String> imageTempFilePathList = new ArrayList<String>();
    public boolean cancelable = false;
    /**
     * Copied from the kit configuration in onCreate. When false, the save button is hidden and the
     * album option depends on it through save2AlbumEnable.
     */
    public Boolean isSaveEnable = true;
    /**
     * Rebuilt by initLongPressListener on every page selection. preConfigPhotoView attaches
     * whichever instance is current when a page view is set up.
     */
    public View.OnLongClickListener mLongClickListener;
    public static final String INTENT_KEY_JS_SAVE_IMAGE_ENABLED = "js_save_image_enabled";
    public static final String INTENT_KEY_IMAGE_ONLY_SAVE = "message_image_only_save";
    public static final String INTENT_KEY_TO_IMAGE_DETAILS = "intent_key_to_image_details";
    public static final String INTENT_KEY_BUNDLE = "INTENT_KEY_BUNDLE";
    protected ImageView saveButton;
    public static String TAG = "ImageDetailsActivity";
    public static final String INTENT_KEY_BROWSE_JS = "intent_key_browse_js";
    public static final String INTENT_KEY_TO_IMAGE_ENCRYPT_URLS = "encrypt_urls_js";
    public static final String INTENT_KEY_SUPPORT_LONG_CLICK = "intent_key_support_long_click";
    private boolean isJsSaveEnabled;
    private boolean isVisiablePageCount = true;
    private boolean showFailPlaceHolder = false;
    public static final String INTENT_KEY_IS_VISIABLE_PAGE_COUNT = "is_visiable_page_count";
    public static final String INTENT_KEY_SHOW_LOAD_FAIL_PLACE_HOLDER = "show_load_fail_place_holder";
    private boolean mCollectionEnabled = true;//当从消息打开图片时，允许收藏。
    private boolean saveToLocalEnabled = true;//保存到本地相册。
    private boolean hasExtraOps = true;//是否有附加操作菜单，比如收藏、分享等。
    private boolean isMessageImageOnlySave = false;//当从聊天的消息进入浏览，只让保存到相册。
    private String editImageFilePath = null;
    /**
     * When true and no message is known, a long press opens showNonIMLongClickDialog instead of
     * offering only QR recognition.
     */
    private boolean isSupportLongClick = false;
    /**
     * Reused between long presses: it is cleared rather than reallocated each time.
     */
    List<String> menuItems = null;

    /**
     * Intent data is read before the pager is built because the adapter and the counter read
     * imageUrls and imagePosition. The activity listener is attached after setCurrentItem, so the
     * start page is set up by the explicit onPageSelected call at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_image_details);

        load_org_btn = (Button) findViewById(R.id.load_org_btn);

        // Read before handleIntentData and read again below. Nothing in handleIntentData changes
        // it.
        isSaveEnable = MXKit.getInstance().getKitConfiguration().isSaveCameraPictureEnable();
        handleIntentData();

        load_org_btn = (Button) findViewById(R.id.load_org_btn);

        viewPager = (ImageViewPager) findViewById(R.id.view_pager);
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(imagePosition);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);

        saveButton = (ImageView) findViewById(R.id.save_img_iv);
        titleName = (TextView) findViewById(R.id.mx_title_name);

        // The counter is 1-based: with 10 images and imagePosition 2 it reads "3 of 10".
        if (isVisiablePageCount()) {
            titleName.setVisibility(View.VISIBLE);
            titleName.setText("" + (imagePosition + 1) + " of " + imageUrls.size());
        } else {
            titleName.setVisibility(View.GONE);
        }
        // Second listener, used only for the counter text. The activity itself is registered
        // through setOnPageChangeListener, and ViewPager calls both on each page change.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int i) {
                titleName.setText("" + (i + 1) + " of " + imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        isSaveEnable = MXKit.getInstance().getKitConfiguration().isSaveCameraPictureEnable();

        // Sets up the start page: the save button, the file id, the long-press listener and the
        // original-image check.
        onPageSelected(imagePosition);
    }

    /**
     * Back is acted on only for the first down event (repeat count 0): temporary files are deleted
     * and the activity finishes. Repeats from holding the key are still consumed by returning
     * true, so they do nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MXLog.log("mxdebug", "[ImageDetailsActivity][onKeyDown] get repeat Count {} ", event.getRepeatCount());
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                MXLog.log("mxdebug", "[ImageDetailsActivity][onKeyDown] get repeat Count 0");
                deleteDecryptImage();
                finish();
            } else {
                MXLog.log("mxdebug", "[ImageDetailsActivity][onKeyDown] get repeat Count more than 1");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subclasses may override this together with getImagesCount to supply images another way. A
     * position outside imageUrls throws IndexOutOfBoundsException.
     */
    protected ImageUrl getCurrentImage(int position) {
        return imageUrls.get(position);
    }

    public boolean originalImageIsLocalFile(ImageUrl imageUrl) {
        String path = imageUrl.getOrignalUrl();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (path.startsWith("file://")) {
            return true;
        }
        return false;
    }

    /**
     * Hook that returns false here. A subclass returning true makes the save button skip the
     * album-or-storage chooser and save straight to the album.
     */
    protected boolean isSecretResource() {
        return false;
    }

    /**
     * Stores the load outcome as the string "true" or "false" in preferences, keyed by the image's
     * hashString, and only for images whose isUpload is true.
     */
    void imageLoadedCallback(ImageUrl imageUrl, boolean isSuccess) {
        if (imageUrl != null && imageUrl.isUpload()) {
            MXPreferenceEngine.getInstance(ImageDetailsActivity.this).savePreferenceValue(imageUrl.hashString(), isSuccess? "true":"false");
        }
    }

    /**
     * Returns {widthPixels, heightPixels} of the current display metrics.
     */
    private int[] screenSize() {
        int[] size = new int[2];
        DisplayMetrics dm = getResources().getDisplayMetrics();
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        return size;
    }

    protected int getImagesCount() {
        return imageUrls.size();
    }

    /**
     * Runs on each page change and once from onCreate. It rebuilds the long-press listener,
     * records the selected image, resolves its file id, sets the save button state, installs a
     * fresh save handler, and decides whether the load-original button appears.
     */
    @Override
    public void onPageSelected(final int position) {
        // first,initial OnLongClickListener
        initLongPressListener();

        selectedImageUrl = getCurrentImage(position);
        markReadMessage(position);
        // The attachment list is indexed by the same page position as imageUrls, so it must be at
        // least as long. When present, its id wins over the ImageUrl's own file id.
        if (imageAttachements != null) {
            mFileId = imageAttachements.get(position).getId();
        } else {
            mFileId = selectedImageUrl.getMxFileId();
        }

        // Enabled only if this image has not been saved in this session. If configuration forbids
        // saving, the button is disabled and also hidden.
        if (isSaveEnable) {
            if (savedList.contains(selectedImageUrl)) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        } else {
            saveButton.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the global single-thread pool, so file writing stays off the main thread
                // and successive saves run one after another.
                ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // An original image with a URL is tried first. Success ends the task; a
                        // failed save falls through to the normal-image rules below.
                        if (selectedImageUrl.isOriginal_image() && !TextUtils.isEmpty(selectedImageUrl
                                .getOrignalUrl())) {
                            if (FileUtils2.saveImageFile(ImageDetailsActivity.this, selectedImageUrl
                                    .getOrignalUrl(), selectedImageUrl.getNormalUrl())) {
                                saveButton.setEnabled(false);
                                savedList.add(selectedImageUrl);
                                return;
                            }
                        }
                        // Beyond an original save, nothing is written until some image has loaded;
                        // otherwise a toast asks the user to try later.
                        if (loadedImage) {
                            // No cloud file: save directly to the album.
                            if (mFileId == 0) {
                                FileUtils2.saveImageFile(ImageDetailsActivity.this, selectedImageUrl
                                        .getOrignalUrl(), selectedImageUrl.getNormalUrl());
                                savedList.add(selectedImageUrl);
                            } else if (WBSysUtils.isDisplaySaveToCloudDiskOption(ImageDetailsActivity.this)
                                    && !isSecretResource()) {
                                List<String> items = new ArrayList<String>();
                                items.add(getResources().getString(R.string.mx_save_album));
                                items.add(getResources().getString(R.string.mx_storage_save));
                                final CharSequence[] sequences = items.toArray(new
                                        CharSequence[items.size()]);

                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new MXDialog.Builder(ImageDetailsActivity.this).setItems(sequences, new
                                                DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Index 0 is the album entry, since the items were
                                                // added album first and storage second.
                                                if (i == 0) {
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            FileUtils2.saveImageFile
                                                                    (ImageDetailsActivity.this, selectedImageUrl
                                                                            .getOrignalUrl(),
                                                                            selectedImageUrl.getNormalUrl());
                                                        }
                                                    }).start();
                                                    savedList.add(selectedImageUrl);
                                                } else {
                                                    // Client id for the cloud app: 1002 for a multi-user
                                                    // conversation, 1001 for a one-to-one conversation,
                                                    // and 1000 when there is no message or the
                                                    // conversation is not found.
                                                    int appClientId = 1000;
                                                    if (cm != null) {
                                                        Conversation conversation = ChatDatabase.getInstance
                                                                (ImageDetailsActivity.this).getConversation(cm
                                                                .getConversation_id(), cm.getCurrent_user_id());
                                                        if (conversation != null) {
                                                            appClientId = conversation.isMultiUser() ? 1002 : 1001;
                                                        }
                                                    }
                                                    UrlAppLaunchHelper.getInstance().launchCloudDriveApp
                                                            (ImageDetailsActivity.this, mFileId, appClientId);
                                                }
                                            }
                                        }).setCancelable(true).show();
                                    }
                                });
                            } else {
                                FileUtils2.saveImageFile(ImageDetailsActivity.this, selectedImageUrl.getOrignalUrl
                                        (), selectedImageUrl.getNormalUrl());
                                savedList.add(selectedImageUrl);
                            }
                        } else {
                            WBSysUtils.toast(ImageDetailsActivity.this, getString(R.string
                                    .mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });

        // The URL is resolved before the disk-cache check so the lookup uses the same form that
        // ImageLoadTask loads.
        String originalImageUrl = MXUrlUtils.resolveUrl(selectedImageUrl.getOrignalUrl());
        boolean isOriginalImageLocalFile = originalImageIsLocalFile(selectedImageUrl);
        // The load-original button appears only for an original image that is remote and not yet
        // in Glide's disk cache. The asynchronous check reports through
        // OriginalImageCheckCallback, which keeps this position to find the page later.
        if (selectedImageUrl.isOriginal_image()) {
            if (isOriginalImageLocalFile) {
                load_org_btn.setVisibility(View.GONE);
            } else {
                new GlideDiskCacheAsyncTask(ImageDetailsActivity.this, new OriginalImageCheckCallback(ImageDetailsActivity
                        .this, position)).execute(originalImageUrl);
            }
        } else {
            load_org_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Hook called on every page selection; it is empty here.
     */
    public void markReadMessage(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * preConfigPhotoView registers the activity as the tap listener of each photo, so a tap closes
     * the viewer after removing temporary files.
     */
    @Override
    public void onClick(View v) {
        deleteDecryptImage();
        ImageDetailsActivity.this.finish();
    }

    private void deleteDecryptImage() {
        if (imageTempFilePathList != null && imageTempFilePathList.size() > 0) {
            for (String path : imageTempFilePathList) {
                if (path.startsWith("file://")) {
                    path = path.replace("file://", "");
                }
                File img = new File(path);

                if (img.exists()) {
                    img.delete();
                }
            }
        }
    }

    /**
     * 长按事件
     */
    protected void initLongPressListener() {
        // With extra operations off, no listener is built, so mLongClickListener keeps its
        // previous value, which is null if it was never built.
        if (!hasExtraOps) {
            return;
        }

        mLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // no menu on the load-failed placeholder
                Object tag = v.getTag();
                // Returning true consumes the press so that nothing else reacts to it.
                if (tag instanceof Boolean && !((Boolean) tag).booleanValue()) {
                    return true;
                }

                boolean hasQRCode = false;
                String recognizedText = null;
                try {
                    Bitmap bitmap = ImageUtil.captureViewBitmap(v, 0);
                    if (bitmap.isRecycled()) {
                        return true;
                    } else {
                        recognizedText = ZXUtil.identifyQRCodeImage(bitmap);
                    }
                    if (TextUtils.isEmpty(recognizedText)) {
                        String path = null;
                        if (selectedImageUrl.getThumbnailUrl() != null && selectedImageUrl.getThumbnailUrl()
                                .startsWith("file://")) {
                            path = selectedImageUrl.getThumbnailUrl().replace("file://", "");
                        }
                        recognizedText = ZXUtil.identifyQRCodeImage(WBSysUtils.createBitmap(path));
                    }

                    // A QR code counts as found only when decoding produced non-empty text.
                    hasQRCode = !TextUtils.isEmpty(recognizedText);
                    showLongPressDialog(selectedImageUrl, hasQRCode, recognizedText);
                } catch (Exception e) {
                    showLongPressDialog(selectedImageUrl, hasQRCode, recognizedText);
                }

                return true;
            }
        };
    }

    /**
     * Builds the menu strings and passes them to MenuItemClickListener, which dispatches by text,
     * so the order of items only affects what the user sees.
     */
    private void showLongPressDialog(ImageUrl selectedImageUrl, boolean hasQRCode, String recognizedText) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // Without a current user and identity, no menu is shown, because the identity id is needed
        // for the message lookup below.
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        // Reloads cm when it is missing or belongs to another message, so forward, collect and
        // edit act on the message of the image on screen.
        if (cm == null || cm.getMessage_id() != selectedImageUrl.getMessage_id()) {
            cm = ChatDatabase.getInstance(ImageDetailsActivity.this).getLatestMessage(String.valueOf
                    (selectedImageUrl.getMessage_id()), user.getCurrentIdentity().getId());
        }
        if (menuItems != null) {
            menuItems.clear();
        } else {
            menuItems = new ArrayList<String>();
        }

        // With a message, the menu holds forward and, if enabled, collect (both skipped in
        // save-only mode), then edit, then the allowed save options. Example: not save-only,
        // collection on, both saves allowed gives forward, collect, edit, save to album, cloud
        // storage.
        if (cm != null) {
            if (!isMessageImageOnlySave) {
                menuItems.add(getString(R.string.mx_conversation_image_select_forward));
                if (mCollectionEnabled) {
                    menuItems.add(getString(R.string.mx_collection));
                }
            }
            menuItems.add(getString(R.string.mx_ask_edit_conversation_message));
            if (save2AlbumEnable() && save2PanEnable()) {
                menuItems.add(getString(R.string.mx_save_album));
                menuItems.add(getString(R.string.mx_storage_save));
            } else if (!save2AlbumEnable() && save2PanEnable()) {
                menuItems.add(getString(R.string.mx_storage_save));
            } else if (save2AlbumEnable() && !save2PanEnable()) {
                menuItems.add(getString(R.string.mx_save_album));
            } else if (!save2AlbumEnable() && !save2PanEnable()) {

            } else {

            }
        } else {
            // Without a message: supported callers get the non-message menu; otherwise a menu
            // appears only when a QR code was found, and then it holds only that item.
            if (isSupportLongClick) {
                showNonIMLongClickDialog(hasQRCode, recognizedText);
                return;
            }
            if (!hasQRCode) {
                return;
            }
        }

        // QR recognition is always the last entry when present.
        if (hasQRCode) {
            menuItems.add(getString(R.string.mx_identify_qrcode));
        }

        if (menuItems != null && !menuItems.isEmpty()) {
            final CharSequence[] sequences = new CharSequence[menuItems.size()];
            for (int i = 0; i < menuItems.size(); i++) {
                sequences[i] = menuItems.get(i);
            }
            // The listener receives the same array that is displayed, plus the recognized text for
            // the QR action.
            new MXDialog.Builder(this).setItems(sequences, new MenuItemClickListener(this, sequences, selectedImageUrl, recognizedText))
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * 非消息图片的长按菜单，操作基于原图的本地文件
     */
    private void showNonIMLongClickDialog(boolean hasQRCode, final String recognizedText) {
        // Forward and edit are always listed here; save appears only when save2AlbumEnable allows
        // it, and QR only when a code was found.
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.mx_conversation_image_select_forward));
        items.add(getString(R.string.mx_ask_edit_conversation_message));
        if (save2AlbumEnable()) {
            items.add(getString(R.string.mx_save_album));
        }
        if (hasQRCode) {
            items.add(getString(R.string.mx_identify_qrcode));
        }
        final CharSequence[] sequences = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            sequences[i] = items.get(i);
        }
        // After a choice, the original is fetched as a file through Glide, from cache or network,
        // and the action then runs on that local file. Both the dialog callback and the Glide
        // callback stop if the activity is finishing or destroyed.
        new MXDialog.Builder(this).setItems(sequences, (dialog, which) -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            final String menuText = sequences[which].toString();
            String originalUrl = MXUrlUtils.resolveUrl(selectedImageUrl.getOrignalUrl());
            Glide.with(ImageDetailsActivity.this).asFile().load(originalUrl).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (TextUtils.equals(menuText, getString(R.string.mx_conversation_image_select_forward))) {
                        ChatMessageUtils.forwardImageFile(ImageDetailsActivity.this, false, file.getAbsolutePath());
                    } else if (TextUtils.equals(menuText, getString(R.string.mx_ask_edit_conversation_message))) {
                        ChatMessageUtils.editImage(ImageDetailsActivity.this, file.getAbsolutePath(), null, null);
                    } else if (TextUtils.equals(menuText, getString(R.string.mx_save_album))) {
                        String path = "file://" + file.getAbsolutePath();
                        if (FileUtils2.saveImageFile(ImageDetailsActivity.this, path, null)) {
                            EventBus.getDefault().post(new EventMessage("mx_eventbus_event_act_im_edit_close"));
                        }
                    } else if (TextUtils.equals(menuText, getString(R.string.mx_identify_qrcode))) {
                        recognitionQR(recognizedText);
                    }
                }
            });
        }).setCancelable(true).show();
    }

    void recognitionQR(String result) {
        boolean isValidUrl = URLUtil.isValidUrl(result);
        if (isValidUrl) {
            if (result.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                Intent intent = new Intent(this, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", result);
                startActivity(intent);
                finish();
            } else if (TextViewUtils.isWeixinLink(result)) {
                TextViewUtils.openWeixin(this);
            } else {
                // URLs on another host that carry native_redirect=auto are moved onto the server
                // host. URL.getFile keeps the path and query, so a path /a?native_redirect=auto
                // becomes serverHost + "/a?native_redirect=auto". A malformed URL is used
                // unchanged.
                if (result.contains("native_redirect=auto")) {
                    try {
                        URL url = new URL(result);
                        result = MXKit.getInstance().getKitConfiguration().getServerHost() + url.getFile();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(this, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", result);
                startActivity(intent);
                finish();
            }
        } else if (result.startsWith("native://")) {
            NativeOperation operation = new NativeOperation();
            operation.construct(result);
            operation.setScenarioId(1202);
            // The viewer closes only when the launcher reports that it handled the URL.
            if (UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation, result, null, false)) {
                finish();
            }
        } else if (result.startsWith("launchApp://")) {
            NativeOperation operation = new NativeOperation();
            operation.construct(result);
            if (UrlAppLaunchHelper.getInstance().launch(this, operation, null)) {
                finish();
            }
        } else {
            // relative paths are resolved against the server host
            String url = result;
            // File.separator is "/" on Android, so "/x/y" becomes serverHost + "/x/y" before the
            // URL validity check.
            if (result.startsWith(File.separator)) {
                url = MXKit.getInstance().getKitConfiguration().getServerHost() + result;
            }
            if (URLUtil.isValidUrl(url)) {
                Intent intent = new Intent(this, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, QRIdentifyResultActivity.class);
                intent.putExtra("qr_identify_result", true);
                intent.putExtra("result", result);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens ConversationSelecterActivity in single-choice mode with the messages serialized under
     * "forward_messages". The cast needs a Serializable list, such as the ArrayList built by
     * forwardSingleMessage.
     */
    private void forwardMessage(List<ConversationMessage> messages) {
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        intent.putExtra("ismultichoice", false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", (Serializable) messages);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Mutates the given message before forwarding: it gets a new local id prefixed "a_" and its
     * group all-read flag is cleared. From the menu this object is activity.cm itself.
     */
    protected void forwardSingleMessage(ConversationMessage message) {
        message.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
        message.setGroupMessageAllRead(false);
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        messages.add(message);
        forwardMessage(messages);
    }

    /**
     * Collects the message with a progress dialog built from the warning title and the in-progress
     * text, and toasts on success, the same flow as CollectionCallBack.
     */
    protected void collectMessage(final ImageUrl messageInfo) {
        MessageCollectionApi api = new MessageCollectionApi();
        api.collectMessage(messageInfo.getMessage_id(), new WBViewCallBack(ImageDetailsActivity.this, true,
                getResources().getString(R.string
                        .mx_warning_dialog_title), getResources().getString(R.string
                .mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object result) {
                WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast
                        .LENGTH_SHORT);
            }
        });
    }

    /**
     * Optional attachment list. When it is non-null, onPageSelected takes the file id from it by
     * page index.
     */
    private ArrayList<WBNormalMessageAttachmentPO> imageAttachements;

    /**
     * Must run before the adapter exists because it replaces imageUrls; if IMAGE_URLS is absent,
     * the list becomes null. No bundle keeps hasExtraOps at its default of true, but a bundle
     * without BUNDLE_KEY_EXTRA_OPS sets it to false, because getBoolean without a default returns
     * false.
     */
    protected void handleIntentData() {
        imagePosition = getIntent().getIntExtra(IMAGE_POSITION, -1);
        imageUrls = (List<ImageUrl>) getIntent().getSerializableExtra(IMAGE_URLS);
        mFileId = getIntent().getIntExtra(IMAGE_FILE_ID, 0);
        imageAttachements = (ArrayList<WBNormalMessageAttachmentPO>) getIntent().getSerializableExtra(IMAGE_FILE_ATTACHEMENT);
        cancelable = getIntent().getBooleanExtra("INTENT_KEY_CANCELABLE", false);
        saveToLocalEnabled = getIntent().getBooleanExtra(INTENT_KEY_BROWSE_JS, true);
        imageTempFilePathList = (List<String>) getIntent().getSerializableExtra(INTENT_KEY_TO_IMAGE_ENCRYPT_URLS);
        isJsSaveEnabled = getIntent().getBooleanExtra(INTENT_KEY_JS_SAVE_IMAGE_ENABLED, true);
        isMessageImageOnlySave = getIntent().getBooleanExtra(INTENT_KEY_IMAGE_ONLY_SAVE, false);
        isVisiablePageCount = getIntent().getBooleanExtra(INTENT_KEY_IS_VISIABLE_PAGE_COUNT, true);
        showFailPlaceHolder = getIntent().getBooleanExtra(INTENT_KEY_SHOW_LOAD_FAIL_PLACE_HOLDER, false);

        // for normal mode
        Bundle args = getIntent().getBundleExtra(INTENT_KEY_BUNDLE);
        if (args != null) {
            cm = (ConversationMessage) args.getSerializable(BUNDLE_KEY_CONVERSATION_MESSAGE);
            mCollectionEnabled = args.getBoolean(BUNDLE_KEY_COLLECTION_ENABLED, true);
            hasExtraOps = args.getBoolean(BUNDLE_KEY_EXTRA_OPS);
        }
        isSupportLongClick = getIntent().getBooleanExtra(INTENT_KEY_SUPPORT_LONG_CLICK, false);
    }

    public boolean isVisiablePageCount() {
        return isVisiablePageCount;
    }

    /**
     * The <code>PagerAdapter</code> that provides pages to the {@link ViewPager}.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Each page is a FrameLayout with the PhotoView as child 0 and the ProgressBar as child 1.
         * setId(position) lets RetryOriginalClickListener find the page again by its position.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.mx_big_image_layout, container,
                    false);
            view.setId(position);
            final PhotoView photoView = (PhotoView) view.getChildAt(0);
            final ProgressBar progressBar = (ProgressBar) view.getChildAt(1);

            preConfigPhotoView(photoView);

            container.addView(view);

            final ImageUrl imgUrl = getCurrentImage(position);
            // A null entry leaves an empty page without starting a load.
            if (imgUrl == null) {
                return view;
            }

            // Loads share the single-thread pool, so the disk-cache lookups for pages run one at a
            // time in the order pages are created.
            ThreadPoolManager.getGlobalSingleThreadPool().execute(new ImageLoadTask(imgUrl, photoView, progressBar));

            return view;
        }

        /**
         * The inflated view itself is used as the page key, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((FrameLayout) object);
        }

        @Override
        public int getCount() {
            // Delegates so a subclass overriding getImagesCount changes the page count too.
            return getImagesCount();
        }
    }

    /**
     * A tap closes the viewer. The long-press listener is whatever instance is current at this
     * moment, possibly null.
     */
    void preConfigPhotoView(ImageView photoView) {
        if (photoView == null) {
            return;
        }

        photoView.setOnClickListener(ImageDetailsActivity.this);
        photoView.setOnLongClickListener(mLongClickListener);
    }

    /**
     * Requires chat file download to be enabled and saving to be allowed by configuration; when
     * temporary decrypted files exist, it also requires isJsSaveEnabled. Example: download on,
     * saving on, temporary list non-empty, isJsSaveEnabled false gives false.
     */
    public boolean save2AlbumEnable() {
        boolean canDownload = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        boolean canSave2AlbumEnable = canDownload && isSaveEnable;
        if (imageTempFilePathList != null && !imageTempFilePathList.isEmpty()) {
            return canSave2AlbumEnable && isJsSaveEnabled;
        }

        return canSave2AlbumEnable;
    }

    /**
     * True only when the storage option may be displayed and the page has a non-zero file id.
     */
    public boolean save2PanEnable() {
        return WBSysUtils.isDisplaySaveToCloudDiskOption(ImageDetailsActivity.this) && mFileId != 0;
    }


    /**
     * Runs on a pool thread. It checks Glide's disk cache synchronously and posts all Glide
     * requests and view changes to the main looper.
     */
    class ImageLoadTask implements Runnable {
        private ImageUrl imageUrl;
        private PhotoView photoView;
        private ProgressBar progressBar;

        public ImageLoadTask(ImageUrl imageUrl, PhotoView photoView, ProgressBar progressBar) {
            this.imageUrl = imageUrl;
            this.photoView = photoView;
            this.progressBar = progressBar;
        }

        @Override
        public void run() {
            String thumbnailUrl = MXUrlUtils.resolveUrl(imageUrl.getThumbnailUrl());
            String normalUrl = MXUrlUtils.resolveUrl(imageUrl.getNormalUrl());
            String originalUrl = MXUrlUtils.resolveUrl(imageUrl.getOrignalUrl());

            // First choice: if the original is already on disk, show it at full quality with
            // mOriginalOptions and stop.
            File originalFile = GlideDiskCacheSyncTask.getImageCacheFile(ImageDetailsActivity.this, originalUrl);
            if (originalFile != null && originalFile.exists()) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Glide.with(ImageDetailsActivity.this).asDrawable().apply(mOriginalOptions).load
                                (originalFile).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<?
                                    super Drawable> transition) {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                photoView.setImageDrawable(drawable);
                                photoView.update();
                                loadedImage = true;
                                // A GifDrawable delivered to a custom target does not animate
                                // until it is started.
                                if (drawable instanceof GifDrawable) {
                                    ((GifDrawable) drawable).start();
                                }
                                imageLoadedCallback(imageUrl, true);
                            }
                        });
                    }
                });
                return;
            }
            // Second choice: a normal image already on disk.
            final File cacheFile = GlideDiskCacheSyncTask.getImageCacheFile(ImageDetailsActivity.this, normalUrl);
            // Checked again after the blocking disk lookup, because the screen may have closed in
            // the meantime.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (cacheFile != null && cacheFile.exists()) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Glide.with(ImageDetailsActivity.this).asDrawable().apply(mOptions).load
                                (cacheFile).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<?
                                    super Drawable> transition) {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                photoView.setImageDrawable(drawable);
                                photoView.update();
                                loadedImage = true;
                                if (drawable instanceof GifDrawable) {
                                    ((GifDrawable) drawable).start();
                                }
                                imageLoadedCallback(imageUrl, true);
                            }
                        });
                    }
                });
                return;
            }
            // Nothing is cached. Thumbnail and normal requests start together, and whichever
            // finishes later is the one left on screen. Only the normal request sets loadedImage,
            // hides the progress bar and reports to imageLoadedCallback.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Glide.with(ImageDetailsActivity.this).load(ImageLoader.checkModel(thumbnailUrl)).apply(mOptions)
                            .listener(
                                    new LoggerRequestListener<Drawable>("ThumbnailImage")).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable>
                                transition) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            photoView.setImageDrawable(drawable);
                            photoView.update();
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).start();
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Tag FALSE marks the failure placeholder so that the long-press
                            // listener ignores presses on it.
                            if (showFailPlaceHolder) {
                                photoView.setTag(Boolean.FALSE);
                                photoView.setImageResource(R.drawable
                                        .mx_card_data_faq_imge_error_place_holder);
                            }
                        }
                    });
                    progressBar.setVisibility(View.VISIBLE);
                    Glide.with(ImageDetailsActivity.this).asDrawable().listener(new LoggerRequestListener<Drawable>
                            ("NormalImage")).apply(mOptions).load(ImageLoader.checkModel(normalUrl)).into(new
                            SimpleTarget<Drawable>
                            () {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<?
                                super Drawable> transition) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            loadedImage = true;
                            progressBar.setVisibility(View.GONE);
                            photoView.setImageDrawable(drawable);
                            photoView.update();
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).start();
                            }
                            imageLoadedCallback(imageUrl, true);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed normal load is recorded as false in preferences for
                            // uploaded images.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            progressBar.setVisibility(View.GONE);
                            imageLoadedCallback(imageUrl, false);
                            if (showFailPlaceHolder) {
                                photoView.setTag(Boolean.FALSE);
                                photoView.setImageResource(R.drawable
                                        .mx_card_data_faq_imge_error_place_holder);
                            }
                        }
                    });
                }
            });
        }
    }
}
