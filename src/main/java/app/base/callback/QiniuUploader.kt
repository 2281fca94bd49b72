/*
 * Uploads a local file to Qiniu Cloud with a fixed token and reports a URL built from the
 * configured base. upload resolves the path through the base class and hands it to UploadManager.
 * The completion lambda routes to handleUploadResult, which calls onSuccess or onFail on the
 * listener.
 */
package app.base.callback

import app.base.frag.AppConfig
import app.util.callback.UploadCallback
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import org.json.JSONObject

/**
 * Qiniu Cloud 上传器
 * 实现七牛云上传功能
 */
class QiniuUploader(url: String, token: String) : UploaderBase() {

    /**
     * Files over 1 MB are sent in 512 KB chunks. With a null recorder, an interrupted upload
     * restarts instead of resuming.
     */
    private val uploadConfig = Configuration.Builder()
        .chunkSize(512 * 1024)        // 分片上传时，每片的大小
        .putThreshhold(1024 * 1024)   // 启用分片上传阀值
        .connectTimeout(10)           // 链接超时（秒）
        .useHttps(true)               // 是否使用https上传域名
        .responseTimeout(60 ) // 服务器响应超时（秒）
        .recorder(null)        // 不开启断点续传

        .build()

    private val uploadManager = UploadManager(uploadConfig)
    private val baseUrl = url
    private val uploadToken=token

    /**
     * 处理上传结果
     * @param key 上传的文件key
     * @param info 响应信息
     * @param res 响应JSON
     */
    private fun handleUploadResult(
        listener: UploadCallback?,
        key: String?,
        info: ResponseInfo?,
        res: JSONObject?
    ) {
        // A null info counts as failure.
        if(info?.isOK == true) {
            try {
                // The key comes from the server response, not from fileName. For example, base
                // "cdn" and key "a.jpg" give "cdn/a.jpg". A null res or a missing key throws and
                // falls through to onFail.
                val url = baseUrl + "/" + res!!.get("key")
                listener?.onSuccess(url)
            } catch (e: Exception) {
                listener?.onFail()
            }
        } else {
            listener?.onFail()
        }
    }

    /**
     * 上传文件到七牛云
     * @param bucketName 存储空间
     * @param path 文件路径
     * @param fileName 文件名
     * @param mimeType MIME类型
     * @param listener 上传回调
     */
    override fun upload(
        bucketName: String,
        path: String,
        fileName: String,
        mimeType: String?,
        listener: UploadCallback
    ) {
        // The file is uploaded from the resolved path, not the raw one.
        val newFilePath = super.resolveUploadPath(AppConfig.appContext, path)
        uploadManager.put(
            newFilePath,
            fileName,
            uploadToken,
            { key: String?, info: ResponseInfo?, res: JSONObject? ->
                    handleUploadResult(listener, key, info, res)
            },
            null
        )
    }
}
