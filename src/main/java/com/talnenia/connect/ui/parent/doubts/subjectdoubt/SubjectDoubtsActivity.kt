/*
 * Loads the student's batches through DoubtsViewModel and picks the batch saved under
 * "doubtfiltername", or else the first one. It then asks for that batch's doubts, and each update
 * fills one of two RecyclerViews with a fresh adapter. Picking another batch goes through
 * SortDoubtsDialog and comes back as a SortDoubtEvent on the EventBus, which saves the new name
 * and reloads the lists. Bus registration follows onStart and onStop, so the screen receives the
 * event only while it is started.
 */
package com.talnenia.connect.ui.parent.doubts.subjectdoubt

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.SortDoubtsDialog
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter.DoubtsAdapter
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter.PersonalDoubtsAdapter
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.SortDoubtEvent
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import kotlinx.android.synthetic.main.activity_subject_doubts.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

/**
 * The doubts of the student's current batch in two lists, everyone's and the student's own. The
 * sort button picks another batch; a doubt opens its text in the zoom view.
 */
class SubjectDoubtsActivity : AppCompatActivity() {

    private val viewModel: DoubtsViewModel by inject()
    private val imageHelper: ImageHelper by inject()
    private val utils: Utils by inject()
    /**
     * Stays empty until the first batches reply; until then the sort button and the event handler
     * do nothing.
     */
    private var batches: List<Batche> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject_doubts)
        rvAllDoubts.layoutManager = LinearLayoutManager(this)
        rvMyDoubts.layoutManager = LinearLayoutManager(this)
        viewModel.batches.observe(this) {
            batches = it
            // An empty reply leaves the title and lists untouched, which also keeps current() from
            // reaching batches[0] on an empty list.
            if (it.isNotEmpty()) show(current())
        }
        // Each update gets a new adapter built on its own mutable copy of the list.
        viewModel.doubts.observe(this) { rvAllDoubts.adapter = DoubtsAdapter(it.toMutableList(), viewModel, imageHelper, ::zoom) }
        viewModel.myDoubts.observe(this) { rvMyDoubts.adapter = PersonalDoubtsAdapter(it.toMutableList(), viewModel, imageHelper, ::zoom) }
        viewModel.error.observe(this) { utils.showError(it) }
        btnSortDoubts.setOnClickListener { if (batches.isNotEmpty()) SortDoubtsDialog().showDialog(this, batches) }
        viewModel.loadBatches()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** The batch saved as the doubts filter, or else the first, as the sort dialog counts it. */
    private fun current() = batches.firstOrNull { it.name == Prefs.getString("doubtfiltername", "") } ?: batches[0]

    private fun show(batch: Batche) {
        tvDoubtsBatch.text = batch.name
        // The batch id selects the doubts; the name is used only for the title and the saved
        // filter.
        viewModel.loadDoubts(batch.id)
    }

    /** Another batch was picked: it becomes the saved filter, which the dialog reads by name. */
    @Subscribe
    fun onSortDoubt(event: SortDoubtEvent) {
        // The batch is looked up by id among the loaded batches; an unknown id is ignored and
        // nothing is saved.
        batches.firstOrNull { it.id == event.batchId }?.let {
            Prefs.putString("doubtfiltername", it.name)
            show(it)
        }
    }

    private fun zoom(doubt: Doubt) {
        // A doubt without a description opens the zoom view with an empty string.
        startActivity(Intent(this, ZoomWebViewActivity::class.java).putExtra("web view zoom", doubt.description ?: ""))
    }

    override fun onDestroy() {
        // Clears the view model's pending requests so their results are not posted after the
        // screen ends.
        viewModel.disposeElements()
        super.onDestroy()
    }
}
