package com.welbefen.kit.internal.takephoto.app;

import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.internal.BaseActivity;

import unnamed.TakeResult;

/**
 * Base for screens that take photos with the system camera: it holds the capture handler, keeps
 * its state across recreation and passes activity results on to it. Subclasses override the
 * take callbacks to use the result.
 */
public class TakePhotoActivity extends BaseActivity implements TakePhotoActions.TakePhotoListener {
    private TakePhotoActions takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTakePhoto().restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The capture handler of this screen, made on first use.
     */
    public TakePhotoActions getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new CapturePhotoHandler(this, this);
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TakeResult result) {
    }

    @Override
    public void takeFail(TakeResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
