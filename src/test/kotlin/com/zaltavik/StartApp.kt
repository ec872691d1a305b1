package com.zaltavik

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.firebase.auth.FirebaseAuth
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (README, "Start the app"): the host's part only. Boots the app under Robolectric,
 * starts the stand-in servers, optionally writes Firebase data and signs a user in, launches an
 * activity, lets it run, prints the texts on screen and writes target/screenshot.png.
 *
 *   mvn -B -q test -Dtest=StartApp [-Dactivity=MainActivity] [-Dextras=key=value,...] [-Dseconds=5]
 *       [-Duser=email:password] [-Ddata='path=value;path=value'] [-Doffline=true]
 *
 * Extras whose value is a whole number are put as Int, others as String. In -Ddata, `{uid}` stands
 * for the signed-in user's uid; true/false become Booleans, whole numbers Longs, the rest Strings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestSupport.startProcess()
        // The host has a network with internet unless -Doffline=true.
        if (prop("offline") != "true") TestSupport.online()
        // After the first layout, frames run only as app time passes, so an endless animation (a spinner,
        // a shimmer) can't keep the looper busy forever.
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback { activity, stage ->
            if (stage == Stage.CREATED) {
                activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener { ShadowChoreographer.setPaused(true) }
            }
        }
        // ── Stand-in servers: add each one's start() here (each sets its base-URL property) ──
        standin.TmdbStandIn.start()
        standin.IptvStandIn.start()

        prop("user")?.let { user ->
            val (email, password) = user.split(":", limit = 2)
            val auth = FirebaseAuth.getInstance()
            // Tries to sign in first and creates the account only if sign-in left no user. Each
            // idle() runs the task to completion before the next step.
            auth.signInWithEmailAndPassword(email, password)
            idle()
            if (auth.currentUser == null) {
                auth.createUserWithEmailAndPassword(email, password)
                idle()
            }
        }
        // With no user signed in, `{uid}` is replaced by an empty string.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        // Entries without '=' are skipped. Each entry splits at its first '=', so a value may
        // contain '='.
        prop("data")?.split(';')?.filter { it.contains('=') }?.forEach { entry ->
            val (path, raw) = entry.split("=", limit = 2)
            // Only exact "true" or "false" become a Boolean. "42" becomes a Long. "1.5" and "True"
            // stay Strings.
            val value: Any = raw.toBooleanStrictOrNull() ?: raw.toLongOrNull() ?: raw
            // The path is trimmed but the value is kept as given.
            TestSupport.write(path.trim().replace("{uid}", uid), value)
        }

        val name = prop("activity") ?: "MainActivity"
        // A name without a dot is taken as a class in com.zaltavik.
        val intent = Intent(ApplicationProvider.getApplicationContext(), Class.forName(if ('.' in name) name else "com.zaltavik.$name"))
        prop("extras")?.split(',')?.filter { it.contains('=') }?.forEach { extra ->
            val (key, value) = extra.split("=", limit = 2)
            // A value like "007" is put as Int 7. A number outside the Int range is put as a
            // String.
            value.toIntOrNull()?.let { intent.putExtra(key, it) } ?: intent.putExtra(key, value)
        }
        val scenario = ActivityScenario.launch<Activity>(intent)
        // Runs seconds × 10 steps of 100 ms. The default 5 s gives 50 steps, and 0.25 gives 2.
        repeat(((prop("seconds")?.toDouble() ?: 5.0) * 10).toInt()) {
            Thread.sleep(100) // delays in Compose effects run on real time
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
        scenario.onActivity { activity ->
            val roots = WindowManagerGlobal.getInstance().windowViews.filter { it.isAttachedToWindow }
            println("── Texts on screen (${activity.javaClass.simpleName}) ──")
            roots.forEach { printTexts(it) }
            screenshot(activity, roots, File("target/screenshot.png"))
            println("── Screenshot: target/screenshot.png ──")
        }
    }

    private fun prop(key: String) = System.getProperty(key)?.takeIf { it.isNotBlank() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun printTexts(view: View) {
        // A view that is not visible is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is ViewRootForTest -> printNode(view.semanticsOwner.unmergedRootSemanticsNode)
            is TextView -> if (view.text.isNotBlank()) println(view.text)
            is ViewGroup -> for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
    }

    private fun printNode(node: SemanticsNode) {
        val config = node.config
        // Prints one kind of text per node: the field's text, else its Text, else its content
        // description.
        val texts = config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[field] $it") }
            ?: config.getOrNull(SemanticsProperties.Text)?.map { it.text }
            ?: config.getOrNull(SemanticsProperties.ContentDescription)?.map { "[icon] $it" }
        texts?.filter { it.isNotBlank() }?.forEach { println(it) }
        node.children.forEach { printNode(it) }
    }

    /** The activity's window, then each other window (dialogs) centred over it on a dimmed layer. */
    private fun screenshot(activity: Activity, roots: List<View>, out: File) {
        val decor = activity.window.decorView
        // createBitmap throws if the decor view has not been laid out to a non-zero size.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        roots.filter { it !== decor && it.width > 0 && it.height > 0 }.forEach { view ->
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            canvas.save()
            // Centres the window. For example, a decor 1080 wide and a dialog 880 wide give an x
            // offset of 100.
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        out.parentFile?.mkdirs()
        // PNG is lossless, so the quality argument 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
