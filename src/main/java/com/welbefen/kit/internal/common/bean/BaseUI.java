/*
 * Base for UI items that carry a non-null id and give their content as plain text and as styled
 * Spanned text, with a Markwon renderer for subclasses.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.Spanned;

import androidx.annotation.NonNull;

import com.welbefen.kit.ContextProvider;

import unnamed.MentionPlugin;
import io.noties.markwon.Markwon;

public abstract class BaseUI {
    @NonNull
    String id;

    Markwon markwon;

    public BaseUI(@NonNull String id) {
        this.id = id;
        // Built without the core plugin, so the renderer uses only the mention plugin and the app
        // context from ContextProvider.
        markwon = Markwon.builderNoCore(ContextProvider.getContext()).usePlugin(MentionPlugin.createDefault()).build();
    }


    @NonNull
    public String getId() {
        return id;
    }

    public abstract String getContent();

    public abstract Spanned getSpanned();
}
