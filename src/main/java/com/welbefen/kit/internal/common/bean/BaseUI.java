package com.welbefen.kit.internal.common.bean;

import android.text.Spanned;

import androidx.annotation.NonNull;

import com.welbefen.kit.ContextProvider;

import unnamed.MentionPlugin;
import unnamed.sv5;

public abstract class BaseUI {
    @NonNull
    String id;

    sv5 markwon;

    public BaseUI(@NonNull String id) {
        this.id = id;
        // Each instance builds its own sv5 renderer with the default MentionPlugin, using the
        // context from ContextProvider.
        markwon = sv5.c(ContextProvider.getContext()).a(MentionPlugin.createDefault()).build();
    }


    @NonNull
    public String getId() {
        return id;
    }

    public abstract String getContent();

    public abstract Spanned getSpanned();
}
