/*
 * Uploads a file to S3 through TransferUtility with session credentials, and reports progress, the
 * object URL or failure to an UploadCallback. The client and TransferUtility are built once in
 * init for the given region. upload converts WebP via resolveUploadPath, starts the transfer and
 * attaches an S3TransferListener. The SDK then calls that listener as the transfer's state and
 * progress change.
 */
package app.base.callback

import app.base.frag.AppConfig
import app.util.LogUtils as AppLogger
import app.util.callback.UploadCallback
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import java.io.File
import java.io.IOException

class S3Uploader(accessKey: String, secretKey: String, token: String, private val region: String) : UploaderBase() {

    private var transferUtility: TransferUtility? = null

    init {
        val credentials = BasicSessionCredentials(accessKey, secretKey, token)
        // The region name given here is also reused later to build the object URL on success.
        val s3Client = AmazonS3Client(credentials, Region.getRegion(region))
        try {
            // If the builder throws, transferUtility stays null, and upload then reports failure
            // to the listener.
            transferUtility = TransferUtility.builder()
                .context(AppConfig.appContext)
                .s3Client(s3Client)
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * endPoint is not used; the region chosen in init decides the destination.
     */
    @Throws(IOException::class)
    override fun upload(
        bucketName: String,
        path: String,
        fileName: String,
        endPoint: String?,
        listener: UploadCallback
    ) {

        val transferObserver = transferUtility?.upload(
            bucketName,
            fileName,
            File(resolveUploadPath(AppConfig.appContext, path))
        )


        // Without a TransferUtility no transfer starts, so failure is reported immediately and no
        // listener is attached.
        if (transferObserver == null) {
            listener.onFail()
            return
        }
        transferObserver.setTransferListener(S3TransferListener(listener, bucketName, this, fileName))

    }


    class S3TransferListener(
        private val listener: UploadCallback,
        private val bucketName: String,
        private val uploader: S3Uploader,
        private val fileName: String
    ) : TransferListener {
        override fun onStateChanged(id: Int, state: TransferState) {
            AppLogger.info("Mozator", "Upload complete ${state.name}")

            // Only COMPLETED and FAILED reach the callback; other states are logged only. On
            // success, the URL is a virtual-hosted-style S3 address built from the bucket, the
            // region and fileName.
            if (state == TransferState.COMPLETED) {
                listener.onSuccess(
                    "https://" +
                            bucketName +
                            ".s3." +
                            uploader.region +
                            ".amazonaws.com/" +
                            fileName
                )
            } else if (state == TransferState.FAILED) {
                listener.onFail()
            }
        }

        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            // The percentage is truncated toward zero; for example, 512 of 2048 bytes gives 25.
            val percentage = (bytesCurrent.toFloat() / bytesTotal * 100).toInt()
            AppLogger.info("S3Upload", "Mozator: $percentage%")
            listener.onProgress(percentage)
        }

        override fun onError(id: Int, ex: Exception?) {
            // Only onFail reaches the caller; the exception message goes to the log alone.
            listener.onFail()
            AppLogger.error("Mozator", "Error: ${ex?.message}")
        }
    }

}
