/*
 * An ImageView that also records facts about the file it shows: its type, id, size, absolute path
 * and a bitmap. Each setter only stores its value and nothing here redraws the view, so callers
 * still have to set the image themselves.
 */
package com.welbefen.kit.internal.common.view.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welbefen.kit.internal.common.util.FileType;

public class DataImageView extends ImageView {
    private FileType fileType;
    private int fileId;
    private int fileSize;
    private String absolutePath;
    /**
     * Kept apart from the drawable the view displays; nothing in this class keeps the two in step.
     */
    private Bitmap bitmap;

    /**
     * Goes through the two- and three-argument constructors with null attributes and style 0;
     * fileId and fileSize start at 0 and the references at null.
     */
    public DataImageView(Context context) {
        this(context, null);
    }

    public String getAbsolutePath() {
        return this.absolutePath;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getFileId() {
        return this.fileId;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public FileType getFileType() {
        return this.fileType;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public DataImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
