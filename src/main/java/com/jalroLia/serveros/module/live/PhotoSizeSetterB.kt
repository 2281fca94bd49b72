/*
 * Stores the received width and height on the wrapped PhotoData object in place.
 */
package com.jalroLia.serveros.module.live

import com.jalroLia.serveros.entity.PhotoData

private class PhotoSizeSetterB(private val photo: PhotoData) : (Int, Int) -> Unit {
    override fun invoke(width: Int, height: Int) {
        photo.width = width
        photo.height = height
    }
}
