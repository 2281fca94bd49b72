/*
 * Wraps a reply whose data is a single EmojiCachedBean from the db package. It is stored and
 * returned by reference without copying and is null until set.
 */
package com.jalroLia.serveros.entity;

import com.jalroLia.serveros.db.EmojiCachedBean;

/**
 * Response with one added sticker.
 */
public class SingletonEmojiData extends BaseResData {

    private EmojiCachedBean data;

    public EmojiCachedBean getData() {
        return data;
    }

    public void setData(EmojiCachedBean data) {
        this.data = data;
    }

}
