/*
 * Base screen for the image editor. Subclasses supply the bitmap and carry out each edit, while
 * this class sets portrait orientation, binds the views and routes clicks to the abstract methods.
 * onCreate finishes the activity at once when getSourceBitmap returns null. Otherwise it inflates
 * the layout, binds the views, gives the bitmap to the canvas and calls onEditReady. The sub-op
 * panel follows the canvas mode, and the op switcher is hidden while the text dialog is showing.
 */
package com.welbefen.kit.internal.core.image.edit;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.image.edit.core.IMGMode;
import com.welbefen.kit.internal.core.image.edit.view.IMGColorGroup;
import com.welbefen.kit.internal.core.image.edit.view.IMGView;

import unnamed.ImageText;

/**
 * The activity itself is the listener for clicks, colour-group changes, and the text dialog's
 * confirm, show and dismiss events.
 */
abstract class ImageEditBaseActivity extends BaseActivity implements View.OnClickListener, TextInputDialog.Listener, RadioGroup.OnCheckedChangeListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    /**
     * A negative index: showSubOpChild hides the whole sub-op layout when given it, and
     * showOpChild ignores it.
     */
    public static final int CHILD_NONE = -1;
    public static final int CHILD_FIRST = 0;
    public static final int CHILD_SECOND = 1;
    /**
     * Sub-op switcher indices: updateModeSelection uses the first for DOODLE and the second for
     * MOSAIC.
     */
    public static final int SUB_CHILD_FIRST = 0;
    public static final int SUB_CHILD_SECOND = 1;
    private RadioGroup modeGroup;
    /**
     * Protected so subclasses can drive the canvas directly; it stays null if onCreate finished
     * without a bitmap.
     */
    protected IMGView imageCanvas;
    private IMGColorGroup colorGroup;
    private TextInputDialog textDialog;
    private ViewSwitcher opSwitcher;
    private ViewSwitcher subOpSwitcher;
    private View subOpLayout;

    public abstract void setMode(IMGMode mode);

    public abstract Bitmap getSourceBitmap();

    public abstract void setPaintColor(int color);

    public abstract void undo();

    public abstract void resetClip();

    public abstract void rotateClip();

    public abstract void cancelClip();

    public abstract void confirmClip();

    public abstract boolean hasChanges();

    public abstract void onCancel();

    public abstract void onDone();

    /**
     * Hook called once the layout is inflated and the canvas holds the source bitmap; the default
     * does nothing.
     */
    public void onEditReady() {
    }

    /**
     * Must run after setContentView, because each lookup searches the inflated layout. The colour
     * listener is attached here, so onCheckedChanged cannot fire before the views exist.
     */
    private void initViews() {
        this.imageCanvas = (IMGView)this.findViewById(R.id.image_canvas);
        this.modeGroup = (RadioGroup)this.findViewById(R.id.rg_modes);
        this.opSwitcher = (ViewSwitcher)this.findViewById(R.id.vs_op);
        this.subOpSwitcher = (ViewSwitcher)this.findViewById(R.id.vs_op_sub);
        this.colorGroup = (IMGColorGroup)this.findViewById(R.id.cg_colors);
        this.colorGroup.setOnCheckedChangeListener(this);
        this.subOpLayout = this.findViewById(R.id.layout_op_sub);
    }

    /**
     * A negative index leaves the op switcher showing whatever panel it already had.
     */
    public void showOpChild(int indexOfChild) {
        if (indexOfChild >= 0) {
            this.opSwitcher.setDisplayedChild(indexOfChild);
        }

    }

    /**
     * The child is selected before the layout is made visible, so the panel appears already
     * showing the requested child.
     */
    public void showSubOpChild(int indexOfChild) {
        if (indexOfChild < 0) {
            this.subOpLayout.setVisibility(View.GONE);
        } else {
            this.subOpSwitcher.setDisplayedChild(indexOfChild);
            this.subOpLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Created once on first use and then reused. Registering this activity for show and dismiss
     * lets it hide and restore the op switcher around the dialog.
     */
    public void showTextDialog() {
        if (this.textDialog == null) {
            this.textDialog = new TextInputDialog(this, this);
            this.textDialog.setOnShowListener(this);
            this.textDialog.setOnDismissListener(this);
        }

        this.textDialog.show();
    }

    /**
     * Syncs the radio group and the sub-op panel with the canvas mode. Any mode without a case,
     * such as CLIP, changes nothing.
     */
    public void updateModeSelection() {
        IMGMode mode = this.imageCanvas.getMode();
        switch (mode) {
            case DOODLE:
                this.modeGroup.check(R.id.rb_doodle);
                this.showSubOpChild(SUB_CHILD_FIRST);
                break;
            case MOSAIC:
                this.modeGroup.check(R.id.rb_mosaic);
                this.showSubOpChild(SUB_CHILD_SECOND);
                break;
            case NONE:
                this.modeGroup.clearCheck();
                this.showSubOpChild(CHILD_NONE);
        }

    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Takes the colour from the colour group itself rather than from checkedId. Being final,
        // every colour change reaches subclasses through setPaintColor.
        this.setPaintColor(this.colorGroup.getCheckColor());
    }

    /**
     * Maps view ids to actions; any id not listed is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rb_doodle) {
            this.setMode(IMGMode.DOODLE);
        } else if (id == R.id.btn_text) {
            this.showTextDialog();
        } else if (id == R.id.rb_mosaic) {
            this.setMode(IMGMode.MOSAIC);
        } else if (id == R.id.btn_clip) {
            this.setMode(IMGMode.CLIP);
        } else if (id == R.id.btn_undo) {
            this.undo();
        } else if (id == R.id.tv_done) {
            this.onDone();
        } else if (id == R.id.tv_cancel) {
            this.onCancel();
        } else if (id == R.id.ib_clip_cancel) {
            this.cancelClip();
        } else if (id == R.id.ib_clip_done) {
            this.confirmClip();
        } else if (id == R.id.tv_clip_reset) {
            this.resetClip();
        } else if (id == R.id.ib_clip_rotate) {
            this.rotateClip();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is set here and again in onResume, so the editor stays portrait after returning
        // from other screens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Bitmap bitmap = this.getSourceBitmap();
        // Without a bitmap, no layout is inflated and initViews never runs, so the view fields
        // stay null while the activity finishes.
        if (bitmap != null) {
            this.setContentView(R.layout.mx_image_edit_activity);
            this.initViews();
            this.imageCanvas.setImageBitmap(bitmap);
            this.onEditReady();
        } else {
            this.finish();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The operation bar comes back once the text dialog closes.
        this.opSwitcher.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The operation bar is hidden while the text dialog is showing.
        this.opSwitcher.setVisibility(View.GONE);
    }

    /**
     * Subclasses receive the text confirmed in the dialog and must apply it to the image
     * themselves.
     */
    @Override
    public abstract void onTextConfirmed(ImageText text);
}
