/*
 * Holds one piece of markdown plus a start-tag flag and its content, and turns that content into a
 * Spanned for display, through the inherited markwon renderer for start tags or as plain text
 * otherwise.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class DetailsUI extends BaseUI implements Serializable {

    private final boolean startTag;
    private final String content;

    /**
     * originalMarkdown goes to the superclass, while startTag and content are fixed once here.
     */
    public DetailsUI(@NonNull String originalMarkdown, boolean startTag,String content) {

        super(originalMarkdown);
        this.startTag = startTag;
        this.content = content;

    }

    /**
     * Start tags are rendered wrapped in an incomplete details element; otherwise the plain content is returned.
     */
    @Override
    public Spanned getSpanned() {

        if (startTag) {
            // Content is placed between the tags as it stands, so any markup inside it reaches the
            // renderer too.
            String htmlStr = "<incomplete class=\"details\">"+content+"</incomplete>";
            return markwon.toMarkdown(htmlStr);
        }

        // Plain content gets no markdown processing, so markdown syntax shows as literal text.
        return new SpannableStringBuilder(content);
    }

    @Override
    public String getContent() {return content;}

    public boolean isStartTag() {

        return startTag;
    }



    @NonNull
    @Override
    public String toString() {

        // Renders as DetailsUI(flag, "content") with the content in quotes.
        return "DetailsUI(" + startTag + ", " + "\"" + content + "\")";
    }
}
