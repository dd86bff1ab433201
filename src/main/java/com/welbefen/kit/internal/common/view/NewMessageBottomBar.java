/*
 * Bottom toolbar of the new-message screen that inflates its button row and routes camera, video,
 * topic and mention taps through one shared click listener. Each action starts another activity
 * for a result, so the hosting context must be an Activity, and the camera path further requires a
 * TakePhotoActivity. The attachment count set by the owner is forwarded to the video and gallery
 * pickers and disables the photo and video buttons once it reaches nine. The send group decides
 * which mention picker opens, and the selected topics list is handed to the topic screen.
 */
package com.welbefen.kit.internal.common.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleAtPersonActivity;
import com.welbefen.kit.internal.circle.MessageTopicChangeActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils2;

public class NewMessageBottomBar extends LinearLayout {

    private View bottomBarView = null;

    /**
     * Target file for the camera capture, assigned by createImageFile; it is null when external
     * storage was not mounted.
     */
    public File imageFile;
    private String imageFileName;
    private Context context;
    private ImageView cameraButton;
    private ImageView videoButton;
    private ImageView atButton;
    private ImageView topicButton;
    private LinearLayout addTopicLayout;
    /**
     * Number of attachments already on the message, forwarded to the video and gallery pickers and
     * checked against the limit of nine.
     */
    private int attachmentCount = 0;
    private PermissionRequest permissionRequest;
    /**
     * Group the message goes to; while it is null, the mention button opens the general contact
     * picker.
     */
    private GroupPO sendGroup = null;
    /**
     * Topics currently chosen; passed to the topic screen by reference and replaceable through
     * setSelectTopics.
     */
    private List<TopicAttachmentPO> selectTopics = new ArrayList<>();
    private ImageView smileyButton;

    public NewMessageBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent and then added with match-parent width and wrap-content
        // height, so these params apply instead of any on the layout root.
        bottomBarView = LayoutInflater.from(context).inflate(R.layout.mx_new_message_bottombar, null);
        addView(bottomBarView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Casts the context to Activity here, so constructing this view from a non-Activity
        // context throws.
        permissionRequest = new PermissionRequest((Activity) context);

        // 获取拍照/从相册图片 的指示图标按钮
        cameraButton = (ImageView) bottomBarView.findViewById(R.id.add_camera);
        // 获取拍视频 的指示图标按钮
        videoButton = (ImageView) bottomBarView.findViewById(R.id.add_video);
        // 获取topic入口布局
        addTopicLayout = (LinearLayout) bottomBarView.findViewById(R.id.add_topic_layout);
        topicButton = (ImageView) bottomBarView.findViewById(R.id.add_topic);
        atButton = (ImageView) bottomBarView.findViewById(R.id.add_at);
        smileyButton = (ImageView) bottomBarView.findViewById(R.id.add_smiley);
        // 给指示图标添加事件
        cameraButton.setOnClickListener(bottomBarClickListener);
        videoButton.setOnClickListener(bottomBarClickListener);
        topicButton.setOnClickListener(bottomBarClickListener);
        atButton.setOnClickListener(bottomBarClickListener);
    }

    /**
     * Hides only the mention button; the null check covers a layout without that id.
     */
    public void hideAtButton() {
        if (atButton != null) {
            atButton.setVisibility(View.GONE);
        }

    }

    private OnClickListener bottomBarClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id; each branch launches its own picker or dialog.
            int id = v.getId();

