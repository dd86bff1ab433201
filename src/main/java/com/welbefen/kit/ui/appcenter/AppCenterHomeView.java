/*
 * Base for app center home views: a vertical LinearLayout that meets HomeViewInterface with empty
 * defaults, so each subclass overrides only the calls it needs. By default canGoBack returns
 * false, which tells the host that the view has no back history of its own. All three constructors
 * chain to the three-argument one, which sets the orientation.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

import unnamed.HomeViewInterface;

public abstract class AppCenterHomeView extends LinearLayout implements HomeViewInterface {
    public AppCenterHomeView(@NonNull Context context) {
        this(context, null);
    }

    public AppCenterHomeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCenterHomeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set here so every subclass stacks its children vertically.
        setOrientation(VERTICAL);
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void create(JSONObject data) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void executeFunction(String functionName, ValueCallback<String> callback) {

    }

    @Override
    public void goBack() {

    }

    @Override
    public void networkChange() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume(JSONObject data) {

    }
}
