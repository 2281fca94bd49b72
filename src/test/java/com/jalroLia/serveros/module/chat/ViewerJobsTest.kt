/*
 * Exercises the chat media viewer, the hand-off of a video to the player, and the in-app album,
 * running on Robolectric against a stub server. Received media is seeded in two places: the file
 * bytes go into server.files and matching message rows go into the local DbDao store under
 * chatKey, so the screens that read that key can list them. The album tests register the nested
 * Gallery provider under the "media" authority so the album's scan reads the files in
 * Gallery.photos. albumOver opens the album once its grid is filled, and pickedNames reads the
 * result the album finishes with. Every test logs in first, directly or through albumOver.
 */
package com.jalroLia.serveros.module.chat

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.PhotoData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.JobsBase
import com.jalroLia.serveros.module.chat.chatHistory.SearchImageActivity
import com.jalroLia.serveros.module.other.MediaShowPicActivity
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorletix.cytrituu.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.AppServer
import java.io.File

/** Viewing and saving a chat's media and the in-app album (52), logged in as the seed's 10001 (张伟). */
class ViewerJobsTest : JobsBase() {
    /**
     * Message-store key of the 1:1 chat with user 10002; receivedMedia stores rows under it and
     * the viewer screens receive it as their "key" extra.
     */
    private val chatKey = "friend10002"

    /** Pictures and a video 娜娜 sent in the 1:1 chat, as the message store keeps them. */
    private fun receivedMedia(vararg names: String) = names.forEachIndexed { i, name ->
        server.files["im_image/$name"] = AppServer.PNG + byteArrayOf(i.toByte())
        // For each name, the served body is the stub PNG plus one byte equal to the name's index,
        // so every file differs and a saved copy can be compared byte for byte. The message row
        // then points at that file's server URL.
        DbDao.getOrCreate(app).insertMsg(chatKey, MsgBean().apply {
            // The index gives each row a distinct id and an ascending time, e.g. the third name
            // gets mid "m2" and timestamp 1717250002.
            mid = "m$i"; from = "10002"; to = "10001"; type = "friend"; timestamp = 1717250000 + i
            // Only names ending in .mp4 become video messages; "goal.mp4" becomes a video bubble
            // and "a1.png" a picture.
            content_type = if (name.endsWith(".mp4")) "video" else "img"
            content = "${server.host}/files/im_image/$name"
        })
    }

