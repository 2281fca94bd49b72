/*
 * Builds one list of the device's images and videos from MediaStore and stores it in MediaCache.
 * startScan sets the shared isScanning flag on the caller's thread. It starts a background thread
 * running scanAll only when the cache holds no list. scanAll queries images and then videos
 * through queryMedia, which appends one PhotoData per readable row into the same list. The merged
 * list is re-sorted newest first and handed to MediaCache, which, with the volatile flag, is the
 * state shared by caller and scan thread.
 */
package app.media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.util.MediaCache
import com.jalroLia.serveros.entity.PhotoData

/**
 * @Desc 异步扫描手机相册
 */

object MediaScanner {

    /**
     * Volatile because startScan sets it on the calling thread while scanAll clears it on the scan
     * thread; while it is true, startScan returns at once.
     */
    @Volatile
    var isScanning: Boolean = false

    /**
     * 获取根据版本适配的图片的ContentUri。
     */
    fun getImageContentUri(): Uri {
        // From Android Q the external volume is named explicitly; older releases use the fixed
        // external content Uri. queryMedia later appends row ids to whichever Uri is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
    }

    /**
     * 获取根据版本适配的视频的ContentUri。
     */
    fun getVideoContentUri(): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
    }

    /**
     * 开始扫描相册
     */
    fun startScan(context: Context) {
        if (isScanning) return
        isScanning = true
        // A cached list that is null or empty counts as no data; only then is a scan thread
        // started, so an existing list is kept as it is.
        val cachedList = MediaCache.get().getList()
        if (cachedList.isNullOrEmpty()) {
            Thread {
                scanAll(context)
            }.start()
        }
    }

    /**
     * 扫描所有图片和视频
     */
    fun scanAll(context: Context) {
        try {
            val mediaList = mutableListOf<PhotoData>()
            val imageUri = getImageContentUri()
            val videoUri = getVideoContentUri()

            val imageProjection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE
            )

            // MediaStore keeps DATE_MODIFIED in seconds, and the column name comes from the shared
            // MediaColumns, so the same order string also works for the video query.
            val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
            queryMedia(
                context.contentResolver,
                imageUri,
                imageProjection,
                sortOrder,
                "image",
                mediaList
            )

            val videoProjection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.MIME_TYPE
            )

            queryMedia(
                context.contentResolver,
                videoUri,
                videoProjection,
                sortOrder,
                "video",
                mediaList
            )

            // Each query is sorted only within itself, so the merged list is re-sorted by item
            // time, with item2 compared to item1 so larger times come first. For example, an image
            // at 30 and a video at 50 end up as 50, 30. Lists of 0 or 1 items skip the sort.
            if (mediaList.size > 1) {
                mediaList.sortWith(Comparator { item1, item2 -> compareValues(item2.time, item1.time) })
            }

            // The cache receives the list only after both queries finish; on an exception nothing
            // is stored and only the flag is cleared.
            MediaCache.get().setList(mediaList)
            isScanning = false
        } catch (t: Exception) {
            isScanning = false
        }
    }

    /**
     * Appends one PhotoData per row of a MediaStore query into mediaList, which the caller owns
     * and which may already hold items. With "image", width and height are read and duration is 0.
     * With "video", duration is read as well. Any other value reads the common columns but adds
     * nothing.
     */
    fun queryMedia(
        contentResolver: ContentResolver,
        queryContentUri: Uri,
        projection: Array<String>,
        sortOrder: String,
        mediaType: String,
        mediaList: MutableList<PhotoData>
    ) {
        // A null cursor from query adds nothing; use closes the cursor even if the loop throws.
        contentResolver.query(queryContentUri, projection, null, null, sortOrder)?.use { cursor ->
            while (cursor.moveToNext()) {
                // Failures are caught per row, so a row with a missing column
                // (getColumnIndexOrThrow throws) or an unreadable value is skipped and the loop
                // continues.
                try {
                    val mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                    val filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                    val name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                    val dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED))
                    val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
                    val uri = Uri.withAppendedPath(queryContentUri, mediaId.toString())
                    val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))

                    when (mediaType) {
                        "image" -> {
                            val width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH))
                            val height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT))
                            // 图片
                            mediaList.add(
                                PhotoData(
                                    name,
                                    uri,
                                    filePath,
                                    dateModified,
                                    width,
                                    height,
                                    size,
                                    duration = 0L,
                                    mimeType = mimeType
                                )
                            )
                        }

                        "video" -> {
                            val duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION))
                            val width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH))
                            val height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT))
                            // 视频额外带时长
                            mediaList.add(
                                PhotoData(
                                    name,
                                    uri,
                                    filePath,
                                    dateModified,
                                    width,
                                    height,
                                    size,
                                    duration = duration,
                                    mimeType = mimeType
                                )
                            )
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }
}
