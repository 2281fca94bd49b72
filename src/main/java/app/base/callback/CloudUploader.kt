/*
 * Uploads a queue of local files one at a time to the storage provider named in the bucket data,
 * and reports each resulting URL to the listener. The uploader is chosen once from data.provider,
 * and building the object starts the chain at once. Each success reports the URL, an optional
 * video thumbnail URL and the count still left, then drops the head of fileList and starts the
 * next file. An empty list ends with listener.onDisconnected. A failure reports
 * listener.onConnected and stops the chain, with the failed file still at the head of fileList.
 */
package app.base.callback

import com.jalroLia.serveros.entity.ComlpexBucketData
import com.jalroLia.serveros.net.VideoSuffix
import app.util.callback.UploadCallback

class CloudUploader(private val data: ComlpexBucketData.ComplexBucketBean, private val fileList: MutableList<String>, private val listener: SocketListener) {

    /**
     * This must stay declared above the init block, because properties and init run in source
     * order and uploadNext reads it. Any provider value not listed falls through to OssUploader.
     */
    private var uploader: UploaderBase = when (data.provider) {
        "baidu" -> BosUploader(data.credentials.accessKeyId, data.credentials.secretAccessKey, data.credentials.sessionToken, data.credentials.endpoint, data.credentials.url)
        "qiniu" -> QiniuUploader(data.credentials.url,data.credentials.sessionToken)
        "aws" -> S3Uploader(data.credentials.accessKeyId, data.credentials.secretAccessKey, data.credentials.sessionToken, data.credentials.region)
        "ten" -> CosUploader(data.credentials.accessKeyId, data.credentials.secretAccessKey, data.credentials.sessionToken, data.credentials.region, data.credentials.expiration, data.credentials.url)
        else -> OssUploader(data.credentials.accessKeyId, data.credentials.secretAccessKey, data.credentials.sessionToken, data.credentials.url)
    }

    init {
        uploadNext()
    }

    /**
     * Matches by suffix without regard to case, so "clip.MP4" counts as video and "clip.mp4.txt"
     * does not.
     */
    private fun isVideoFile(filePath: String): Boolean {
        // 定义视频文件扩展名列表
        val videoExtensions = listOf(".mp4", ".mov", ".avi")

        // 检查文件路径的扩展名是否在列表中
        return videoExtensions.any { filePath.endsWith(it, ignoreCase = true) }
    }

    private fun toPngName(fileName: String?): String? {
        if (fileName.isNullOrEmpty()) return fileName
        try {
            // With no dot, lastDotIndex is -1 and substring throws, so the catch returns the name
            // unchanged; "a/clip.mp4" becomes "a/clip.png".
            val lastDotIndex = fileName.lastIndexOf(".")
            val lowercaseFileName = fileName.substring(0, lastDotIndex)
            return "$lowercaseFileName.png"
        } catch (e: Exception) {
            return fileName
        }

    }

    private fun uploadNext() {
        if (fileList.isNotEmpty()) {
            uploadFile(fileList.first())
        } else {
            listener.onDisconnected()
        }
    }

    private fun uploadFile(fileName: String) {
        try {

            val isVideo = isVideoFile(fileName)

            // The local file name goes in as the second argument and savePath as the third.
            // S3Uploader gets the region as the fourth argument and every other uploader gets the
            // endpoint.
            uploader.upload(data.credentials.bucket, fileName, data.credentials.savePath, if (uploader is S3Uploader) { data.credentials.region } else { data.credentials.endpoint }, object : UploadCallback {
                override fun onProgress(complete: Int) {

                }
                override fun onSuccess(url: String?) {
                    var thumb: String? = null
                    // Non-video uploads keep thumb null. For video, S3 swaps the URL's extension
                    // for .png, while the other uploaders append their own VideoSuffix value.
                    if (isVideo && uploader is S3Uploader) {
                        thumb = if (url == null) null else toPngName(url)
                    } else if (isVideo && uploader is CosUploader) {
                        thumb = url + VideoSuffix.Cos.value
                    } else if (isVideo && uploader is QiniuUploader) {
                        thumb = url + VideoSuffix.QiNiu.value
                    } else if (isVideo && uploader is BosUploader) {
                        thumb = url + VideoSuffix.Bos.value
                    } else if (isVideo && uploader is OssUploader) {
                        thumb = url + VideoSuffix.Ali.value
                    }
                    // The count is taken before removeFirst, so with three files queued the first
                    // success reports 2 and the last reports 0.
                    listener.onEvent(url, fileList.size - 1, thumb)
                    fileList.removeFirst()
                    uploadNext()
                }
                // This does not call uploadNext, so the queue halts here.
                override fun onFail() {
                    listener.onConnected()
                }
            })
        } catch (e: Throwable) {
            // Exceptions thrown while starting the upload are reported the same way as a failed
            // upload.
            listener.onConnected()
        }
    }

}
