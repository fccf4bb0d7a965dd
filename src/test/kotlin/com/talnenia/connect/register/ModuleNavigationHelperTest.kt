/*
 * Checks ModuleNavigationHelper against the app's installed split names in one test. It tries a
 * launch before and after "quiz" is listed as an installed split, then makes an install request
 * for "doubts", which can only fail here, and finally calls install-and-launch. The first launch
 * should show a toast, the second should start the target with its extras, and the last two should
 * report the failure once as an error and once as a toast.
 */
package com.talnenia.connect.register

import android.os.Bundle
import com.talnenia.connect.AppTest
import com.talnenia.connect.ui.parent.home.StudentHomeActivity
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ModuleNavigationHelperTest : AppTest() {

    @Test
    fun installedModulesLaunchMissingOnesToastAndInstallsReport() {
        val activity = Robolectric.buildActivity(StudentHomeActivity::class.java).setup().get()
        val target = "com.talnenia.connect.quiz.QuizActivity"
        // At this point the app's package lists no split called "quiz", so the helper shows a
        // toast instead of starting anything.
        ModuleNavigationHelper.startActivity(activity, target, Bundle().apply { putString("quizId", "q1") }, "quiz")
        assertEquals("Module not installed", ShadowToast.getTextOfLatestToast())

        // This writes "quiz" into the split names of the app's own package info, which turns the
        // identical call below into a real start.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).splitNames = arrayOf("quiz")
        ModuleNavigationHelper.startActivity(activity, target, Bundle().apply { putString("quizId", "q1") }, "quiz")
        val started = shadowOf(activity).nextStartedActivity
        // Both the target class and the "quizId" extra from the Bundle must reach the started
        // intent.
        assertEquals(listOf(target, "q1"), listOf(started.component!!.className, started.getStringExtra("quizId")))

        val results = ArrayList<String>()
        ModuleNavigationHelper.installModule(activity, "doubts", object : ModuleNavigationHelper.ModuleInstallListener {
            override fun onSuccess() { results.add("installing") }
            override fun onFailure(error: String) { results.add(error) }
        })
        // Only the part of each reported string before its first colon is compared below, so
        // whatever text follows the error code may vary.
        idleUntil("the install result") { results.isNotEmpty() }
        // under Robolectric there is no Play Store to install from: one request, one failure
        assertEquals(listOf("-14"), results.map { it.substringBefore(":") })

        // This runs the same failing install, which this variant is expected to report to the user
        // as a toast rather than through a listener.
        ModuleNavigationHelper.installAndLaunchModule(activity, "doubts", target)
        idleUntil("the failure toast") { ShadowToast.getTextOfLatestToast() == "Module install failed" }
    }
}
