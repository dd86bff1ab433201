/*
 * ViewPager subclass with no added behaviour; the single-argument constructor passes null
 * attributes.
 */
package com.welbefen.kit.emoji;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public final class EmojiViewPager extends ViewPager {
    
    
    public EmojiViewPager(Context context) {
        this(context, null);
    }
    
    public EmojiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
