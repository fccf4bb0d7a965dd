/*
 * Loads the stored organisation's batches, each starting unselected and labelled with the orgName
 * extra. Row taps come back from OrgBatchesAdapter through the static eventListeners. Each tap
 * hands the adapter the previously selected index and the tapped one. Continue sends the ids of
 * the selected batches with the organisation id, then opens the student home and finishes.
 */
package com.talnenia.connect.views.selfonboarding

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.degust.connect.R
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.model.selfonboarding.BatchesItem
import com.talnenia.connect.model.selfonboarding.ReqUpdateBatchInterest
import com.talnenia.connect.ui.parent.home.StudentHomeActivity
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.selfonboarding.adapter.OrgBatchesAdapter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_org_batches.*
import org.koin.android.ext.android.inject

/**
 * The organisation's batches for a newly registered student (extra "orgName"). A tap selects a
 * batch in place of the one chosen before; Continue stores the choice as the student's batch interest
 * and opens the student home.
 */
class OrgBatchesActivity : AppCompatActivity() {

    /**
     * eventListeners is static and lateinit: reading it before onCreate assigns it throws, and
     * each new instance replaces the listener.
     */
    companion object {
        /** The row taps of OrgBatchesAdapter. */
        lateinit var eventListeners: EventListeners
    }

    private val apiInterface: ApiInterface by inject()
    private val userRepository: UserRepository by inject()
    private val utils: Utils by inject()
    private val disposables = CompositeDisposable()
    /**
     * Passed to the adapter by reference, so items added here appear after notifyDataSetChanged.
     */
    private val batches = ArrayList<BatchesItem>()
    private val adapter by lazy { OrgBatchesAdapter(this, batches) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_org_batches)
        rvOrgBatches.layoutManager = LinearLayoutManager(this)
        rvOrgBatches.adapter = adapter
        eventListeners = object : EventListeners {
            override fun click(pos: Int) {
                // indexOfFirst gives -1 when nothing is selected.
                val selected = batches.indexOfFirst { it.isSelected == true }
                // With row 2 selected, a tap on row 5 calls changeSelection(2, 5). With nothing
                // selected it calls changeSelection(5, 5).
                adapter.changeSelection(if (selected < 0) pos else selected, pos)
            }
        }
        // A null batch list yields no rows, and every row gets the same orgName extra.
        call(apiInterface.fetchAllBatchesInOrg(utils.getToken(), hashMapOf("organisationId" to utils.getOrgId()))) { response ->
            batches.addAll(response.batches.orEmpty().map { BatchesItem(it._id, it.name, intent.getStringExtra("orgName"), false) })
            // Refreshes the whole list, since it was empty before this response.
            adapter.notifyDataSetChanged()
        }
        btnContinue.setOnClickListener {
            // Batches without an id are dropped. With nothing selected, an empty list is still
            // sent.
            val ids = batches.filter { it.isSelected == true }.mapNotNull { it._id }
            call(userRepository.updateBatchInterest(ReqUpdateBatchInterest(ids, utils.getOrgId()))) {
                startActivity(Intent(this, StudentHomeActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Errors only show a toast, so the screen stays open and Continue can be pressed again.
     */
    private fun <T> call(request: Single<T>, onSuccess: (T) -> Unit) {
        disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess) { utils.showError(utils.errorMessage(it)) })
    }

    override fun onDestroy() {
        // Cancels pending requests, so neither callback runs after the activity is destroyed.
        disposables.dispose()
        super.onDestroy()
    }
}
