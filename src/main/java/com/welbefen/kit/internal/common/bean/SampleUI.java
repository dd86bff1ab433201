/*
 * A BaseUI whose content is a fixed plain string given at construction, which it also returns as a
 * Spanned.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class SampleUI extends BaseUI implements Serializable {
    private final String content;

    public SampleUI(@NonNull String title, String content) {
        super(title);
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public Spanned getSpanned() {
        // Builds a new SpannableStringBuilder on every call, so spans a caller adds never reach
        // later results.
        return new SpannableStringBuilder(content);
    }

    @Override
    public String toString() {
        // Wraps the content in quotes. A null content prints as SampleUI("null").
        return "SampleUI(\"" + content + "\")";
    }
}
