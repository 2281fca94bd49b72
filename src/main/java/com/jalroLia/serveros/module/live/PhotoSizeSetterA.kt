/*
 * Writes the given width and height into the captured PhotoData, mutating it in place.
 */
package com.jalroLia.serveros.module.live

import com.jalroLia.serveros.entity.PhotoData

private class PhotoSizeSetterA(private val photo: PhotoData) : (Int, Int) -> Unit {
    override fun invoke(width: Int, height: Int) {
        photo.width = width
        photo.height = height
    }
}
