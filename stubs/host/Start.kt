// The host stand-in: Android itself can't run here, so this runs the app under Robolectric as a
// user would start it, against the stand-in server (README, "Start"). It opens the launcher, or
// signs in as start.user / start.password through it; then opens start.activity with
// start.extras ("key=value;key=value", "true"/"false" as Booleans) if given, types start.type
// ("id=text;id=text") and clicks the views named in start.click ("id,id"), following any screen
// they open. It prints the screen's visible texts and writes target/start.png.
package host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.views.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File

/** Android creates the manifest's content providers as the app starts, Robolectric on first use. */
fun startProviders() = org.robolectric.RuntimeEnvironment.getApplication().run {
    packageManager.getPackageInfo(packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers
        ?.forEach { contentResolver.acquireContentProviderClient(it.authority)?.close() }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {

    private lateinit var activity: Activity

    @Test
    fun start() {
        Prefs.putString("base_url", StandInServer.shared().url)
        startProviders()
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        settle()
        System.getProperty("start.user")?.let { user ->
            type("etUser", user)
            type("etPassword", System.getProperty("start.password") ?: "")
            click("btnLogin")
        }
        System.getProperty("start.activity")?.let { name ->
            val intent = Intent(activity, Class.forName(name))
            System.getProperty("start.extras")?.split(";")?.filter { it.contains("=") }?.forEach {
                val (key, value) = it.split("=", limit = 2)
                if (value == "true" || value == "false") intent.putExtra(key, value.toBoolean()) else intent.putExtra(key, value)
            }
            open(intent)
        }
        System.getProperty("start.type")?.split(";")?.filter { it.contains("=") }?.forEach {
            val (id, text) = it.split("=", limit = 2)
            type(id, text)
        }
        System.getProperty("start.click")?.split(",")?.filter { it.isNotBlank() }?.forEach { click(it.trim()) }
        report()
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
    }

    /** Lets the looper run until the requests have answered and the screen is still. */
    private fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(activity).nextStartedActivity?.let {
            // An intent with no component is only printed here, whereas Android would resolve it
            // to a matching activity, possibly in another app, or throw ActivityNotFoundException
            // if nothing matches.
            if (it.component != null) open(it) else println("OPENS ${it.action} ${it.data ?: ""} (outside the app)")
        }
    }

    private fun roots(): List<View> {
        val roots = mutableListOf(activity.window.decorView)
        fun sheets(fm: FragmentManager) {
            fm.fragments.forEach { f ->
                if (f is DialogFragment) f.dialog?.takeIf { it.isShowing }?.window?.decorView?.let { roots.add(it) }
                if (f.isAdded) sheets(f.childFragmentManager)
            }
        }
        (activity as? FragmentActivity)?.supportFragmentManager?.let { sheets(it) }
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { roots.add(it) }
        return roots.distinct()
    }

    private fun find(idName: String): View {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        return roots().reversed().firstNotNullOfOrNull { it.findViewById<View>(id) } ?: error("no view $idName on screen")
    }

    private fun type(idName: String, text: String) {
        (find(idName) as TextView).text = text
    }

    private fun click(idName: String) {
        find(idName).performClick()
        settle()
    }

    private fun report() {
        println("SCREEN ${activity.javaClass.name}")
        roots().forEach { root ->
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) println("  ${v.text.toString().replace("\n", " ")}")
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
        }
        ShadowToast.getTextOfLatestToast()?.let { println("TOAST $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG target/start.png")
    }
}
