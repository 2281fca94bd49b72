package app.base.picker

import com.jalroLia.serveros.entity.PhotoData

/** Progress of an [ImageCompressor] run, delivered on the main thread. */
interface CompressListener {
    fun onStart()
    fun onSuccess(fileList: List<PhotoData>?)
    fun onError(e: Throwable?)
}
