/*
 * Uploads one local file to a bucket through the Tencent COS SDK and reports the public URL. The
 * constructor builds an HTTPS service for the given region, whose credentials come from
 * CosCredentialProvider, built from the key, secret, session token and expiry passed in. upload
 * starts an asynchronous put request. CosUploadListener turns the SDK result into an
 * UploadCallback call, joining url and the object key on success. Progress is only logged.
 */
package app.base.callback

import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import app.base.frag.AppConfig
import app.util.callback.UploadCallback
import app.util.LogUtils as LogUtil

class CosUploader(accessKey: String, secretKey: String, token: String, region: String, keyTime: String, val url: String) : UploaderBase() {

    companion object {
        private fun logProgress(complete: Long, target: Long) {
            // 打印日志内容
            LogUtil.log("Mozator", "Mozator:complete, $complete,% target :$target")
        }
    }

    class CosCredentialProvider(
        private val accessKey: String,
        private val secretKey: String,
        private val token: String,
        private val keyTime: String
    ) :
        BasicLifecycleCredentialProvider() {

        /**
         * Builds session credentials valid from now until keyTime, which is read as epoch seconds
         * and scaled to milliseconds, so "120" gives 120000. A value that does not parse as a Long
         * yields an expiry of one day, 86,400,000 ms, after now.
         */
        override fun fetchNewCredentials(): QCloudLifecycleCredentials {
            // 计算密钥的生效时间
            val startTime = System.currentTimeMillis()
            val expireTime = try {
                keyTime.toLong().times(1000)
            } catch (e: Exception) {
                val oneDay = 24 * 60 * 60 * 1000
                // 计算密钥的过期时间
                System.currentTimeMillis() + oneDay
            }

            // 最后返回一个 SessionQCloudCredentials 对象
            return SessionQCloudCredentials(accessKey, secretKey, token, startTime, expireTime)
        }
    }

    class CosUploadListener(private val callback: UploadCallback, private val uploader: CosUploader, private val fileName: String) :
        CosXmlResultListener {
        override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
            // The URL is the base url, a slash and the object key, so base "b" and key "x/y.mp4"
            // give "b/x/y.mp4".
            callback.onSuccess(uploader.url + "/" + fileName)
        }

        override fun onFail(
            request: CosXmlRequest?,
            clientException: CosXmlClientException?,
            serviceException: CosXmlServiceException?
        ) {
            // The client exception is printed when present, otherwise the service one;
            // callback.onFail runs in every case.
            if (clientException != null) {
                clientException.printStackTrace()
            } else if (serviceException != null) {
                serviceException.printStackTrace()
            }
            callback.onFail()
        }
    }

    private val cosService: CosXmlService
    /**
     * This is declared before init so that it is already set when the service is built there.
     */
    private val credentialProvider: CosCredentialProvider = CosCredentialProvider(accessKey, secretKey, token, keyTime)

    init {
        // The service is bound to the region and uses AppConfig.appContext and HTTPS for every
        // request.
        val serviceConfig = CosXmlServiceConfig.Builder()
            .setRegion(region)
            .isHttps(true)
            .builder()
        // 创建 CosXmlService 实例
        cosService = CosXmlService(AppConfig.appContext, serviceConfig, credentialProvider)
    }

    /**
     * bucketName and fileName become the bucket and object key, path is the local source passed
     * through resolveUploadPath, and endpoint is not used. The call returns right after queuing,
     * and the result arrives later on the listener.
     */
    override fun upload(bucketName: String, path: String, fileName: String, endpoint: String?, callback: UploadCallback) {
        // 创建上传请求
        val request = PutObjectRequest(bucketName, fileName, resolveUploadPath(AppConfig.appContext, path))

        // 设置上传进度回调
        request.setProgressListener { complete, target -> logProgress(complete, target) }

        // 使用异步上传对象方法
        cosService.putObjectAsync(request, CosUploadListener(callback, this, fileName))
    }

}
