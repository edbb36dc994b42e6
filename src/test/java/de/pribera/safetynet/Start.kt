/*
 * Shared device setup and screen reading for the Robolectric tests, plus one test that starts the
 * app and prints what it shows. Tests call preparePhone before building MainActivity, and idle
 * after each action that posts work to the main looper. They call rows to turn the visible list
 * into plain strings they can assert on. rows measures and lays out the window itself on each call
 * before reading, then puts the list back to its own size.
 */
package de.pribera.safetynet

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The app's start on the Robolectric host: a phone with the app signed and Google Play services
 * installed, MainActivity created, the tab named by -Dtab= (attestation, verifyapps, settings)
 * selected; prints what the screen shows and writes target/screen-<tab>.png. -Dstarts=2 starts the
 * activity twice in the same app process.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        preparePhone()
        val tab = System.getProperty("tab") ?: "attestation"
        // Integer.getInteger gives 1 when -Dstarts is unset or not a number; n counts from 0, so
        // the printout reads Start 1, Start 2.
        repeat(Integer.getInteger("starts", 1)) { n ->
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = controller.get()
            activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId =
                activity.resources.getIdentifier("navigation_$tab", "id", activity.packageName)
            idle()
            println("Start ${n + 1}")
            println("Title: " + activity.findViewById<Toolbar>(R.id.toolbar)!!.title)
            println("Ad banner: " + if (activity.findViewById<View>(R.id.adView)!!.visibility == View.VISIBLE) "shown" else "hidden")
            // Only some tabs have a button or an error view, hence the ?. calls, which skip the
            // line when the view is absent.
            activity.findViewById<TextView>(R.id.button)?.let { println("Button: " + it.text) }
            rows(activity.findViewById(R.id.content)!!).forEach { println("  $it") }
            activity.findViewById<TextView>(R.id.state_error)?.let { println("Error: " + it.text) }
            println("Last toast: " + ShadowToast.getTextOfLatestToast())
            // Drawing can fail on the host, so any Throwable is printed and the remaining starts
            // still run.
            try {
                val root = activity.window.decorView
                // createBitmap throws when the decor view has zero width or height, which lands in
                // the catch.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(android.graphics.Canvas(bitmap))
                // The path is relative to the working directory and is overwritten on each start,
                // so with -Dstarts=2 the file holds the second screen.
                File("target/screen-$tab.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } catch (e: Throwable) {
                println("No screenshot: $e")
            }
            // Takes the activity down, so a second start builds a fresh one in the same process.
            controller.pause().stop().destroy()
        }
    }

    companion object {
        /** The device as a phone has it: the app signed with a certificate, Play services installed. */
        fun preparePhone(playServices: Boolean = true) {
            val app = RuntimeEnvironment.getApplication()
            val packages = shadowOf(app.packageManager)
            @Suppress("DEPRECATION")
            packages.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("30820122300d06092a864886f70d01010105000382010f00"))
            // With playServices false the package stays absent, and GoogleApiAvailability then
            // reports SERVICE_MISSING.
            if (playServices) packages.installPackage(PackageInfo().apply {
                packageName = "com.google.android.gms"
                applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms" }
            })
        }

        /**
         * Runs all tasks due on the main looper, so posted fragment changes and callbacks finish
         * before the next assertion.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Each row of the visible list: PASS/FAIL by its mark, on/off for a switch, then its texts. */
        fun rows(content: View): List<String> {
            // With no RecyclerView under content, for example on a tab that shows only a button,
            // the result is empty.
            val list = find(content) { it is RecyclerView } as RecyclerView? ?: return emptyList()
            val root = content.rootView
            // Measures with an exact width and the given height mode, then keeps the view's left
            // and top and takes its measured height.
            fun layout(view: View, width: Int, height: Int, heightMode: Int) {
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, heightMode))
                view.layout(view.left, view.top, view.left + width, view.top + view.measuredHeight)
            }
            // Lays the window out at its current size first, so the list has a width to measure
            // against.
            layout(root, root.width, root.height, View.MeasureSpec.EXACTLY)
            layout(list, list.width, 0, View.MeasureSpec.UNSPECIFIED) // every row, not only those on screen
            // An unspecified height lets the list measure to its full content; for example, five
            // rows of 48 px make it 240 px tall, so childCount covers every row.
            val rows = (0 until list.childCount).map { i ->
                val row = list.getChildAt(i)
                // A mark made from ic_pass reads PASS and any other drawable reads FAIL; a row
                // without R.id.mark gets no prefix.
                val mark = row.findViewById<View>(R.id.mark)?.let { if (shadowOf((it as android.widget.ImageView).drawable).createdFromResId == R.drawable.ic_pass) "PASS " else "FAIL " }
                // The first Checkable found in the row decides the prefix; for example, a checked
                // switch gives "[on] Send crash reports".
                val switch = (find(row) { it is Checkable } as Checkable?)?.let { if (it.isChecked) "[on] " else "[off] " }
                (mark ?: "") + (switch ?: "") + texts(row).joinToString(" | ")
            }
            // Puts the list back to its on-screen size, so clicks and screenshots after this call
            // see the normal layout.
            list.requestLayout()
            layout(root, root.width, root.height, View.MeasureSpec.EXACTLY)
            return rows
        }

        private fun texts(view: View): List<String> = when {
            // Only visible TextViews with text count, so hidden or empty labels drop out; buttons
            // count too, since they are TextViews.
            view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty() -> listOf(view.text.toString())
            // Children are read in child order, and their texts are joined with " | " by the
            // caller.
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /**
         * Searches depth-first, checking the view itself before its children, and returns the
         * first match or null.
         */
        private fun find(view: View, match: (View) -> Boolean): View? = when {
            match(view) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
            else -> null
        }
    }
}
