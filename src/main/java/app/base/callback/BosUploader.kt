/*
 * Uploads a local file to a BOS bucket on the calling thread and reports either baseUrl/fileName
 * or a failure to the callback. The client, its session credentials and its endpoint are fixed
 * once in init.
 */
package app.base.callback

import app.base.frag.AppConfig
import app.util.callback.UploadCallback
import com.baidubce.auth.DefaultBceSessionCredentials
import com.baidubce.services.bos.BosClient
import com.baidubce.services.bos.BosClientConfiguration
import java.io.File

class BosUploader(
    accessKey: String,
    secretKey: String,
    token: String,
    endPoint: String,
    private val baseUrl: String
) : UploaderBase() {

    private var client: BosClient

    init {
        val config = BosClientConfiguration()
        config.credentials = DefaultBceSessionCredentials(accessKey, secretKey, token)
        config.endpoint = endPoint
        client = BosClient(config)
    }

    /**
     * The endPoint argument is not used here; the endpoint set in the constructor decides where
     * files go.
     */
    override fun upload(bucketName: String, path: String, fileName: String, endPoint: String?, listener: UploadCallback) {

        try {
            client.putObject(bucketName, fileName, File(resolveUploadPath(AppConfig.appContext, path)))
            listener.onSuccess("$baseUrl/$fileName")
        } catch (error: Throwable) {
            listener.onFail()
        }

    }
}
