/*
 * Uploads a file to an OSS bucket asynchronously with STS token credentials and reports the result
 * through an UploadCallback. upload converts WebP sources first via resolveUploadPath, builds a
 * client for the given endPoint and hands the put request to asyncPutObject. OssUploadCallback
 * then receives the outcome from the SDK. It turns success into baseUrl/objectKey, and turns
 * failure into onFail, log lines and an EventBus message.
 */
package app.base.callback

import app.base.frag.AppConfig
import app.event.TypedContent
import app.util.LogUtils as AppLogger
import app.util.LogUtils
import app.util.callback.UploadCallback
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import org.greenrobot.eventbus.EventBus
import java.io.IOException

class OssUploader(accessKeyId: String, sercuryKeyId: String, token: String, private val baseUrl: String) : UploaderBase() {

    /**
     * Built once per uploader, so every upload made by this instance uses the same access key,
     * secret and token.
     */
    private val credentialProvider: OSSCredentialProvider = OSSStsTokenCredentialProvider(accessKeyId, sercuryKeyId, token)

    /**
     * Timeouts are in milliseconds, and retries are zero, so a failed put reaches onFailure
     * without another attempt.
     */
    private val clientConfig = ClientConfiguration().apply {
        // 连接超时
        connectionTimeout = 30 * 1000
        // socket超时
        socketTimeout = 30 * 1000
        // 最大并发请求数
        maxConcurrentRequest = 15
        // 失败后最大重试次数
        maxErrorRetry = 0
    }

    @Throws(IOException::class)
    override fun upload(bucketName: String, path: String, fileName: String, endPoint: String?, listener: UploadCallback) {
        // A new client is created on every call, so endPoint may differ from one upload to the
        // next.
        val oss: OSS = OSSClient(AppConfig.appContext, endPoint, credentialProvider, clientConfig)

        // 构造上传请求
        val put = PutObjectRequest(bucketName, fileName, resolveUploadPath(AppConfig.appContext, path))
        // Asks the SDK to verify the uploaded data with a CRC64 checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES)

        // Returns at once; transfer errors arrive later in OssUploadCallback, while WebP
        // conversion errors above are thrown to the caller.
        oss.asyncPutObject(put, OssUploadCallback(listener, this))
    }

    class OssUploadCallback(private val listener: UploadCallback, private val uploader: OssUploader) :
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) {
            // The object key is the fileName given to upload; for example, base "base" and key
            // "a/b.jpg" give "base/a/b.jpg".
            listener.onSuccess("${uploader.baseUrl}/${request.objectKey}")
        }

        override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
            // The listener is told first, so nothing in the logging below can keep onFail from
            // being called.
            listener.onFail()
            // Either exception may be null; when both are null, the posted message is only this
            // prefix.
            var errorMsg = "oss upload "
            //请求异常
            try {
                clientException?.let {
                    LogUtils.log("AliLoadManager:文件上传失败" + it.message, System.currentTimeMillis())
                    errorMsg += it.message
                    AppLogger.info("Mozator", "上传失败 : ${it.message}")
                }

                serviceException?.let {
                    // 服务异常
                    LogUtils.log(
                        "AliLoadManager:错误服务信息：" +
                                "RequestId " + it.requestId + "  ErrorCode: " + it.errorCode +
                                "  HostId: " + it.hostId + " msg: " + it.rawMessage, System.currentTimeMillis()
                    )
                    errorMsg += it.requestId + "  ErrorCode: " + it.errorCode +
                            "  HostId: " + it.hostId + " msg: " + it.rawMessage
                    AppLogger.info("Mozator", "上传失败 : ${it.errorCode}")
                }

                // The error text is posted as a TypedContent tagged "response", and any exception
                // while logging or posting is swallowed.
                EventBus.getDefault().post(TypedContent("response", errorMsg))
            } catch (e: Exception) {
            }
        }

    }
}
