// The start runner: starts the app's server stand-in (stubs/server/AppServer.kt) on loopback, points the app's
// settings at it, starts the manifest's launcher activity under Robolectric the way a phone does, follows the
// activities it starts, and does the user's part from a steps file (-Dsteps=path), one step a line:
//   tap <id-name> | tap-text <text> | type <id-name> <text> | back | wait <ms> | print | png <file>
// After the launch and after each step it prints the visible text of the screen (all windows, dialogs too).
// The transcript goes to stdout and to -Dout (default target/start-app.txt). It refers to no app class.
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowToast
import stubs.server.AppServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [StartApp.PointBeforeOnCreate::class])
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

    private val out = StringBuilder()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private lateinit var app: Application
    private var lastToast: String? = null

    private fun say(s: String) { println(s); out.append(s).append('\n') }

    @Test fun start() {
        val server = AppServer().start()
        try {
            PointBeforeOnCreate.beforeOnCreate = { server.pointApp(it) }
            app = RuntimeEnvironment.getApplication()
            say("server: ${server.apiBase} (app settings pointed at it)")
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            if (launch == null) { say("no launcher activity in the manifest of ${app.packageName}"); return }
            @Suppress("UNCHECKED_CAST")
            stack += Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
            settle()
            screen("start")
            val steps = System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() } ?: emptyList()
            for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
                try { step(line) } catch (e: Throwable) { say("step failed: $line: $e") }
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
        when (cmd) {
            "tap" -> (byId(arg) ?: error("no view with id $arg")).performClick()
            "tap-text" -> {
                val tv = roots().reversed().firstNotNullOfOrNull { r -> views(r).firstOrNull { it is TextView && it.isShown && it.text.toString().trim() == arg } }
                    ?: roots().reversed().firstNotNullOfOrNull { r -> views(r).firstOrNull { it is TextView && it.isShown && it.text.toString().contains(arg) } }
                    ?: error("no visible text \"$arg\"")
                var v: View? = tv
                while (v != null && !v.isClickable) v = v.parent as? View
                (v ?: tv).performClick()
            }
            "type" -> {
                val v = byId(arg.substringBefore(' ')) as? TextView ?: error("no text view with id ${arg.substringBefore(' ')}")
                v.requestFocus(); v.text = ""; (v as? EditText)?.append(arg.substringAfter(' ', "")) ?: v.setText(arg.substringAfter(' ', ""))
            }
            "back" -> top()?.onBackPressed()
            "wait" -> { var left = arg.toLong()
                while (left > 0) { val d = minOf(left, 100L); Thread.sleep(d); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d)); left -= d } }
            "print" -> {}
            "png" -> png(File(arg))
            else -> error("unknown step")
        }
    }

    /** Runs what is due on the main looper, builds each activity the app started and drops finished ones. */
    private fun settle() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            var changed = false
            while (true) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                val cls = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
                if (cls == null) { say("(started outside the app: $intent)"); continue }
                @Suppress("UNCHECKED_CAST")
                val c = runCatching { Robolectric.buildActivity(Class.forName(cls) as Class<Activity>, intent).setup() }
                    .onFailure { say("(could not start $cls: $it)") }.getOrNull() ?: continue
                stack.lastOrNull()?.let { runCatching { it.pause().stop() } }
                stack += c; changed = true
            }
            while (stack.isNotEmpty() && (stack.last().get().isFinishing || stack.last().get().isDestroyed)) {
                val done = stack.removeAt(stack.size - 1)
                runCatching { if (!done.get().isDestroyed) done.pause().stop().destroy() }
                stack.lastOrNull()?.let { runCatching { it.restart().resume() } }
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
        return all.filter { it.isShown && (it == decor || activityOf(it).let { a -> a == null || a == top() }) }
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

    private fun byId(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 }
            ?: app.resources.getIdentifier(name, "id", "android").takeIf { it != 0 } ?: return null
        return roots().reversed().firstNotNullOfOrNull { r -> views(r).firstOrNull { it.id == id && it.isShown } }
    }

    private fun screen(after: String) {
        say("=== ${top()?.javaClass?.name ?: "(no activity)"} after: $after")
        for (r in roots()) {
            if (r != top()?.window?.decorView) say("  [window ${r.javaClass.simpleName}]")
            views(r).filter { it is TextView && it.isShown }.forEach { v ->
                val t = (v as TextView).text?.toString()?.trim().orEmpty()
                val hint = if (t.isEmpty()) v.hint?.toString()?.trim().orEmpty() else ""
                val name = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
                if (t.isNotEmpty() || hint.isNotEmpty()) say("  " + (name?.let { "[$it] " } ?: "") + (t.ifEmpty { "($hint)" }).replace("\n", " / "))
            }
        }
        ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it != lastToast }?.let { lastToast = it; say("  toast: $it") }
    }

    private fun png(file: File) {
        val rs = roots(); val base = rs.firstOrNull() ?: error("nothing on screen")
        val bmp = Bitmap.createBitmap(maxOf(1, base.width), maxOf(1, base.height), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp); canvas.drawColor(Color.WHITE)
        for (r in rs) {
            val at = IntArray(2); r.getLocationOnScreen(at)
            // A window Robolectric left at 0,0 (a dialog) is drawn centred, as the window manager would place it.
            if (r != base && at[0] == 0 && at[1] == 0) { at[0] = (bmp.width - r.width) / 2; at[1] = (bmp.height - r.height) / 2 }
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); r.draw(canvas); canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("  png: ${file.path} (${bmp.width}x${bmp.height})")
    }
}
