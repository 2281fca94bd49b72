package app.core.base.util

import android.content.Context
import java.io.File

/** The app's disk cache: clear() deletes everything in the internal and external cache folders. */
class DiskCache {
    fun clear(context: Context) {
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
