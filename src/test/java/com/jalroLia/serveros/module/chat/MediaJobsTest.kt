package com.jalroLia.serveros.module.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.media.AudioManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowToast
import app.util.AudioPlayer
import app.util.PrefsUtil
import com.jalroLia.serveros.entity.msg.MsgBean
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import app.base.frag.AppConfig
import com.jalroLia.serveros.db.CollectionMsgBean
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.PhotoData
import com.jalroLia.serveros.module.other.RecordMediaActivity
import com.jalroLia.serveros.module.user.CollectionActivity
import org.robolectric.shadows.ShadowActivity
import androidx.core.content.FileProvider
import com.jalroLia.serveros.module.JobsBase
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.lorletix.cytrituu.R
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Chat media jobs, logged in as the seed's 10001 (张伟). */
class MediaJobsTest : JobsBase() {
    /**
     * The name extra is always 娜娜, whatever uid is passed.
     */
    private fun chatWith(uid: String = "10002") = open(P2PActivity::class.java) { putExtra("uid", uid); putExtra("name", "娜娜") }

    private fun localFile(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    /** A content:// Uri as a picker hands it back. */
    private fun shared(f: File): Uri = FileProvider.getUriForFile(app, "org.lorletix.cytrituu.fileprovider", f)

    @Test fun aPhotoFromTheGalleryIsUploadedAndSent() {
        login()
        val chat = chatWith()
        // The stub server's PNG bytes with two extra bytes appended. The stored upload must equal
        // these bytes exactly.
        val photo = localFile("photo.png", stubs.server.AppServer.PNG + byteArrayOf(7, 7))
        chat.findViewById<View>(R.id.ivMore).performClick()
        chat.findViewById<View>(R.id.itemAlbum).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult.intent
        // The gallery intent the chat started is answered with RESULT_OK and the file's content
        // Uri.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, Intent().setData(shared(photo)))
        idleUntil(8000) { posted("send") }
        // A null key means nothing was uploaded under im_image/. The log is then printed as the
        // assertion message.
        val key = server.files.keys.firstOrNull { it.startsWith("im_image/") }
        assertTrue(server.log.toString(), key != null)
        assertArrayEquals(photo.readBytes(), server.files[key])
        assertTrue(server.log.toString(), posted("send"))
    }

    @Test fun pressToTalkRefusesATooShortVoiceAndSendsAHeldOneWithItsLength() {
        login()
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO")
        val chat = chatWith()
        chat.findViewById<View>(R.id.ivVoice).performClick()
        val talk = chat.findViewById<View>(R.id.tvPressToTalk)
        idle(100)
        // The button's on-screen position. Both touch events are sent at this point so that the up
        // lands inside the button.
        val at = IntArray(2).also { talk.getLocationOnScreen(it) }
        // hold sends a down, idles ms, then sends an up whose event time is ms, and finally idles
        // 200 ms so the chat can handle the release.
        fun hold(ms: Long) {
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0].toFloat(), at[1].toFloat(), 0))
            idle(ms)
            talk.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, at[0].toFloat(), at[1].toFloat(), 0))
            idle(200)
        }
        // A 300 ms hold is refused with the 语音时间太短啦 toast, and no voice message is stored under
        // friend10002.
        hold(300)
        assertEquals("语音时间太短啦", ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastMessage)?.text?.toString())
        assertTrue(DbDao.getOrCreate(app).getMsgsByKey("friend10002")!!.none { it.content_type == "voice" })
        // A 3200 ms hold stores exactly one voice message whose remark holds its length in
        // seconds, "3".
        hold(3200)
        val voice = DbDao.getOrCreate(app).getMsgsByKey("friend10002")!!.single { it.content_type == "voice" }
        assertEquals("3", voice.remark)
    }

    /** Opens the input's more panel, taps [item] and returns what it started for a result. */
    private fun fromMorePanel(chat: Activity, item: Int): ShadowActivity.IntentForResult {
        chat.findViewById<View>(R.id.ivMore).performClick()
        chat.findViewById<View>(item).performClick()
        // Null when nothing was started for a result (see the camera test), so .intent on the
        // result would throw.
        return shadowOf(chat).nextStartedActivityForResult
    }

    /** The stored bytes of the one upload under [folder] (im_image/, im_video/, im_file/). */
    private fun uploaded(folder: String): ByteArray? = server.files.entries.firstOrNull { it.key.startsWith(folder) }?.value

    @Test fun aVideoPickedInTheAlbumIsUploadedAndSent() {
        login()
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        val chat = chatWith()
        val video = localFile("goal.mp4", byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112))
        val album = fromMorePanel(chat, R.id.itemAlbum)
        // The album item starts AlbumActivity. Its result carries an ArrayList of PhotoData under
        // the data extra, pointing at the local file by path and length.
        assertEquals(AlbumActivity::class.java.name, album.intent.component?.className)
        val picked = arrayListOf(PhotoData("goal.mp4", null, video.absolutePath, 0, 0, 0, video.length(), 3000, "video/mp4"))
        shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, Intent().putExtra("data", picked))
        idleUntil(8000) { posted("send") }
        assertArrayEquals(server.log.toString(), video.readBytes(), uploaded("im_video/"))
        assertTrue(posted("send"))
    }

    @Test fun aShotFromTheCameraIsUploadedAndSent() {
        login()
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        val chat = chatWith()
        val shot = localFile("shot.png", stubs.server.AppServer.PNG)
        VoiceCallActivity.instance = Robolectric.buildActivity(VoiceCallActivity::class.java).get()   // in a voice call: refused
        chat.findViewById<View>(R.id.ivMore).performClick()
        chat.findViewById<View>(R.id.itemCamera).performClick()
        // While VoiceCallActivity.instance is set, the camera item starts nothing and shows the
        // 正在语音通话 toast. The instance is cleared before the real attempt.
        assertEquals(null, shadowOf(chat).nextStartedActivityForResult)
        assertEquals("正在语音通话", ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastMessage)?.text?.toString())
        VoiceCallActivity.instance = null
        val camera = fromMorePanel(chat, R.id.itemCamera)
        assertEquals(RecordMediaActivity::class.java.name, camera.intent.component?.className)
        // The camera result carries the shot's path and type 1 as extras. The uploaded image bytes
        // must match the file.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("path", shot.absolutePath).putExtra("type", 1))
        idleUntil(8000) { posted("send") }
        assertArrayEquals(server.log.toString(), shot.readBytes(), uploaded("im_image/"))
    }

    @Test fun aPickedFileIsSentAndOneOverTheLimitIsRefused() {
        login()
        val chat = chatWith()
        val doc = localFile("plan.txt", "周六 20:00 老地方".toByteArray())
        val limit = AppConfig.maxFileSize
        // The 4-byte limit is smaller than the document, so the pick is refused with 文件过大. The
        // finally block restores the shared AppConfig value so later picks and other tests see the
        // real limit.
        AppConfig.maxFileSize = 4
        try {
            shadowOf(chat).receiveResult(fromMorePanel(chat, R.id.itemFile).intent, Activity.RESULT_OK, Intent().setData(shared(doc)))
            assertEquals("文件过大", toastText())
        } finally {
            AppConfig.maxFileSize = limit
        }
        // With the limit restored, the same document is picked again and this time uploads under
        // im_file/.
        shadowOf(chat).receiveResult(fromMorePanel(chat, R.id.itemFile).intent, Activity.RESULT_OK, Intent().setData(shared(doc)))
        idleUntil(8000) { posted("send") }
        assertArrayEquals(server.log.toString(), doc.readBytes(), uploaded("im_file/"))
    }

    @Test fun aSavedFavouriteIsSentToTheChat() {
        login()
        val chat = chatWith()
        val saved = fromMorePanel(chat, R.id.itemCollection)
        assertEquals(CollectionActivity::class.java.name, saved.intent.component?.className)
        // The favourites screen is started with the peer's uid as its id extra.
        assertEquals("10002", saved.intent.getStringExtra("id"))
        val kept = CollectionMsgBean().apply { content_type = "txt"; content = "今晚看曼联吗？" }
        // The returned CollectionMsgBean is a text. It is sent with a send POST and stored under
        // friend10002 with the same content.
        shadowOf(chat).receiveResult(saved.intent, Activity.RESULT_OK, Intent().putExtra("data", kept))
        idleUntil(4000) { posted("send") }
        assertTrue(server.log.toString(), posted("send"))
        assertTrue(DbDao.getOrCreate(app).getMsgsByKey("friend10002")!!.any { it.content == "今晚看曼联吗？" })
    }

    @Test fun aRecordedVoiceIsUploadedAndSentWithItsLength() {
        login()
        val chat = chatWith()
        val voice = localFile("rec.amr", byteArrayOf(35, 33, 65, 77, 82, 10, 1, 2, 3))
        chat.sendVoice(voice.absolutePath, 4)   // what the press-to-talk recorder hands over (the recorder is a device)
        idleUntil(8000) { posted("send") }
        val key = server.files.keys.firstOrNull { it.startsWith("im_voice/") }
        assertTrue(server.log.toString(), key != null)
        // The upload under im_voice/ must equal the recorded file byte for byte.
        assertArrayEquals(voice.readBytes(), server.files[key])
        assertTrue(server.log.toString(), posted("send"))
    }

    @Test fun aVoiceMessagePlaysOnTheSpeakerOrTheEarpieceAndIsMarkedPlayed() {
        login()
        val voice = localFile("in.amr", byteArrayOf(35, 33, 65, 77, 82, 10, 4, 5))
        // Robolectric's ShadowMediaPlayer plays only data sources registered through addMediaInfo.
        // This one is given a duration of 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.absolutePath), ShadowMediaPlayer.MediaInfo(3000, 0))
        val dao = DbDao.getOrCreate(app)
        // An incoming, unplayed voice message (isVoicePlay false) pointing at the local file,
        // stamped with the current time in seconds.
        dao.insertMsg("friend10002", MsgBean().apply {
            mid = "7901"; key = "friend10002"; from = "10002"; to = "10001"; type = "friend"; content_type = "voice"
            content = voice.absolutePath; localAudioPath = voice.absolutePath; remark = "3"; sendId = mid; isVoicePlay = false
            timestamp = (System.currentTimeMillis() / 1000).toInt()
        })
        val chat = chatWith()
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        idleUntil(3000) { texts(list).isNotEmpty() }
        fun tapBubble() { list.getChildAt(0).findViewById<View>(R.id.audioBubble).performClick(); idle(200) }
        @Suppress("UNCHECKED_CAST")
        val player = (P2PActivity::class.java.getDeclaredField("audioPlayer\$delegate").apply { isAccessible = true }.get(chat) as Lazy<AudioPlayer>).value
        val audio = app.getSystemService(AudioManager::class.java)
        tapBubble()
        assertTrue(player.isPlaying)
        // With no preference set, playback goes to the speaker, and the message is marked played
        // in the store.
        assertTrue(audio.isSpeakerphoneOn)
        idleUntil(3000) { dao.getMsgByMid("7901")?.isVoicePlay == true }
        assertTrue(dao.getMsgByMid("7901")!!.isVoicePlay)
        tapBubble()   // the playing message again: stops
        assertFalse(player.isPlaying)
        // Setting the modelEar preference for the caller's uid 10001 switches the next playback to
        // the earpiece, shown by MODE_IN_COMMUNICATION.
        PrefsUtil.putBoolean(app, "modelEar10001", true)
        tapBubble()
        assertTrue(player.isPlaying)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
    }

    /** Sends a text to 娜娜 and picks 转发 from the message's long-press menu. */
    private fun forwardScreen(): ForwardActivity {
        val chat = chatWith()
        chat.type(R.id.etContent, "转给你")
        chat.findViewById<View>(R.id.tvSend).performClick()
        idleUntil(4000) { posted("send") }
        bubbleMenuPick(chat.findViewById(R.id.rvMessage), "转给你", "转发")
        // ForwardActivity is only recorded as started, so the test builds and sets it up from that
        // intent, then idles so its list can load.
        return Robolectric.buildActivity(ForwardActivity::class.java, started(ForwardActivity::class.java)).setup().get().also { idle(500) }
    }

    /** Taps the row showing [name], then 发送 in the ShareDialog. */
    private fun pickAndSend(list: RecyclerView, name: String) {
        idleUntil(4000) { texts(list).any { it.contains(name) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).any { it.contains(name) } }.performClick()
        idle(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvShareSend).performClick()
    }

    @Test fun aMessageIsForwardedToARecentChat() {
        login()
        val fwd = forwardScreen()
        pickAndSend(fwd.findViewById(R.id.recyclerView), "娜娜")
        idleUntil(4000) { fwd.isFinishing }
        // Forwarding posts message/forward and closes the picker.
        assertTrue(server.log.toString(), posted("message/forward"))
        assertTrue(fwd.isFinishing)
    }

    @Test fun aMessageIsForwardedToAFriendThenToAGroup() {
        login()
        val fwd = forwardScreen()
        fwd.findViewById<View>(R.id.layoutNewChat).performClick()
        val friends = Robolectric.buildActivity(ForwardNewChatActivity::class.java, started(ForwardNewChatActivity::class.java)).setup().get()
        pickAndSend(friends.findViewById(R.id.recyclerView), "娜娜")
        idleUntil(4000) { friends.isFinishing }
        // The new-chat picker loads friends with GET /v3/get_friend_lists before the forward is
        // posted.
        assertTrue(server.log.toString(), server.log.any { it.startsWith("GET /v3/get_friend_lists") } && posted("message/forward"))
        assertTrue(friends.isFinishing)

        // The log is cleared so that the next posted check sees only the group forward.
        server.log.clear()
        friends.findViewById<View>(R.id.rlGroup).performClick()
        val groups = Robolectric.buildActivity(ForwardGroupActivity::class.java, started(ForwardGroupActivity::class.java)).setup().get()
        pickAndSend(groups.findViewById(R.id.rv_groups), "英超球迷群")
        idleUntil(4000) { groups.isFinishing }
        assertTrue(server.log.toString(), posted("message/forward"))
        assertTrue(groups.isFinishing)
    }

    @Test fun aVisitToTheGroupPickerLeavesNoFriendChecked() {
        login()
        forwardScreen().findViewById<View>(R.id.layoutNewChat).performClick()
        val friends = Robolectric.buildActivity(ForwardNewChatActivity::class.java, started(ForwardNewChatActivity::class.java)).setup().get()
        val list = friends.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil(4000) { texts(list).contains("娜娜") }
        fun nana() = (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).contains("娜娜") }
        // tvRight, a pick of 10002, a visit to the group picker and tvRight again must leave 10002
        // unchecked. One fresh pick then checks it, and tvRight reads 发送(1), counting only that
        // pick.
        friends.findViewById<View>(R.id.tvRight).performClick()
        nana().performClick()
        friends.findViewById<View>(R.id.rlGroup).performClick()
        friends.findViewById<View>(R.id.tvRight).performClick()
        idle(300)
        assertFalse(nana().findViewById<View>(R.id.ivCheck).isSelected)
        nana().performClick()
        assertTrue(nana().findViewById<View>(R.id.ivCheck).isSelected)
        assertEquals("发送(1)", friends.findViewById<TextView>(R.id.tvRight).text.toString())
    }

    @Test fun aChatPictureOpensFullScreen() {
        login()
        // The picture's path is a URL on the stub server. A single path gives the pager exactly
        // one page.
        val pic = open(ShowPicActivity::class.java) { putExtra("path", "${server.host}/files/im_image/a.png") }
        val pager = pic.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        assertEquals(1, pager.adapter!!.count)
    }

    @Test fun aReceivedFileIsDownloadedOnceAndOpened() {
        login()
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        val bytes = "赛程表 2026".toByteArray()
        // The file is placed straight into the stub server's store. The message's remark JSON
        // gives its name, size in bytes and type.
        server.files["im_file/and_report.txt"] = bytes   // what the peer uploaded
        DbDao.getOrCreate(app).insertMsg("friend10002", MsgBean().apply {
            mid = "7961"; key = "friend10002"; from = "10002"; to = "10001"; type = "friend"; content_type = "file"; sendId = mid
            content = "${server.host}/files/im_file/and_report.txt"; remark = """{"fileName":"and_report.txt","fileSize":${bytes.size},"fileType":"txt"}"""
            timestamp = (System.currentTimeMillis() / 1000).toInt()
        })
        val chat = chatWith()
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        idleUntil(3000) { texts(list).contains("and_report.txt") }
        // The tap goes to the first child of the row's bubble_container, the view that opens or
        // downloads the file.
        fun tapFile() = (0 until list.childCount).map { list.getChildAt(it) }.first { v -> texts(v).contains("and_report.txt") }
            .findViewById<ViewGroup>(R.id.bubble_container).getChildAt(0).performClick()
        tapFile()
        val saved = File(app.getExternalFilesDir("downFile"), "and_report.txt")
        // The download lands in getExternalFilesDir("downFile") under the file's name. The test
        // waits until its length equals the served size.
        idleUntil(5000) { saved.length() == bytes.size.toLong() }
        assertArrayEquals(bytes, saved.readBytes())
        // The request count taken before the second tap must be unchanged after it, showing that
        // the file already on disk is opened without being fetched again.
        val gets = server.log.count { it.contains("and_report.txt") }
        tapFile()   // already there: opened, no second request
        val opened = started(FileBrowserActivity::class.java)!!
        assertEquals(saved.absolutePath, opened.getStringExtra("path"))
        assertEquals(gets, server.log.count { it.contains("and_report.txt") })
        // FileBrowserActivity, built from the started intent, shows the text file's content.
        val browser = Robolectric.buildActivity(FileBrowserActivity::class.java, opened).setup().get()
        assertEquals("赛程表 2026", browser.findViewById<TextView>(R.id.tvContent).text.toString())
    }
}