    @Test fun aChatsPicturesOpenFromSearchImagesAndPage() {
        login()
        receivedMedia("a1.png", "a2.png", "a3.png")
        val search = open(SearchImageActivity::class.java) { putExtra("key", chatKey) }
        val grid = search.findViewById<RecyclerView>(R.id.recyclerView)
        // The search grid fills asynchronously, so the test waits up to 3000 ms for all three
        // pictures before tapping the first cell.
        idleUntil(3000) { grid.adapter!!.itemCount == 3 }
        texts(grid)
        grid.getChildAt(0).performClick()
        // The viewer is built from the intent the tap started, so it gets exactly the extras the
        // grid put in it.
        val shown = started(MediaShowPicActivity::class.java)!!
        val viewer = Robolectric.buildActivity(MediaShowPicActivity::class.java, shown).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        // The pager has no adapter until loading finishes, hence the safe call inside the wait and
        // the non-null assertion after it.
        idleUntil(3000) { pager.adapter?.count == 3 }
        assertEquals(3, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        // Tapping the first cell opens the viewer on page 0; moving to page 1 and idling checks
        // that the pager holds a second page of the three.
        pager.currentItem = 1
        idle(200)
        assertEquals(1, pager.currentItem)
    }

    @Test fun aLongPressedPictureIsSavedToDownloads() {
        login()
        // The save writes to shared storage, so the write permission is granted to the app before
        // the viewer opens.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        receivedMedia("keep.png")
        // The viewer is opened directly with the chat key and index 0, without going through the
        // search grid.
        val viewer = open(MediaShowPicActivity::class.java) { putExtra("key", chatKey); putExtra("index", 0) }
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        // Waits until the pager has laid out its single page, so getChildAt(0) below finds the
        // photo.
        idleUntil(3000) { pager.childCount == 1 }
        val downloads = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }   // as on a phone
        // The saved copy is expected under the picture's own name inside the Downloads folder.
        val saved = File(downloads, "keep.png")
        // A long press on the photo opens an options dialog, and tvOption in the latest dialog
        // starts the save.
        pager.getChildAt(0).findViewById<View>(R.id.photoView).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOption).performClick()
        // The save reports through a toast, so the test waits up to 8000 ms for one, then checks
        // its text and that the bytes on disk equal the served bytes (the PNG plus index byte 0).
        idleUntil(8000) { toastText() != null }
        assertEquals("已保存至下载列表", toastText())
        assertArrayEquals(server.files["im_image/keep.png"], saved.readBytes())
    }

    /** A video bubble tapped in the 1:1 chat (and in the group chat) opens the player with the video's url. */
    @Test fun aChatVideoHandsItsUrlToThePlayer() {
        login()
        // The 1:1 video comes from receivedMedia; the next line stores a group message under
        // group2001 with the same URL, so both chat screens show one video bubble.
        receivedMedia("goal.mp4")
        val url = "${server.host}/files/im_image/goal.mp4"
        DbDao.getOrCreate(app).insertMsg("group2001", MsgBean().apply { mid = "g1"; from = "10002"; to = "2001"; type = "group"; timestamp = 1717250000; content_type = "video"; content = url })
        var shown: android.content.Intent? = null
        // Opens each chat in turn. After the loop, shown holds the intent from the group chat, and
        // that intent is what opens the player.
        for (chat in listOf(open(P2PActivity::class.java) { putExtra("uid", "10002") }, open(TeamChatActivity::class.java) { putExtra("gid", "2001") })) {
            texts(chat.findViewById<RecyclerView>(R.id.rvMessage))
            // findViewById on the list returns the first ivThumb in its tree, the thumbnail of the
            // video bubble.
            chat.findViewById<RecyclerView>(R.id.rvMessage).findViewById<View>(R.id.ivThumb).performClick()
            shown = started(ShowVideoActivity::class.java)
            assertEquals(url, shown?.getStringExtra("video"))
        }
        // putExtras copies every extra of the launched intent, including "video", into the player
        // screen's intent.
        val video = open(ShowVideoActivity::class.java) { putExtras(shown!!) }
        val player = video.findViewById<NormalGSYVideoPlayer>(R.id.videoPlayer)
        // The player's URL is read by reflection from the private mUrl field declared on
        // GSYVideoPlayer.
        val playerUrl = com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer::class.java.getDeclaredField("mUrl").apply { isAccessible = true }
        assertEquals(url, playerUrl.get(player))
    }

    /** The phone's MediaStore as the album's scan queries it: two pictures the test puts on storage. */
    class Gallery : ContentProvider() {
        /**
         * Returning true marks the provider as created successfully.
         */
        override fun onCreate() = true
        /**
         * Only URIs with an "images" path segment get rows; any other query returns an empty
         * cursor with the requested columns.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val c = MatrixCursor(projection)
            // Each requested column is filled from one file. _id starts at 1, and date_modified
            // falls with the index so the first file is newest, e.g. with two photos index 0 gets
            // 1717250000 and index 1 gets 1717249999. Width and height are 1, and unknown columns
            // are null.
            if (uri.pathSegments.contains("images")) photos.forEachIndexed { i, f ->
                c.addRow(projection!!.map { col ->
                    when (col) {
                        "_id" -> i + 1L; "_data" -> f.absolutePath; "_display_name" -> f.name; "date_modified" -> 1717250000L - i
                        "_size" -> f.length(); "width", "height" -> 1; "mime_type" -> "image/png"; else -> null
                    }
                }.toTypedArray())
            }
            return c
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        /**
         * Shared across provider instances; tests assign it before the album's scan runs.
         */
        companion object { var photos = listOf<File>() }
    }

    /** The album opened over a phone whose gallery holds [names] (newest first), its grid filled by the scan. */
    private fun albumOver(vararg names: String): AlbumActivity {
        login()
        // Both read and write permissions are granted before opening, so the album can scan at
        // once.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
        // Files are written to the cache dir with the stub PNG bytes; their order here becomes the
        // row order, newest first.
        Gallery.photos = names.map { File(app.cacheDir, it).apply { writeBytes(AppServer.PNG) } }
        Robolectric.buildContentProvider(Gallery::class.java).create(ProviderInfo().apply { authority = "media" })
        val album = open(AlbumActivity::class.java)
        val grid = album.findViewById<RecyclerView>(R.id.rvItems)
        // Waits for one grid cell per name before handing the album back.
        idleUntil(3000) { grid.adapter!!.itemCount == names.size }
        texts(grid)
        return album
    }

    @Suppress("UNCHECKED_CAST")
    private fun pickedNames(album: Activity): List<String> {
        // The album finishes once a pick is confirmed; the test waits up to 5000 ms for that.
        idleUntil(5000) { album.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(album).resultCode)
        // The "data" extra is a serializable ArrayList of PhotoData; only the file names are
        // compared.
        return (shadowOf(album).resultIntent.getSerializableExtra("data") as ArrayList<PhotoData>).map { File(it.path).name }
    }

    @Test fun theAlbumFillsOnceItsPermissionIsGranted() {
        login()
        Gallery.photos = listOf(File(app.cacheDir, "beach.png").apply { writeBytes(AppServer.PNG) })
        Robolectric.buildContentProvider(Gallery::class.java).create(ProviderInfo().apply { authority = "media" })
        val album = open(AlbumActivity::class.java)
        // No permission was granted beforehand, so the album asks; the test reads that request,
        // grants the same permissions in the shadow app, then delivers a granted result to the
        // activity itself.
        val asked = shadowOf(album).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        album.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        val grid = album.findViewById<RecyclerView>(R.id.rvItems)
        idleUntil(3000) { grid.adapter!!.itemCount == 1 }
        assertEquals(1, grid.adapter!!.itemCount)
    }

    @Test fun theAlbumListsThePhonesPicturesAndReturnsThePicked() {
        val album = albumOver("beach.png", "goal.png")
        // Ticks the check box of the second cell only, so the result holds just that picture.
        album.findViewById<RecyclerView>(R.id.rvItems).getChildAt(1).findViewById<View>(R.id.btnCheck).performClick()
        album.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(listOf("goal.png"), pickedNames(album))
    }

    @Test fun aPictureTappedInTheAlbumIsPreviewedAndSent() {
        val album = albumOver("beach.png", "goal.png")
        album.findViewById<RecyclerView>(R.id.rvItems).getChildAt(0).performClick()
        // Tapping a cell's body rather than its check box starts AlbumPreActivity for a result.
        val pre = shadowOf(album).nextStartedActivityForResult
        assertEquals(AlbumPreActivity::class.java.name, pre.intent.component?.className)
        val preview = Robolectric.buildActivity(AlbumPreActivity::class.java, pre.intent).setup().get()
        preview.findViewById<View>(R.id.confirmText).performClick()
        assertTrue(preview.isFinishing)
        // The preview's result is handed back to the album by hand, and the album then finishes
        // with the previewed picture.
        shadowOf(album).receiveResult(pre.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        assertEquals(listOf("beach.png"), pickedNames(album))
    }

    @Test fun theAlbumStopsAtNinePictures() {
        // Ten pictures, one more than the nine the album lets the user tick.
        val album = albumOver(*Array(10) { "p$it.png" })
        val grid = album.findViewById<RecyclerView>(R.id.rvItems)
        (0 until 9).forEach { grid.getChildAt(it).findViewById<View>(R.id.btnCheck).performClick() }
        texts(grid)
        // With nine ticked, the tenth cell hides its check box and shows the mask over it.
        assertEquals(View.GONE, grid.getChildAt(9).findViewById<View>(R.id.btnCheck).visibility)
        assertEquals(View.VISIBLE, grid.getChildAt(9).findViewById<View>(R.id.mask_nopass).visibility)
        grid.getChildAt(0).findViewById<View>(R.id.btnCheck).performClick()   // one less: the tenth can be picked again
        texts(grid)
        assertEquals(View.VISIBLE, grid.getChildAt(9).findViewById<View>(R.id.btnCheck).visibility)
    }
}
