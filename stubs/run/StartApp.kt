// The start runner: starts the app's server stand-in (stubs/server/AppServer.kt) on loopback, points the app's
// settings at it, starts the manifest's launcher activity under Robolectric the way a phone does, follows the
// activities it starts (launch modes and results as the system does), and does the user's part from a steps
// file (-Dsteps=path), one step a line (README "Start" lists them). The screen is phone-sized (360x760 dp).
// After the launch and after each step it prints the visible text of the screen (all windows, dialogs too).
// The transcript goes to stdout and to -Dout (default target/start-app.txt); -Dseed=<file> seeds the stand-in.
// It refers to no app class: `open` starts the class it is given.
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.OpenableColumns
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson2.JSON
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.LooperMode
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowViewGroup
import stubs.server.AppServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [StartApp.PointBeforeOnCreate::class, StartApp.ImeFrame::class], qualifiers = "w360dp-h760dp-xhdpi")
class StartApp {
    /**
     * The Application's own onCreate (which App.onCreate calls first, through super.onCreate()) runs [beforeOnCreate]:
     * the settings are written before App reads them, as on a phone where they are already on disk.
     */
    @Implements(Application::class)
    class PointBeforeOnCreate : ShadowApplication() {
        @field:RealObject lateinit var app: Application
        @Implementation protected fun onCreate() { beforeOnCreate?.invoke(app) }
        companion object { var beforeOnCreate: ((Application) -> Unit)? = null }
    }

    /** A window's visible frame, as on a phone: below the status bar and, while the soft keyboard shows, above it (the IME's insets). */
    @Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
    class ImeFrame : ShadowViewGroup() {
        @Implementation override fun getWindowVisibleDisplayFrame(rect: Rect) { super.getWindowVisibleDisplayFrame(rect)
            rect.top += Resources.getSystem().run { getDimensionPixelSize(getIdentifier("status_bar_height", "dimen", "android")) }; rect.bottom -= height }
        companion object { var height = 0 }
    }

