package com.welbefen.kit.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An emoji pack with its emojis, or one emoji with its pack, as the emoji screens pass them on.
 */
public class WrappedEmoji implements Serializable {

    public EmojiProduction mProduction;

    public EmojiGroup mGroup;

    public List<Emoji> mEmojiList;

    public Emoji mEmoji;
}
