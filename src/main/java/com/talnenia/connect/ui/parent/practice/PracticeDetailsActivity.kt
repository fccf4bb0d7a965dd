/*
 * Loads a subject through PracticeViewModel and builds its list by hand, with a bold heading per
 * chapter followed by one inflated row per subtopic. Each row's content TextView is kept in
 * contentViews by subtopic id. A content reply arrives as a subtopicId and content pair, which
 * lets it fill the row it belongs to. Both start buttons go through study(). study() saves the
 * subject in preferences, then opens PracticeActivity with a subtopicId extra or a subjectid
 * extra, which that screen uses to choose a practice or a challenge.
 */
package com.talnenia.connect.ui.parent.practice

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.practice.SubtopicsData
import com.talnenia.connect.model.practice.SubjectChapters
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_practice_details.*
import kotlinx.android.synthetic.main.item_practice_subtopic.view.*
import org.koin.android.ext.android.inject

/**
 * A subject's chapters and subtopics (extra "subjectid"): a subtopic's name shows its reference
 * content, its button starts a practice on it, and the challenge button the subject's challenge.
 * Starting either records the subject as the one last studied.
 */
class PracticeDetailsActivity : AppCompatActivity() {

    private val viewModel: PracticeViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Filled in showChapters; a content reply for an id missing from it is dropped.
     */
    private val contentViews = HashMap<String, TextView>()
    private lateinit var subjectId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_details)
        // A missing extra gives an empty id, which is still sent to loadSubject.
        subjectId = intent.extras?.getString("subjectid") ?: ""
        viewModel.chapters.observe(this) { showChapters(it) }
        viewModel.content.observe(this) { (subtopicId, content) ->
            contentViews[subtopicId]?.apply {
                visibility = View.VISIBLE
                // Worked example: videos titled A and B show as two lines, "▶ A" and "▶ B". Null
                // or empty videos show the no-content string instead.
                text = content.videos.orEmpty().joinToString("\n") { "▶ " + it.title }
                    .ifEmpty { getString(R.string.practice_no_content) }
            }
        }
        viewModel.error.observe(this) { utils.showError(it) }
        btnPracticeChallenge.setOnClickListener {
            study(Bundle().apply {
                putString("subjectid", subjectId)
                // subjectName is read at click time, so it holds whatever the last chapters load
                // set.
                putString("title", getString(R.string.practice_challenge_title, viewModel.subjectName))
            })
        }
        viewModel.loadSubject(subjectId)
    }

    private fun showChapters(chapters: List<Pair<SubjectChapters.Chapter, List<SubtopicsData.Subtopic>>>) {
        tvPracticeSubject.text = viewModel.subjectName
        btnPracticeChallenge.isEnabled = true
        // Clearing first means a repeated chapters update redraws the list instead of appending to
        // it. contentViews is not cleared, but each entry is overwritten by id.
        llPracticeChapters.removeAllViews()
        for ((chapter, subtopics) in chapters) {
            llPracticeChapters.addView(TextView(this).apply {
                text = chapter.name
                textSize = 17f
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, 24, 0, 8)
            })
            for (subtopic in subtopics) {
                val row = layoutInflater.inflate(R.layout.item_practice_subtopic, llPracticeChapters, false)
                // A null _id becomes an empty string, so rows without an id share one contentViews
                // key and the last such row wins.
                val id = subtopic._id ?: ""
                row.tvSubtopicName.text = subtopic.name
                row.tvSubtopicName.setOnClickListener { viewModel.loadContent(id) }
                row.btnSubtopicPractice.setOnClickListener {
                    study(Bundle().apply {
                        putString("subtopicId", id)
                        putString("title", subtopic.name)
                    })
                }
                // This entry is what the content observer looks up when a reply for this subtopic
                // arrives.
                contentViews[id] = row.tvSubtopicContent
                llPracticeChapters.addView(row)
            }
        }
    }

    /** Records the subject as the one last studied, which the dashboard offers to continue. */
    private fun study(extras: Bundle) {
        // The subject is saved under "studied_id" and its name under "subject_studied" before the
        // next screen starts.
        Prefs.putString("studied_id", subjectId)
        Prefs.putString("subject_studied", viewModel.subjectName)
        utils.startNewActivity(this, extras, PracticeActivity::class.java)
    }

    override fun onDestroy() {
        // Clears the view model's pending subject and content requests so their results are not
        // posted after the screen ends.
        viewModel.disposeElements()
        super.onDestroy()
    }
}
