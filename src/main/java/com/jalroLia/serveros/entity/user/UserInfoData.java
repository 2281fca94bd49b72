/*
 * Wraps a response that carries one ExtUserBean as data and a LoginVerifyWayMeta as meta; both are
 * null until set and have no further logic.
 */
package com.jalroLia.serveros.entity.user;

import com.jalroLia.serveros.entity.BaseResData;
import com.jalroLia.serveros.entity.LoginVerifyWayMeta;

public class UserInfoData  extends BaseResData {
    private ExtUserBean data;
    private LoginVerifyWayMeta meta;

    public ExtUserBean getData() {
        return data;
    }

    public LoginVerifyWayMeta getMeta() {
        return meta;
    }

    public void setData(ExtUserBean data) {
        this.data = data;
    }

    public void setMeta(LoginVerifyWayMeta meta) {
        this.meta = meta;
    }
}
