/*
 * Shows the current user's QR code and lets it be saved to the device. The cached user's account
 * name and nickname are read into the header, then a single request fetches the code image URL,
 * which is displayed and kept in qrUrl. The download button uses that stored URL, asking for
 * write-storage permission first when isAndroidOreo() reports true and the permission is denied. A
 * granted result then resumes the same download path.
 */
package com.jalroLia.serveros.module.user

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.SingleData
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.downPic
import com.jalroLia.serveros.net.OkClientHelper
import app.util.CacheHelper
import kotlinx.android.synthetic.main.activity_user_qr_code.*
import okhttp3.FormBody

class UserQrCodeActivity : BaseAct() {
    /**
     * Taken from the "uid" intent extra and sent as the "gid" form field of the QR request.
     */
    private var userId: String?=null
    /**
     * Stays null until a successful response, so download taps before then do nothing.
     */
    private var qrUrl: String?=null
    override fun getLayoutId(): Int = R.layout.activity_user_qr_code
    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        userId = intent.getStringExtra("uid")
        // Any failure reading or casting the cached user is swallowed, leaving the account and
        // nickname views as the layout defines them.
        try {
            val bean: BaseUserBean = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java) as ExtUserBean
            tvAccount.text = "账号：${bean.username}"
            nickName.text=bean.nickname
        } catch (e:Exception) { }
        loadQrCode(0)
    }
    private fun loadQrCode(type:Int) {
        // Both callbacks switch back to content, so the progress view is cleared on success, on a
        // non-200 code and on error.
        multipleLayout.showProgress()
        OkClientHelper.post(this@UserQrCodeActivity,
            "get_qrcode",
            FormBody.Builder().add("type", "1").add("gid", userId.toString()).build(),
            SingleData::class.java, object :
                ObjectCallback {
                override fun onError(msg: Any?) {
                    multipleLayout.showContent()
                    showToast(ResponseMessages.getMessage(msg))
                }

                override fun onSuccess(result: Any?) {
                    val data = result as SingleData
                    multipleLayout.showContent()
                    if (data.code == 200) {
                        // Kept so downloadQrCode can fetch the same image that Glide displays.
                        qrUrl=data.data.qr_url
                        Glide.with(this@UserQrCodeActivity).load(data.data.qr_url).apply(RequestOptions()).into(
                            ivQrCode)
                    } else {
                        showToast(data.msg)
                    }
                }
            })
    }

    override fun initData() {
        ivBack.setOnClickListener {
            finish()
        }
        llDownload.setOnClickListener {
            if (isAndroidOreo()){
                // Request code 0 here must match the check in onRequestPermissionsResult, which
                // continues the download.
                if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    ActivityCompat.requestPermissions(this@UserQrCodeActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),0)
                }else{
                    downloadQrCode()
                }
            }else {
                downloadQrCode()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because only one permission is requested. An empty
        // array, as after an interrupted request, downloads nothing.
        if (requestCode==0 && grantResults.isNotEmpty() && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            downloadQrCode()
        }
    }

    private fun downloadQrCode() {
        // Skipped silently while no URL has loaded; otherwise downPic's hint message is shown as a
        // toast.
        qrUrl?.also {
            downPic(it) { hint ->
                showToast(hint)
            }
        }
    }

    override fun initViews() {

    }
}