    /** The sending app's side of a file share: content://start.share/<path> gives that file, its name, size and type. */
    class SharedFiles : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = type
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { File(uri.path!!).let { addRow(arrayOf(it.name, it.length())) } }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        companion object { var type: String? = null }
    }

    /** The phone's microphone: a recording the app stops holds the file of the last `answer` step, written to the output the app set. */
    @Implements(android.media.MediaRecorder::class)
    class Microphone : org.robolectric.shadows.ShadowMediaRecorder() {
        @Implementation override fun stop() { super.stop(); hears?.let { f -> outputPath?.let { f.copyTo(File(it), true) } } }
        companion object { var hears: File? = null }
    }

    /** The phone's render thread runs a circular reveal and ends it; here it is an animator over the same time, whose end its listeners hear. */
    @Implements(android.view.ViewAnimationUtils::class)
    class Reveal { companion object { @JvmStatic @Implementation fun createCircularReveal(v: View, x: Int, y: Int, r0: Float, r1: Float): android.animation.Animator = android.animation.ValueAnimator.ofFloat(r0, r1) } }

    /** MediaStore.Images.Media.getBitmap as on a phone: the picture the Uri opens, decoded (Robolectric's hands a 100x100 stand-in). */
    @Implements(android.provider.MediaStore.Images.Media::class)
    class Picture { companion object { @JvmStatic @Implementation fun getBitmap(cr: android.content.ContentResolver, uri: Uri): Bitmap? = cr.openInputStream(uri)!!.use { android.graphics.BitmapFactory.decodeStream(it) } } }

    /**
     * The phone's media store (content://media/<volume>/images|video/media[/<id>]): the pictures and videos of its Pictures folder
     * and the file `answer` gives, each row read from its file (a picture's size in pixels from its header), newest first; a row's Uri opens its file.
     */
    class Media : ContentProvider() {
        override fun onCreate() = true
        private fun type(f: File) = java.net.URLConnection.guessContentTypeFromName(f.name).orEmpty()
        private fun id(f: File) = f.absolutePath.hashCode().toLong() and 0xffffffffL
        private fun files(uri: Uri) = (android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).walk().toList() + listOfNotNull(gives))
            .filter { it.isFile && uri.pathSegments.getOrNull(2) == "media" && type(it).startsWith(uri.pathSegments[1].removeSuffix("s") + "/") &&
                (uri.pathSegments.size < 4 || "${id(it)}" == uri.lastPathSegment) }.distinct().sortedByDescending { it.lastModified() }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p ?: arrayOf("_id", "_data")).apply { files(uri).forEach { f ->
            val px = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true; android.graphics.BitmapFactory.decodeFile(f.path, this) }
            addRow(columnNames.map { when (it) { "_id" -> id(f); "_data" -> f.absolutePath; "_display_name" -> f.name; "date_modified", "date_added" -> f.lastModified() / 1000
                "_size" -> f.length(); "mime_type" -> type(f); "width" -> px.outWidth.takeIf { it > 0 }; "height" -> px.outHeight.takeIf { it > 0 }; else -> null } }) } }
        override fun getType(uri: Uri) = files(uri).firstOrNull()?.let { type(it) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(files(uri).first(), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        companion object { var gives: File? = null }
    }

    private val out = StringBuilder()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private lateinit var app: Application
    /** What each activity started for a result was started with, to hand its result to the screen below. */
    private val asked = HashMap<Activity, ShadowActivity.IntentForResult>()
    private lateinit var server: AppServer
    private var lastToast: Any? = null
    private var answered: Any? = null
    private var away = false
    /** The file the phone's pickers, camera and microphone give the app (`answer`). */
    private var given: File? = null
    /** The network as it was before `network off`. */
    private var offline: Pair<android.net.NetworkInfo?, android.net.Network?>? = null

    private fun say(s: String) { println(s); out.append(s).append('\n') }

    @Test @Config(shadows = [Microphone::class, Reveal::class, Picture::class]) fun start() {
        server = AppServer(File(System.getProperty("seed")?.takeIf { it.isNotBlank() } ?: "stubs/server/seed.json")).start()
        try {
            PointBeforeOnCreate.beforeOnCreate = { server.pointApp(it) }
            app = RuntimeEnvironment.getApplication()
            phone()
            say("server: ${server.apiBase} (app settings pointed at it)")
            keyboard()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            if (launch == null) { say("no launcher activity in the manifest of ${app.packageName}"); return }
            launch(launch, null)
            settle()
            screen("start")
            val steps = System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() } ?: emptyList()
            for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
                try { step(line); settle(); frame() } catch (e: Throwable) { say("step failed: $line: $e") }
                settle()
                screen(line)
            }
            say("server saw ${server.log.size} requests: " + server.log.joinToString(", ") { it.substringBefore('?') })
        } finally {
            File(System.getProperty("out")?.takeIf { it.isNotBlank() } ?: "target/start-app.txt").apply { parentFile?.mkdirs() }.writeText(out.toString())
            stack.reversed().forEach { runCatching { it.pause().stop().destroy() } }
            server.close()
        }
    }

    private fun step(line: String) {
        val cmd = line.substringBefore(' ')
        val arg = line.substringAfter(' ', "").trim()
        val args = arg.split(' ').filter { it.isNotEmpty() }
        when (cmd) {
            "tap" -> finger(byId(arg) ?: error("no view with id $arg"), 0)
            "tap-text" -> finger(byText(arg) { true }, 0)
            "long-tap" -> finger(byId(arg) ?: error("no view with id $arg"), ViewConfiguration.getLongPressTimeout() + 100L)
            "long-tap-text" -> finger(byText(arg) { true }, ViewConfiguration.getLongPressTimeout() + 100L)
            "hold" -> finger(byId(args[0]) ?: error("no view with id ${args[0]}"), args[1].toLong())
            "pick" -> wheel(byId(args[0]) as? NumberPicker ?: error("no wheel picker with id ${args[0]}"), arg.substringAfter(' ').trim())
            "keyboard" -> app.getSystemService(InputMethodManager::class.java).let { if (arg == "show") it.showSoftInput(roots().last().findFocus() ?: error("no field has the focus"), 0)
                else it.hideSoftInputFromWindow(roots().last().windowToken, 0) }
            "pull" -> { val v = byId(arg)?.takeIf { it.height > 1 } ?: error("no view with id $arg on screen") // from near its top, 250 dp down
                val t = SystemClock.uptimeMillis(); val y = v.height / 10f; val d = 250 * v.resources.displayMetrics.density
                // The spinner's animation ends as it is drawn (View.onAnimationEnd, which fires the refresh), as on a screen.
                ShadowView.setUseRealViewAnimations(true)
                try { touch(v, t, t, MotionEvent.ACTION_DOWN, v.width / 2f, y)
                    for (i in 1..10) touch(v, t, t + i * 20, MotionEvent.ACTION_MOVE, v.width / 2f, y + d * i / 10)
                    touch(v, t, t + 300, MotionEvent.ACTION_UP, v.width / 2f, y + d); frames(1000) } finally { ShadowView.setUseRealViewAnimations(false) } }
            "drag" -> reorder(byId(args[0]) as? RecyclerView ?: error("no list with id ${args[0]}"), args[1].toInt(), args[2].toInt())
            "type" -> {
                val v = byId(arg.substringBefore(' ')) as? TextView ?: error("no text view with id ${arg.substringBefore(' ')}")
                v.requestFocus(); v.text = ""; (v as? EditText)?.append(arg.substringAfter(' ', "")) ?: v.setText(arg.substringAfter(' ', ""))
            }
            "ime" -> { // the keyboard's action key, as the field's own EditorInfo offers it (or enter, where it offers none)
                val v = byId(arg) as? TextView ?: error("no text view with id $arg")
                v.requestFocus()
                val info = EditorInfo(); val ic = v.onCreateInputConnection(info) ?: error("$arg takes no input")
                val action = info.imeOptions and EditorInfo.IME_MASK_ACTION
                if (action <= EditorInfo.IME_ACTION_NONE || info.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) { say("  (keyboard: enter)"); key(KeyEvent.KEYCODE_ENTER, v) }
                else { say("  (keyboard: " + listOf("", "", "go", "search", "send", "next", "done", "previous").getOrElse(action) { "action $action" } + ")"); ic.performEditorAction(action) }
            }
            "tap-item" -> { val list = byId(args[0]) ?: error("no view with id ${args[0]}"); val n = args[1].toInt()
                when (list) {
                    is RecyclerView -> { list.scrollToPosition(n); pass(100)
                        (list.findViewHolderForAdapterPosition(n) ?: error("no row $n")).itemView.performClick() }
                    is AdapterView<*> -> { list.setSelection(n); pass(100)
                        list.performItemClick(list.getChildAt(n - list.firstVisiblePosition), n, list.adapter.getItemId(n)) }
                    is ViewGroup -> (list.getChildAt(n) ?: error("no row $n")).performClick()
                    else -> error("${args[0]} is no list")
                }
            }
            "scroll" -> { val v = byId(args[0])?.takeIf { it.height > 1 } ?: error("no view with id ${args[0]} on screen")
                var left = (args[1].toInt() * v.resources.displayMetrics.density).toInt()
                while (left != 0) { val d = left.coerceIn(-v.height / 2, v.height / 2); drag(v, 0, d); left -= d } }
            "swipe" -> { val v = byId(args[0]) ?: error("no view with id ${args[0]}")
                drag(v, (v.width * 0.7f).toInt() * if (args[1] == "left") 1 else -1, 0) }
            "grant" -> { val a = top() ?: error("no activity")
                val want = args.map { if ('.' in it) it else "android.permission." + (if (it == "overlay") "SYSTEM_ALERT_WINDOW" else it.uppercase()) }
                if ("android.permission.SYSTEM_ALERT_WINDOW" in want) { org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true); say("  (drawing over other apps allowed in the settings)"); return }
                val req = shadowOf(a).lastRequestedPermission?.takeIf { it !== answered }
                // With no request pending, the user allows it in the system settings.
                if (req == null) { shadowOf(app).grantPermissions(*want.toTypedArray()); say("  (no request pending: allowed in the settings)"); return }
                val yes = req.requestedPermissions.filter { want.isEmpty() || it in want }
                shadowOf(app).grantPermissions(*yes.toTypedArray()); answered = req
                a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                    req.requestedPermissions.map { if (it in yes) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
            }
            "key" -> if (arg == "home") { stack.lastOrNull()?.userLeaving()?.pause()?.stop(); away = true }
                else key(KeyEvent.keyCodeFromString("KEYCODE_" + arg.uppercase()).takeIf { it != 0 } ?: error("no key $arg"), roots().last())
            "open" -> open(args)
            "open-action" -> { // action [type] [text|file]: another app hands the intent to the system
                val i = Intent(if ('.' in args[0]) args[0] else "android.intent.action." + args[0]).setPackage(app.packageName)
                if (args.size > 1) i.type = args[1]
                val what = args.drop(2).joinToString(" ")
                if (what.isNotEmpty()) if (File(what).isFile) { if (SharedFiles.type == null) Robolectric.setupContentProvider(SharedFiles::class.java, "start.share")
                    SharedFiles.type = i.type; i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://start.share" + File(what).absolutePath)) } else i.putExtra(Intent.EXTRA_TEXT, what)
                launch(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null)
            }
            "push" -> push(args[0], args.drop(1), arg.substringAfter(' ', ""))
            "answer" -> { given = arg.takeIf { it.isNotEmpty() }?.let { File(it).takeIf { it.isFile } ?: error("no file $arg") }
                Microphone.hears = given; com.cjt2325.cameralibrary.JCameraView.sees = given; Media.gives = given }
            "notify" -> com.mob.pushsdk.MobPush.notifyReceived(com.mob.pushsdk.MobPushNotifyMessage().apply { title = args[0]; content = args.getOrNull(1)
                extrasMap = HashMap(args.drop(2).associate { it.substringBefore('=') to it.substringAfter('=') }) })
            "tap-notification" -> tapNotification(arg)
            "network" -> network(arg == "on")
            "back" -> top()?.onBackPressed()
            "wait" -> pass(arg.toLong())
            "print" -> {}
            "png" -> png(File(arg))
            else -> error("unknown step")
        }
    }

    /** What the phone has before the app runs: its storage mounted, with the shared Download and Pictures folders, its media store, and a gallery that answers ACTION_PICK. */
    private fun phone() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        for (d in listOf(android.os.Environment.DIRECTORY_DOWNLOADS, android.os.Environment.DIRECTORY_PICTURES))
            listOf(android.os.Environment.getExternalStoragePublicDirectory(d), File(android.os.Environment.getExternalStorageDirectory(), d)).forEach { it.mkdirs() }
        Robolectric.setupContentProvider(Media::class.java, "media")
        val gallery = ComponentName("com.android.gallery3d", "com.android.gallery3d.app.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery, android.content.IntentFilter(Intent.ACTION_PICK).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content") })
    }

    private val pickers = setOf(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT, android.provider.MediaStore.ACTION_IMAGE_CAPTURE, android.provider.MediaStore.ACTION_VIDEO_CAPTURE)

    /**
     * The system's picker or camera, over the app, gives back the `answer` file: the camera writes it to the EXTRA_OUTPUT Uri
     * (or hands a thumbnail), a picker hands its content:// Uri. With no file the user backs out of it (cancelled).
     */
    private fun answer(intent: Intent, forResult: ShadowActivity.IntentForResult?) {
        val c = stack.lastOrNull() ?: return; val f = given
        say("(system ${if (intent.action!!.endsWith("CAPTURE")) "camera" else "picker"}: ${intent.action} ${intent.type ?: intent.data ?: ""}, answers ${f ?: "nothing: cancelled"})")
        var data: Intent? = null
        if (f != null) if (intent.action!!.endsWith("CAPTURE")) {
            @Suppress("DEPRECATION") val out = intent.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)
            if (out != null) app.contentResolver.openOutputStream(out)!!.use { o -> f.inputStream().use { it.copyTo(o) } }
            else data = Intent().putExtra("data", android.graphics.BitmapFactory.decodeFile(f.path))
        } else { if (SharedFiles.type == null) Robolectric.setupContentProvider(SharedFiles::class.java, "start.share")
            SharedFiles.type = java.net.URLConnection.guessContentTypeFromName(f.name) ?: "application/octet-stream"
            data = Intent().setData(Uri.parse("content://start.share" + f.absolutePath)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        runCatching { c.pause().stop() }
        runCatching { c.restart() }
        if (forResult != null) shadowOf(c.get()).receiveResult(forResult.intent, if (f != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        runCatching { c.resume() }
    }

    private fun notifications() = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).activeNotifications.sortedBy { it.postTime }

    /** A finger on the status bar's newest notification (or the newest showing [text]): its content intent is sent, and it goes if it auto-cancels. */
    private fun tapNotification(text: String) {
        val n = notifications().lastOrNull { text.isEmpty() || listOf(android.app.Notification.EXTRA_TITLE, android.app.Notification.EXTRA_TEXT)
            .any { k -> it.notification.extras.getCharSequence(k)?.contains(text) == true } } ?: error("no notification")
        if (n.notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) app.getSystemService(android.app.NotificationManager::class.java).cancel(n.tag, n.id)
        n.notification.contentIntent?.send()
    }

    /** The phone's network goes off or comes back: the connectivity state, the network callbacks the app registered, and the CONNECTIVITY_ACTION broadcast. */
    private fun network(on: Boolean) {
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        if (on == (offline == null)) return
        val net = if (on) offline!!.second else cm.activeNetwork
        if (on) { shadowOf(cm).setActiveNetworkInfo(offline!!.first); offline = null } else { offline = cm.activeNetworkInfo to cm.activeNetwork; shadowOf(cm).setActiveNetworkInfo(null) }
        shadowOf(cm).networkCallbacks.toList().forEach { if (net != null) if (on) it.onAvailable(net) else it.onLost(net) }
        app.sendBroadcast(Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on))
        say("  (network ${if (on) "on" else "off"})")
    }

    /** Lets [ms] pass, in real time for the network threads and on the main looper's clock. */
    private fun pass(ms: Long) {
        var left = ms
        while (left > 0) { val d = minOf(left, 100L); Thread.sleep(d); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d)); left -= d }
    }

    /** Lets [ms] pass as on a screen that draws its windows each frame. */
    private fun frames(ms: Long) = repeat((ms / 20).toInt()) { pass(20); frame() }

    /** The windows drawn once, as a screen draws a frame, at the frame's time: what moves as it is drawn (scrollers, a pager's page change, view animations) moves on. */
    private fun frame() {
        val c = Canvas(Bitmap.createBitmap(app.resources.displayMetrics.widthPixels, app.resources.displayMetrics.heightPixels, Bitmap.Config.ARGB_8888))
        val info = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }
        roots().forEach { r -> info.get(r)?.let { a -> a.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }.setLong(a, SystemClock.uptimeMillis()) }; r.draw(c) }
    }

    /** A key pressed and let go, seen by the window [to] is in (its activity's or dialog's onKeyDown/onKeyUp); back closes the keyboard first. */
    private fun key(code: Int, to: View) {
        if (code == KeyEvent.KEYCODE_BACK && ImeFrame.height > 0) { app.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(to.windowToken, 0); return }
        val t = SystemClock.uptimeMillis()
        to.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0)); to.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0))
    }

    /** A finger drawn [dx],[dy] pixels across [v] (a positive dy shows what is below, a positive dx what is right), then lifted still. */
    private fun drag(v: View, dx: Int, dy: Int) {
        val slop = ViewConfiguration.get(v.context).scaledTouchSlop
        val x0 = v.width / 2f + dx / 2f + (if (dx > 0) slop else if (dx < 0) -slop else 0) / 2f
        val y0 = v.height / 2f + dy / 2f + (if (dy > 0) slop else if (dy < 0) -slop else 0) / 2f
        val ex = x0 - dx - (if (dx > 0) slop else if (dx < 0) -slop else 0); val ey = y0 - dy - (if (dy > 0) slop else if (dy < 0) -slop else 0)
        val t = SystemClock.uptimeMillis()
        touch(v, t, t, MotionEvent.ACTION_DOWN, x0, y0)
        for (i in 1..10) touch(v, t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (ex - x0) * i / 10, y0 + (ey - y0) * i / 10)
        touch(v, t, t + 300, MotionEvent.ACTION_MOVE, ex, ey)
        touch(v, t, t + 300, MotionEvent.ACTION_UP, ex, ey)
        pass(500)
    }

    /** A finger at [x],[y] of [v], given to its window as the screen does (window coordinates, through the parents). */
    private fun touch(v: View, down: Long, at: Long, action: Int, x: Float, y: Float) {
        val w = IntArray(2); v.getLocationInWindow(w)
        MotionEvent.obtain(down, at, action, w[0] + x, w[1] + y, 0).let { v.rootView.dispatchTouchEvent(it); it.recycle() }
    }

    /** The keyboard shows when the app or a tap on a field asks the input method for it: 280 dp of the screen's bottom, and the windows lay out again. */
    private fun keyboard() = shadowOf(app.getSystemService(InputMethodManager::class.java)).setSoftInputVisibilityHandler { shown ->
        ImeFrame.height = if (shown) (280 * app.resources.displayMetrics.density).toInt() else 0
        say("  (keyboard ${if (shown) "shown" else "hidden"})"); roots().forEach { it.requestLayout() } }

    /**
     * A finger on the centre of [v] for [ms]: the top window there takes it (a dialog or other touch-modal window takes
     * every touch, in or outside it), and in that window what is drawn on top there (a guide mask over the screen).
     */
    private fun finger(v: View, ms: Long) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }; val on = placed(v.rootView)
        if (!Rect().let { v.getGlobalVisibleRect(it) && it.contains(at[0] + v.width / 2, at[1] + v.height / 2) }) error("it is off screen (scroll it into view)")
        val x = on[0] + at[0] + v.width / 2f; val y = on[1] + at[1] + v.height / 2f
        val to = roots().reversed().firstOrNull { r -> val p = placed(r); r == v.rootView || Rect(p[0], p[1], p[0] + r.width, p[1] + r.height).contains(x.toInt(), y.toInt()) ||
            (r.layoutParams as? WindowManager.LayoutParams)?.let { it.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL == 0 } == true } ?: v.rootView
        val p = placed(to); val t = SystemClock.uptimeMillis()
        fun send(action: Int) = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x - p[0], y - p[1], 0).let { to.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN); if (ms > 0) pass(ms); send(MotionEvent.ACTION_UP)
    }

    /** Where a window is on the screen: where it lies, or for one Robolectric left at 0,0 (a dialog) where its gravity puts it, as the window manager does. */
    private fun placed(r: View): IntArray {
        val at = IntArray(2); r.getLocationOnScreen(at); val base = roots().first()
        if (r == base || at[0] != 0 || at[1] != 0) return at
        val g = (r.layoutParams as? WindowManager.LayoutParams)?.gravity?.takeIf { it != 0 } ?: Gravity.CENTER
        return intArrayOf(when (g and Gravity.HORIZONTAL_GRAVITY_MASK) { Gravity.LEFT -> 0; Gravity.RIGHT -> base.width - r.width; else -> (base.width - r.width) / 2 },
            when (g and Gravity.VERTICAL_GRAVITY_MASK) { Gravity.TOP -> 0; Gravity.BOTTOM -> base.height - r.height; else -> (base.height - r.height) / 2 })
    }

    /** Turns the wheel to [text] as a finger does: taps on the row below the middle (or above, the shorter way) bring it up one at a time. */
    private fun wheel(p: NumberPicker, text: String) {
        val values = p.displayedValues ?: (p.minValue..p.maxValue).map { "$it" }.toTypedArray(); val n = values.size
        val want = values.indexOfFirst { it == text }.takeIf { it >= 0 } ?: values.indexOfFirst { text in it }.takeIf { it >= 0 } ?: error("no \"$text\" on the wheel")
        repeat(n) {
            val now = p.value - p.minValue
            if (now == want) { say("  (wheel at ${values[now]})") // then its dialog's OK
                p.rootView.findViewById<View>(app.resources.getIdentifier("btnOk", "id", app.packageName))?.takeIf { it.isShown }?.let { finger(it, 0) }; return }
            val below = if (p.wrapSelectorWheel) (want - now + n) % n <= n / 2 else want > now
            val t = SystemClock.uptimeMillis(); val y = p.height * if (below) 5 / 6f else 1 / 6f
            touch(p, t, t, MotionEvent.ACTION_DOWN, p.width / 2f, y); touch(p, t, t + 50, MotionEvent.ACTION_UP, p.width / 2f, y); frames(500)
        }
        error("the wheel stays at ${values[p.value - p.minValue]}")
    }

    /** Long-presses row [from] of [list] (adapter positions), drags it over row [to] a quarter row at a time and lets go, as ItemTouchHelper's drag takes it. */
    private fun reorder(list: RecyclerView, from: Int, to: Int) {
        list.scrollToPosition(from); pass(100)
        val row = list.findViewHolderForAdapterPosition(from)?.itemView ?: error("no row $from on screen")
        val x = row.left + row.width / 2f; val y0 = row.top + row.height / 2f
        val end = (list.findViewHolderForAdapterPosition(to)?.itemView ?: error("no row $to on screen")).let { it.top + it.height / 2f } + row.height / 4f * Integer.signum(to - from)
        // Frames come at their time, 16 ms apart, as on a screen: held near the list's edge the drag's auto-scroll posts itself each frame,
        // and Robolectric's frames, which come at once, would keep the time from passing.
        val delay = ShadowChoreographer.getFrameDelay(); ShadowChoreographer.setPaused(true); ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        try { val t = SystemClock.uptimeMillis()
            touch(list, t, t, MotionEvent.ACTION_DOWN, x, y0); pass(ViewConfiguration.getLongPressTimeout() + 200L)
            var y = y0
            while (y != end) { y = if (end > y) minOf(end, y + row.height / 4f) else maxOf(end, y - row.height / 4f)
                touch(list, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y); pass(50) }
            pass(300); touch(list, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y); pass(500)
        } finally { ShadowChoreographer.setPaused(false); ShadowChoreographer.setFrameDelay(delay) }
    }

    /**
     * `open` alone: the launcher icon (the app's task comes to the front, or the launcher activity starts);
     * `open <class> [key=value ...]`: that activity, by its manifest name or the end of it (values int:, long:, bool: typed).
     */
    private fun open(args: List<String>) {
        if (args.isEmpty()) {
            if (stack.isEmpty()) launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null)
            else if (away) stack.last().restart().resume()
            away = false; return
        }
        val names = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities.orEmpty().map { it.name }
        val cls = names.firstOrNull { it == args[0] } ?: names.firstOrNull { it.endsWith("." + args[0]) } ?: error("no activity ${args[0]} in the manifest")
        val i = Intent().setClassName(app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        for (kv in args.drop(1)) { val k = kv.substringBefore('='); val v = kv.substringAfter('=', "")
            when (v.substringBefore(':')) {
                "int" -> i.putExtra(k, v.substringAfter(':').toInt()); "long" -> i.putExtra(k, v.substringAfter(':').toLong())
                "bool" -> i.putExtra(k, v.substringAfter(':').toBoolean()); else -> i.putExtra(k, v)
            }
        }
        launch(i, null)
    }

    /** The stand-in sends what the server would, with its own calls; a socket frame waits up to 5 s for a listening socket. */
    private fun push(what: String, a: List<String>, rest: String) {
        fun tail(n: Int) = rest.trim().split(Regex("\\s+"), n + 1).getOrElse(n) { "" }
        fun sent(send: () -> Int) { var n = send(); var t = 0
            while (n == 0 && t < 50) { pass(100); t++; n = send() }
            say("  (pushed to $n socket${if (n == 1) "" else "s"})") }
        when (what) {
            "message" -> server.deliver(a[0], a[1], tail(2))
            "group-message" -> server.deliver(a[0], a[1], tail(2), "2")
            "friend-request" -> server.applyFriend(a[0], a[1], tail(2))
            // The caller's app is in the channel it names for the call (gqj_friend_<callee>_<caller>) as it rings.
            "call" -> { server.ring(a[0], a[1]); io.agora.rtc.RtcEngine.inChannel("gqj_friend_${a[1]}_${a[0]}", a[0].toInt()) }
            "answer" -> { sent { server.answer(a[0], a[1]) }; io.agora.rtc.RtcEngine.remoteJoined(a[0].toInt()) }
            "pc-login" -> server.pcLogin(a[0], a[1])
            "im" -> sent { server.pushIm(a[0], a[1], tail(2)) }
            "room" -> sent { server.pushRoom(a[0], a[1], tail(2)) }
            "match" -> sent { server.pushMatch(a[1], JSON.parse(tail(2)), a[0]) }
            else -> error("unknown push $what")
        }
    }

    /** Starts the activity [intent] names, as the system does: an instance its launch mode or flags keep gets onNewIntent. */
    private fun launch(intent: Intent, forResult: ShadowActivity.IntentForResult?) {
        val cls = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") { say("(asks for " + intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")?.joinToString() + ": grant or go on)"); return }
        if (intent.action in pickers) { answer(intent, forResult); return }
        if (cls == null) { say("(started outside the app: $intent)"); return }
        val mode = runCatching { app.packageManager.getActivityInfo(ComponentName(app.packageName, cls), 0).launchMode }.getOrDefault(ActivityInfo.LAUNCH_MULTIPLE)
        val at = stack.indexOfLast { it.get().javaClass.name == cls && !it.get().isFinishing }
        val keep = at >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 ||
            at == stack.lastIndex && (mode == ActivityInfo.LAUNCH_SINGLE_TOP || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0))
        val wasAway = away; away = false
        if (keep) { // those above it close; it comes back (unless it was showing) with the new intent
            val showing = at == stack.lastIndex && !wasAway
            val above = stack.subList(at + 1, stack.size).toList().also { stack.subList(at + 1, stack.size).clear() }
            if (!wasAway) above.lastOrNull()?.let { runCatching { it.pause() } }
            if (!showing) runCatching { stack[at].restart() }
            stack[at].newIntent(intent)
            if (!showing) runCatching { stack[at].resume() }
            above.reversed().forEach { runCatching { it.stop().destroy() } }
            return
        }
        val below = stack.lastOrNull()
        if (!wasAway) below?.let { runCatching { it.pause() } }
        @Suppress("UNCHECKED_CAST")
        val c = runCatching { Robolectric.buildActivity(Class.forName(cls) as Class<Activity>, intent).setup() }
            .onFailure { say("(could not start $cls: $it)") }.getOrNull()
        if (c == null) { if (!wasAway) below?.let { runCatching { it.resume() } }; return }
        if (!wasAway) below?.let { runCatching { it.stop() } }
        if (forResult != null && forResult.requestCode >= 0) asked[c.get()] = forResult
        stack += c
    }

    /** Runs what is due on the main looper, builds each activity the app started and drops finished ones. */
    private fun settle() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            var changed = false
            while (true) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                // The same start, with its request code (kept in step with the list above).
                val forResult = top()?.let { shadowOf(it).nextStartedActivityForResult }
                launch(intent, forResult); changed = true
            }
            while (stack.isNotEmpty() && (stack.last().get().isFinishing || stack.last().get().isDestroyed)) {
                val done = stack.removeAt(stack.size - 1)
                // As on a phone: the closing screen pauses, the one below comes back (with the result it asked for), then the closing one stops.
                runCatching { if (!done.get().isDestroyed) done.pause() }
                stack.lastOrNull()?.let { below -> runCatching { below.restart() }
                    asked.remove(done.get())?.let { r -> runCatching { shadowOf(below.get()).receiveResult(r.intent, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent) }
                        .onFailure { say("(result not handed on: $it)") } }
                    runCatching { below.resume() } }
                runCatching { if (!done.get().isDestroyed) done.stop().destroy() }
                changed = true
            }
            if (!changed) return
        }
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    /** The visible windows, bottom first: the activity's and those above it (dialogs, popups). */
    private fun roots(): List<View> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val inst = wmg.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val all = (wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(inst) as List<View>).toList()
        val decor = top()?.window?.decorView
        // The activity's own window lies below its dialogs, even one shown from onCreate (added before the activity's).
        return all.filter { it.isShown && (it == decor || activityOf(it).let { a -> a == null || a == top() }) }.sortedBy { it != decor }
            .ifEmpty { listOfNotNull(decor) }
    }

    /** The activity a window belongs to (a dialog's or popup's through its context), or null. */
    private fun activityOf(root: View): Activity? {
        var c: Context? = runCatching { (root.javaClass.getDeclaredField("mWindow").apply { isAccessible = true }.get(root) as Window).context }
            .getOrNull() ?: root.context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        return c as? Activity
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The first of the views that [ok] takes, the top window first, and within a window the one drawn last (of a list's rows the first); one on screen before one scrolled away. */
    private fun pick(ok: (View) -> Boolean): View? {
        val shown = roots().reversed().flatMap { r -> views(r).reversed().filter { it.isShown && ok(it) } }
        val v = shown.firstOrNull { it.getGlobalVisibleRect(Rect()) } ?: shown.firstOrNull()
        // Among the rows of one list, the first on screen (the highest, then the leftmost).
        fun rowsOf(w: View) = generateSequence(w.parent as? View) { it.parent as? View }.firstOrNull { it is RecyclerView || it is AdapterView<*> }
        val list = v?.let { rowsOf(it) } ?: return v
        return shown.filter { rowsOf(it) == list }.mapNotNull { w -> Rect().takeIf { w.getGlobalVisibleRect(it) }?.let { w to it } }
            .minWithOrNull(compareBy({ it.second.top }, { it.second.left }))?.first ?: v
    }

    private fun byId(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 }
            ?: app.resources.getIdentifier(name, "id", "android").takeIf { it != 0 } ?: return null
        return pick { it.id == id }
    }

    /** The view showing [text] (exactly, else containing it), or its nearest ancestor that [takes] the touch. */
    private fun byText(text: String, takes: (View) -> Boolean): View {
        val tv = pick { it is TextView && it.text.toString().trim() == text } ?: pick { it is TextView && it.text.toString().contains(text) }
            ?: error("no visible text \"$text\"")
        var v: View? = tv
        while (v != null && !takes(v)) v = v.parent as? View
        return v ?: tv
    }

    private fun screen(after: String) {
        say("=== ${top()?.javaClass?.name ?: "(no activity)"} after: $after")
        for (r in roots()) {
            if (r != top()?.window?.decorView) say("  [window ${r.javaClass.simpleName}]")
            views(r).filter { it.isShown }.forEach { v ->
                // A checked or selected view is marked, once where a whole group is selected.
                val mark = if ((v as? Checkable)?.isChecked == true || v.isSelected && (v.parent as? View)?.isSelected != true) " ✓" else ""
                val t = (v as? TextView)?.text?.toString()?.trim().orEmpty()
                val hint = if (t.isEmpty()) (v as? TextView)?.hint?.toString()?.trim().orEmpty() else ""
                val name = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
                if (t.isNotEmpty() || hint.isNotEmpty()) say("  " + (name?.let { "[$it] " } ?: "") + (t.ifEmpty { "($hint)" }).replace("\n", " / ") + mark)
                else if (mark.isNotEmpty() && name != null) say("  [$name]$mark")
            }
        }
        notifications().forEach { n -> say("  notification: " + listOfNotNull(n.notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE),
            n.notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).joinToString(" / ")) }
        // A toast built from a custom view (the app's own) prints the text in it, like a Toast.makeText one.
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let { toast -> lastToast = toast
            val text = ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it.isNotEmpty() }
                ?: toast.view?.let { views(it).mapNotNull { (it as? TextView)?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() } }.joinToString(" / ") }
            say("  toast: $text")
        }
    }

    private fun png(file: File) {
        val rs = roots(); val base = rs.firstOrNull() ?: error("nothing on screen")
        val bmp = Bitmap.createBitmap(maxOf(1, base.width), maxOf(1, base.height), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp); canvas.drawColor(Color.WHITE)
        for (r in rs) {
            val at = IntArray(2); r.getLocationOnScreen(at)
            // A window Robolectric left at 0,0 (a dialog) is placed by its gravity and dims what is below, as the window manager does.
            val lp = r.layoutParams as? WindowManager.LayoutParams
            if (r != base && at[0] == 0 && at[1] == 0) { val g = lp?.gravity?.takeIf { it != 0 } ?: Gravity.CENTER
                at[0] = when (g and Gravity.HORIZONTAL_GRAVITY_MASK) { Gravity.LEFT -> 0; Gravity.RIGHT -> bmp.width - r.width; else -> (bmp.width - r.width) / 2 }
                at[1] = when (g and Gravity.VERTICAL_GRAVITY_MASK) { Gravity.TOP -> 0; Gravity.BOTTOM -> bmp.height - r.height; else -> (bmp.height - r.height) / 2 } }
            if (r != base && lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); r.draw(canvas); canvas.restore()
        }
        if (ImeFrame.height > 0) { canvas.clipRect(0, bmp.height - ImeFrame.height, bmp.width, bmp.height); canvas.drawColor(Color.LTGRAY) } // the keyboard
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("  png: ${file.path} (${bmp.width}x${bmp.height})")
    }
}
