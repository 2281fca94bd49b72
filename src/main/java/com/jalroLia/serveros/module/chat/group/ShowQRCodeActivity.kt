/*
 * Shows a group's name, number and QR code, and lets the user save the code image. The QR image
 * URL comes from a "get_qrcode" POST with type 2 and the group's gid. The URL is kept in qrUrl
 * only when the reply code is 200. Saving reads that field, so it works only after a successful
 * load. When isAndroidOreo is true and storage write permission is missing, the save waits on a
 * permission request with code 0. The result callback then finishes the save.
 */
package com.jalroLia.serveros.module.chat.group

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.SingleData
import com.jalroLia.serveros.extension.downPic
import com.jalroLia.serveros.net.OkClientHelper

import okhttp3.FormBody

class ShowQRCodeActivity : BaseAct() {
    private var groupId: String? = null
    private var qrUrl: String? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 0 matches the request made by the save button, and a save follows only if the first
        // result is granted.
        if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               saveQrCode()
            }
        }
    }

    override fun getLayoutId() = LayoutIds.activity_show_qr_code

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        val groupName = intent.getStringExtra("groupName")
        groupId = intent.getStringExtra("gid")
        val innerId = intent.getStringExtra("groupId")
        // The group number shown is the "groupId" extra when it is non-empty, and otherwise the
        // "gid" extra.
        if (!TextUtils.isEmpty(innerId)) {
            findViewById<TextView>(ViewIds.tvGroupNumber).text = "群号：${innerId}"
        } else {
            findViewById<TextView>(ViewIds.tvGroupNumber).text = "群号：${groupId}"
        }
        findViewById<TextView>(ViewIds.tvGroupName).text = groupName ?: ""
        loadQrCode(0)
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { finish() }
        // 点击保存二维码
        findViewById<LinearLayout>(ViewIds.llSaveQrCode).setOnClickListener {
            if (isAndroidOreo()) {
                // 检查是否获取存储权限，请求码为 0
                if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The save is deferred here and resumed from onRequestPermissionsResult once
                    // the user answers.
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
                } else {
                    saveQrCode()
                }
            } else {
                saveQrCode()
            }
        }
    }

    override fun initViews() {}

    fun loadQrCode(index: Int) {
        OkClientHelper.post(
            this, "get_qrcode",
            FormBody.Builder().add("type", "2").add("gid", groupId.toString()).build(),
            SingleData::class.java,
            object : ObjectCallback {
                override fun onError(statusCode: Any?) {
                    showToast(ResponseMessages.getMessage(statusCode))
                }

                override fun onSuccess(response: Any?) {
                    val body = response as SingleData
                    // Any other code leaves qrUrl unchanged, so a later save shows the failure
                    // toast.
                    if (body.code == 200) {
                        qrUrl = body.data.qr_url
                        Glide.with(this@ShowQRCodeActivity).load(body.data.qr_url)
                            .apply(RequestOptions().fitCenter())
                            .into(findViewById<ImageView>(ViewIds.ivQrCode))
                    }
                }
            })
    }

    fun saveQrCode() {
        val url = qrUrl
        // qrUrl is null until a load succeeds, so saving before the image arrives shows a toast
        // and downloads nothing.
        if (url == null) {
            showToast("网络异常, 图片保存失败")
        } else {
            // Whatever message downPic passes back is shown as a toast.
            downPic(url) {
                showToast(it)
            }
        }
    }
}
