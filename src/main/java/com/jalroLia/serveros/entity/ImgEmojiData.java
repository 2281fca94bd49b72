/*
 * Reuses the database class EmojiCachedBean as its element type, so the server's sticker rows and
 * stored ones share one shape; data is null until set.
 */
package com.jalroLia.serveros.entity;

import com.jalroLia.serveros.db.EmojiCachedBean;
import java.util.List;

/**
 * Response of user/emo/list: the user's stickers.
 */
public class ImgEmojiData extends BaseResData {

    private List<EmojiCachedBean> data;

    public List<EmojiCachedBean> getData() {
        return data;
    }

    public void setData(List<EmojiCachedBean> data) {
        this.data = data;
    }

}