            if (id == R.id.add_camera) {
                // Offers take-photo at index 0 and pick-from-gallery at index 1; the chosen index
                // drives both the direct path and the post-permission path.
                new MXDialog.Builder(context)
                        .setTitle(R.string.mx_dialog_title_send_photo)
                        .setItems(
                                new String[]{
                                        context.getResources()
                                                .getString(
                                                        R.string.mx_dialog_content_send_photo_take),
                                        context.getResources()
                                                .getString(
                                                        R.string.mx_dialog_content_send_photo_gallery)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        final int which) {
                                        String permissions = PermissionRequest
                                                .getWriteExternalStoragePermission();
                                        // A null permission string means no storage permission
                                        // needs requesting, so the choice runs at once; otherwise
                                        // camera and that storage permission are requested
                                        // together.
                                        if (permissions == null) {
                                            if (which == 0) {
                                                startCamera();
                                            } else {
                                                startGallery();
                                            }
                                        } else {
                                            permissionRequest
                                                    .requestPermissions(
                                                            new String[]{
                                                                    Manifest.permission.CAMERA,
                                                                    permissions},
                                                            new PermissionListener() {
                                                                @Override
                                                                public void onShouldShowRationale(
                                                                        List<String> deniedPermissions) {
                                                                    PermissionRequest
                                                                            .showDialog(
                                                                                    context,
                                                                                    PermissionRequest
                                                                                            .deniedPermissionToMsg(deniedPermissions));
                                                                }

                                                                @Override
                                                                public void onGranted() {
                                                                    // which is final, so this callback, running after
                                                                    // the permission prompt, still knows which item was
                                                                    // picked.
                                                                    if (which == 0) {
                                                                        startCamera();
                                                                    } else {
                                                                        startGallery();
                                                                    }
                                                                }

                                                                // Denial starts neither the camera nor the gallery.
                                                                @Override
                                                                public void onDenied(
                                                                        List<String> deniedPermissions) {

                                                                }
                                                            });
                                        }

                                    }
                                }).show();
            } else if (id == R.id.add_video) {
                // Video capture receives the current attachment count.
                WBSysUtils.addVideo(context, attachmentCount);
            } else if (id == R.id.add_audio) {
                WBSysUtils.addAudio(context);
            } else if (id == R.id.add_at) {
                // The group-scoped mention picker is used only for a set group that is neither
                // main nor public; every other case opens the contact picker in mode 101. Both
                // report back with request code 9.
                if (sendGroup != null && !sendGroup.isMain()
                        && !sendGroup.isPublic_group()) {
                    Intent atPersonIntent = new Intent(context,
                            CircleAtPersonActivity.class);
                    atPersonIntent.putExtra("group_object", sendGroup);
                    ((Activity) context).startActivityForResult(atPersonIntent, 9);
                } else {
                    ContactsParams selectedContactsParams = new ContactsParams.Builder().setMode(101).build(context);
                    ContactIntentAdapter.getInstance().startContactActivityForResult((Activity) context, selectedContactsParams, 9);
                }
            } else if (id == R.id.add_topic) {

                Intent intent = new Intent(context, MessageTopicChangeActivity.class);
                // The list is cast to Serializable for the extra, which needs the runtime list
                // type to be serializable; the default ArrayList is.
                intent.putExtra("topics", (Serializable) getSelectTopics());
                intent.putExtra("current_page_type", 0);
                ((Activity) context).startActivityForResult(intent, 14);
            }

        }
    };

    /**
     * Checks the image read permission for the running system and requests it when it is not
     * granted, opening the gallery once it is.
     */
    private void startGallery() {
        // API 33 (TIRAMISU) and later use READ_MEDIA_IMAGES; older releases use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (!FileUtils2.checkPermission(context, permission)) {
            permissionRequest.requestPermissions(new String[]{permission}, new PermissionListener() {
                @Override
                public void onShouldShowRationale(List<String> deniedPermissions) {
                    PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                }

                @Override
                public void onGranted() {
                    // Re-enters this method, which checks the permission again and then opens the
                    // gallery.
                    startGallery();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {

                }
            });
        } else {
            // The gallery is told how many attachments already exist and replies with request code
            // 3.
            Intent intent = new Intent(context, GalleryActivity.class);
            intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentCount);
            ((Activity) context).startActivityForResult(intent, 3);
        }
    }

    /**
     * Creates the output file first and stops when it was not assigned; the capture call needs the
     * context to be a TakePhotoActivity.
     */
    private void startCamera() {
        createImageFile("jpg");
        if (imageFile == null) {
            return;
        }
        ((TakePhotoActivity) context).getTakePhoto().pickFromCapture(imageFile);
    }

    private void createImageFile(String type) {
        // Named from the current time in milliseconds plus the extension, giving a name of the
        // form <millis>.jpg.
        imageFileName = System.currentTimeMillis() + "." + type;
        String storageState = Environment.getExternalStorageState();
        // When external storage is not mounted, this returns with imageFile set to null.
        imageFile = null;
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // The file is placed in the kit's configured image directory.
        imageFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), imageFileName);
        try {
            imageFile.createNewFile();
        } catch (IOException ee) {
            MXLog.e("mx_app_warning", ee);
        }

    }

    /**
     * Toggles both capture buttons together, swapping between a normal/selected state drawable and
     * a fixed disabled icon.
     */
    private void setPhotoVideoEnabled(boolean enabled) {
        if (cameraButton != null) {
            cameraButton.setEnabled(enabled);

            if (enabled) {
                cameraButton.setImageDrawable(ThemeUtils.addStateDrawableForNewMessage(getContext(), R.drawable.mx_icon_sns_photo_normal, R.drawable.mx_icon_sns_photo_selected));
            } else {
                cameraButton.setImageResource(R.drawable.mx_icon_sns_photo_disable);
            }

        }
        if (videoButton != null) {
            videoButton.setEnabled(enabled);

            if (enabled) {
                videoButton.setImageDrawable(ThemeUtils.addStateDrawableForNewMessage(getContext(), R.drawable.mx_icon_sns_video_normal, R.drawable.mx_icon_sns_video_selected));
            } else {
                videoButton.setImageResource(R.drawable.mx_icon_sns_video_disable);
            }
        }
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
        // Nine or more attachments disable photo and video: a count of 8 keeps them enabled, and 9
        // disables them.
        if (attachmentCount >= 9) {
            setPhotoVideoEnabled(false);
        } else {
            setPhotoVideoEnabled(true);
        }
    }

    public void hideAddTopicLayout() {
        if (addTopicLayout != null) {
            addTopicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the mention and topic entry points together.
     */
    public void hideOptionalButtons() {
        hideAtButton();
        hideAddTopicLayout();
    }

    /**
     * Returns the stored list itself, so changes by the caller affect what the topic screen
     * receives next.
     */
    public List<TopicAttachmentPO> getSelectTopics() {
        return this.selectTopics;
    }

    public void setSelectTopics(List<TopicAttachmentPO> selectTopics) {
        this.selectTopics = selectTopics;
    }

    public void setSendGroup(GroupPO sendGroup) {
        this.sendGroup = sendGroup;
    }
}
