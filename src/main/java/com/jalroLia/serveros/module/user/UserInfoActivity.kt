/*
 * Shows the signed-in user's profile and lets them change it or cancel the account. The screen
 * first fills from the "userCache" entry, then refreshes it from "get_user", which rewrites the
 * cache, the in-memory userInfo and the views. Avatar changes go camera or gallery, then
 * CropActivity, then upload, then "update_user". Nickname and signature edits are handed to child
 * screens whose results come back through onActivityResult. The MultipleLayout's progress state is
 * shared across all of this: finish() refuses to close while it is shown, so every request path
 * must call showContent before the screen can close.
 */
package com.jalroLia.serveros.module.user

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mob.pushsdk.MobPush
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.OssScene
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.entity.user.UserInfoData
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.module.chat.fetchBucketCredentials
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.server.SocketThread
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.ViewMoreGroupView
import org.lorletix.cytrituu.R
import app.base.ViewIds
import app.base.LayoutIds
import app.base.DrawableIds
import app.base.core.config.UserConfig
import app.base.callback.CloudUploader
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.base.callback.SocketListener
import app.base.core.dialog.AvatarMenuDialog
import app.dialog.ConfirmDialog2
import app.event.EmptyExitEvent
import app.event.LoginSuccessEvent
import app.chat.util.ChatMsgUtils
import app.util.CacheHelper
import app.util.FileUtils
import app.util.CommonUtils.Companion as Helper
import app.util.PrefsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class UserInfoActivity : BaseAct() {
    /**
     * Absolute path of the file handed to the camera; it is read again when request code 0
     * returns, because the camera result itself carries no path here.
     */
    private var imagePath: String? = null
    /**
     * Set in initListeners from the cache; every click handler and result branch that reads it
     * depends on that load having succeeded, which is why a failed load finishes the screen.
     */
    private lateinit var userInfo: ExtUserBean
    fun onBackClicked(view: View) {
        finish()
    }

    // 更换头像
    fun onAvatarClicked(view: View) {
        // ------------------------ 更换头像 ------------------------
        AvatarMenuDialog(this).setOnItemClickListener { view1 -> onAvatarMenuItemClicked(view1) }.show()
    }

    /**
     * Request code 1 is handled by onActivityResult as a gallery result. The camera option goes
     * through onPickAvatar so the permission check runs first.
     */
    fun onAvatarMenuItemClicked(view: View) {
        when (view.id) {
            // 拍照
            ViewIds.cameraOption -> onPickAvatar()
            // 相册
            ViewIds.albumOption -> {
                Helper.openGalleryPicker(this, 1)
            }
        }
    }

    // 修改昵称
    fun onNicknameClicked(view: View) {
        // Request code 5. The edit screen gets the current nickname and the server-supplied change
        // limits so it can decide whether editing is allowed. The new name comes back in the
        // "content" extra.
        startActivityForResult<EditNickName2Activity>(
            5,
            "type" to 0,
            "uid" to userInfo.uid,
            "name" to userInfo.nickname,
            "avatar" to userInfo.avatar,
            "canModify" to userInfo.limits.nickname.canModify,
            "remainingSeconds" to userInfo.limits.nickname.remainingSeconds,
            "remainingDays" to userInfo.limits.nickname.remainingDays,
            "remainingText" to userInfo.limits.nickname.remainingText,
            "role" to userInfo.role
        )
    }

    // 二维码名片
    fun onQrCodeClicked(view: View) {
        // The uid comes from preferences rather than userInfo, so an empty string is passed when
        // no "userId" has been stored.
        startActivity<UserQrCodeActivity>(
            "uid" to PrefsUtil.getString(this, "userId", "")
        )
    }


    // 修改个性签名
    fun onSignClicked(view: View) {
        // Request code 4; the edited text returns in the "content" extra.
        startActivityForResult<EditSignActivity>(
            4,
            "sign" to userInfo.sign
        )
    }


    // 复制用户名
    fun copyUsername(view: View) {
        // Any failure while copying is swallowed silently, and the success toast is then not
        // shown.
        try {
            val clipboardManager = this.getSystemService("clipboard") as ClipboardManager
            val clipData = ClipData.newPlainText("Label", userInfo.username)
            clipboardManager.primaryClip = clipData
            showToast("复制成功")
        } catch (it: Exception) {
        }
    }

    fun copyPhone(view: View) {
        try {
            // An empty or null phone number copies nothing and shows no toast.
            if (!TextUtils.isEmpty(userInfo.phone)) {
                val clipboardManager = this.getSystemService("clipboard") as ClipboardManager
                val clipData = ClipData.newPlainText("Label", userInfo.phone)
                clipboardManager.primaryClip = clipData
                showToast("复制成功")
            }
        } catch (it: Exception) {
        }
    }

    // 账号注销
    fun onLogoutClicked(view: View?) {
        ConfirmDialog2(this).setMessage("是否注销账号？").setOnConfirmListener { view1 -> onLogoutConfirmed(view1) }.show()
    }

    fun onLogoutConfirmed(view: View?) {
        // Action 2 posts "cancel_user"; local data is cleared only when the server answers code
        // 200.
        requestUserAction(2)
    }

    /**
     * Drops every piece of local session state: stored tags, push notifications, alias and tags,
     * the in-memory uid, cached chat URLs, the cached user, the token, the socket and all database
     * tables. It then posts LoginSuccessEvent(false). The finish() at the end only takes effect
     * because the caller has already switched the layout out of progress.
     */
    private fun clearSessionAndExit() {
        PrefsUtil.putString(this, "group_tags", null)
        PrefsUtil.putString(this, "league_tag", null)
        MobPush.clearAllNotification()
        App.uid = null
        MobPush.deleteAlias()
        MobPush.cleanTags()
        ChatMsgUtils.urlList.clear()
        CacheHelper.remove(this, "userCache")
        PrefsUtil.putString(this, "token", "")
        SocketThread.getData().onDestroy()
        DbDao.getInstance(this).clearAllTables()
        EventBus.getDefault().post(LoginSuccessEvent(false))
        finish()
    }

    private fun takePhoto() {
        // The path is stored before the camera opens so that onActivityResult can pass it to
        // CropActivity.
        Helper.createImageCacheFile(this).let {
            this.imagePath = it.absolutePath
            Helper.openCamera(this, 0, it)
        }
    }

    private fun requestUserAction(action: Int) {
        // Progress is shown before either request, so both callbacks must call showContent, or
        // finish() stays blocked.
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        when (action) {
            1 -> {
                OkClientHelper.get(this, "get_user", UserInfoData::class.java, object :
                    ObjectCallback {
                    override fun onError(data: Any?) {
                        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                    }

                    // The parsed response arrives here, not in onError; only code 200 updates
                    // the cache, the in-memory user and the screen.
                    override fun onSuccess(data: Any?) {
                        val it = data as UserInfoData
                        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        if (it.code == 200) {
                            CacheHelper.put(this@UserInfoActivity, "userCache", it.data)
                            userInfo = it.data
                            showUserInfo(it.data)
                            try {
                                // For example, role 2 with is_assistant 1 is stored as 5; role 2
                                // with is_assistant 0 stays 2, and role 3 stays 3 whatever
                                // is_assistant is. Any exception from setRole is ignored.
                                UserConfig.setRole(
                                    if (it.data.role == 2 && it.data.is_assistant != 0) 5 else it.data.role
                                )
                            } catch (e: Exception) {
                            }
                        }
                    }
                })
            }

            2 -> {
                OkClientHelper.post(
                    this,
                    "cancel_user",
                    FormBody.Builder().build(),
                    BaseResData::class.java,
                    object : ObjectCallback {
                        override fun onError(data: Any?) {
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }

                        override fun onSuccess(data: Any?) {
                            // showContent runs before clearSessionAndExit; otherwise the finish()
                            // inside it would see the progress state and return without closing.
                            findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                            val it = data as BaseResData
                            if (it.code == 200) {
                                clearSessionAndExit()
                            } else {
                                // Any code other than 200 leaves the session in place and only
                                // shows the server's message.
                                showToast(it.msg)
                            }
                        }
                    }
                )
            }
        }
    }

    private fun showUserInfo(item: ExtUserBean) {
        // The avatar URL is passed through rewriteCdnUrl before loading; until it loads, or if it
        // fails, the default drawable is shown, circle-cropped.
        Glide.with(this).load(ChatMsgUtils.rewriteCdnUrl(item.avatar))
            .apply(RequestOptions().circleCrop().placeholder(DrawableIds.defaultAvatar))
            .into(findViewById<ImageView>(ViewIds.avatarImage))
        // setMsgCount is used here to display each text value on its row.
        findViewById<ViewMoreGroupView>(ViewIds.nicknameItem).setMsgCount(item.nickname)
        findViewById<ViewMoreGroupView>(ViewIds.phoneItem).setMsgCount(item.phone)
        findViewById<ViewMoreGroupView>(ViewIds.usernameItem).setMsgCount(item.username)
        findViewById<ViewMoreGroupView>(ViewIds.signItem).setMsgCount(item.sign)
    }

    /**
     * Receives the cropped file path from request code 3. A null or empty path stops here with a
     * toast, before any progress is shown.
     */
    private fun upLoad(path: String?) {
        if (path.isNullOrEmpty()) {
            showToast("裁剪异常")
            return
        }
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        val activity = this
        // The credential callback and the uploader callbacks switch to the main thread before
        // touching views, through lifecycleScope or runOnUiThread.
        activity.fetchBucketCredentials(scene = OssScene.USER_AVATAR, fileName = path) { token ->
            if (token != null) {
                CloudUploader(token, arrayListOf(path), object : SocketListener {
                    override fun onConnected() {
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            activity.findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        }
                    }

                    override fun onEvent(addr: String?, ret: Int, desc: String?) {
                        // A result without an address ends the upload as a failure does.
                        if (addr == null) {
                            onConnected()
                            return
                        }
                        // Once the activity is finishing, the uploaded address is ignored
                        // entirely: no view update, no "update_user" request and no local save.
                        if (!activity.isFinishing) {
                            activity.runOnUiThread {
                                // Updates the avatar view, then sends the new address to the
                                // server. It also saves uid, new avatar and current nickname to
                                // the local database, and finally updates the in-memory user, so
                                // later saves use the new avatar.
                                Glide.with(activity).load(addr)
                                    .into(activity.findViewById<ImageView>(ViewIds.avatarImage))
                                activity.sendUserUpdate(FormBody.Builder().add("avatar", addr.toString()).build())
                                DbDao.getInstance(activity.applicationContext)
                                    .saveUser(activity.userInfo.uid, addr.toString(), activity.userInfo.nickname)
                                activity.userInfo.avatar = addr
                            }
                        }
                    }

                    override fun onDisconnected() {
                    }

                })
            } else {
                // Without credentials the progress is only cleared; no message is shown.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    activity.findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                }
            }
        }
    }

    /**
     * Posts form fields to "update_user". On code 200, onResult is called with true. If
     * allowDialog is set, EmptyExitEvent is posted, and the user is also saved to the database
     * when boolean is true. The upload path uses the defaults, so it posts the event but skips
     * this save, because it has already saved.
     */
    private fun sendUserUpdate(
        body: FormBody,
        allowDialog: Boolean = true,
        boolean: Boolean = false,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
        OkClientHelper.post(this, "update_user", body, BaseResData::class.java, object :
            ObjectCallback {
            override fun onError(data: Any?) {
                // The error payload is turned into a message by ResponseMessages before progress
                // is cleared.
                showToast(ResponseMessages.getMessage(data))
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
            }

            override fun onSuccess(data: Any?) {
                val it = data as BaseResData
                if (it.code == 200) {
                    onResult?.invoke(true)
                    if (allowDialog) {
                        EventBus.getDefault().post(EmptyExitEvent())
                        if (boolean)
                            DbDao.getInstance(applicationContext).saveUser(userInfo.uid, userInfo.avatar, userInfo.nickname)
                    }
                } else {
                    showToast(it.msg)
                }
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
            }
        })
    }

    override fun getLayoutId(): Int {
        return LayoutIds.activityUserInfo
    }

    override fun initListeners() {
        try {
            // A missing or unreadable cache entry throws on the cast, and the screen closes
            // instead of showing partial data.
            val c = CacheHelper.getObject(this, "userCache", ExtUserBean::class.java)
            this.userInfo = c as ExtUserBean
            showUserInfo(this.userInfo)
        } catch (it: Exception) {
            finish()
            return
        }
        // Refreshes from the server even after a successful cache load, so the cached values are
        // shown only until the response arrives.
        requestUserAction(1)
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { view -> onBackClicked(view) }
        findViewById<RelativeLayout>(ViewIds.avatarLayout).setOnClickListener { view -> onAvatarClicked(view) }
        findViewById<ViewMoreGroupView>(ViewIds.nicknameItem).setOnClickListener { view -> onNicknameClicked(view) }
        findViewById<RelativeLayout>(ViewIds.qrCodeLayout).setOnClickListener { view -> onQrCodeClicked(view) }
        findViewById<ViewMoreGroupView>(ViewIds.signItem).setOnClickListener { view -> onSignClicked(view) }
        findViewById<ViewMoreGroupView>(ViewIds.usernameItem).setOnClickListener { view -> copyUsername(view) }
        findViewById<ViewMoreGroupView>(ViewIds.phoneItem).setOnClickListener { view -> copyPhone(view) }
        findViewById<ViewMoreGroupView>(ViewIds.cancelAccountItem).setOnClickListener { view -> onLogoutClicked(view) }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    override fun finish() {
        // While a request is in progress, back and every other finish() call are ignored until
        // showContent has run.
        if (findViewById<MultipleLayout>(ViewIds.multipleLayout).state == MultipleLayout.ViewState.Progress) {
            return
        }
        super.finish()
    }

    fun onPickAvatar() {
        // On Marshmallow or later the camera permission is checked at runtime. Request code 2
        // matches the check in onRequestPermissionsResult, and a denial simply does nothing.
        if (isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    2
                )
            } else {
                takePhoto()
            }
        } else {
            takePhoto()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, matching the single permission that was requested.
        if (requestCode == 2 && grantResults.isNotEmpty() &&
            grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            takePhoto()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from any child screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    // Camera result: the photo was written to imagePath, which goes to
                    // CropActivity under request code 3.
                    startActivityForResult<CropActivity>(
                        3,
                        "path" to imagePath
                    )
                }

                1 -> {
                    // Gallery result: the picked URI is copied to a file by FileUtils, and that
                    // file's path goes to the cropper.
                    data?.run {
                        this@UserInfoActivity.startActivityForResult<CropActivity>(
                            3,
                            "path" to FileUtils.saveUriToExternalFile(
                                this@UserInfoActivity,
                                this.data
                            )
                        )
                    }
                }

                3 -> {
                    data?.run {
                        // The cropper returns the cropped file path in "result"; upLoad rejects it
                        // if it is null or empty.
                        upLoad(this.getStringExtra("result"))
                    }
                }

                4 -> {
                    data?.run {
                        // A missing extra returns from onActivityResult itself, because run is
                        // inline.
                        val content = this.getStringExtra("content") ?: return
                        findViewById<ViewMoreGroupView>(ViewIds.signItem).setMsgCount(
                            if (content.isEmpty()) getString(R.string.string_un_setting) else content
                        )
                        // An empty signature shows the "not set" string on screen, while the
                        // in-memory value stays empty.
                        userInfo.sign = content
                    }
                }

                5 -> {
                    data?.run {
                        val content = this.getStringExtra("content") ?: return
                        findViewById<ViewMoreGroupView>(ViewIds.nicknameItem).setMsgCount(content)
                        userInfo.nickname = content
                        // After the local update, the profile is fetched again, so the cache and
                        // screen end up matching the server's copy.
                        requestUserAction(1)
                    }
                }
            }
        }
    }
}
