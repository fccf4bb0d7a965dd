/*
 * Lets an admin see and replace the batches a student belongs to, from a bottom sheet. When the
 * view is created, it requests two lists: the student's current batches, shown as removable tags,
 * and every batch in the organisation, which feeds a multi-select dialog. Three places rewrite the
 * ids in selectedBatchId: the current-batch observer, the dialog's submit callback and the tag
 * removal callback. Saving sends whatever they last left there, together with the student and the
 * organisation. The sheet closes once the update response arrives.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqUpdateStudentBatch
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.batch.adapter.BatchesTagAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.views.assignment.viewmodel.StudentAssignmentViewModel
import com.talnenia.connect.admin.model.attendance.BatchesItem

import org.koin.android.ext.android.inject

class ChangeBatchFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * Keeps the student id in the arguments bundle, so it survives when the system recreates the
     * fragment through the no-argument constructor.
     */
    constructor(studentId: String) : this() { arguments = Bundle().apply { putString("studentId", studentId) } }
    /**
     * Read from the arguments on every access. Throws if the fragment was created without a
     * studentId argument.
     */
    val studentId: String get() = requireArguments().getString("studentId")!!

    private val studentAssignmentViewModel: StudentAssignmentViewModel by inject()
    var batches: ArrayList<RespUserBatches> = arrayListOf()
    var batchList: ArrayList<String> = arrayListOf()
    /**
     * These ids are sent on save. Their order must match the names shown as tags, because tag
     * removal deletes by position.
     */
    var selectedBatchId: ArrayList<String> = arrayListOf()
    /**
     * Filled only by a dialog submit, entry for entry with selectedBatchId, and then passed to
     * showTags as the tag list.
     */
    var selectedBatchName: ArrayList<String> = arrayListOf()

    private val batchViewModel: BatchViewModel by inject()
    /**
     * Every batch in the organisation. Its names in allBatchList become the dialog's options by
     * index.
     */
    var allBatches: ArrayList<BatchesItem> = arrayListOf()
    var allBatchList: ArrayList<String> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_change_batch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The organisation comes from the stored preference and falls back to an empty string when
        // none is saved.
        studentAssignmentViewModel.fetchBatchesInOrganisation(
            ReqUserBatches(
                studentId = studentId,
                organisationId = Prefs.getString("my_organization", "")
            )
        )
        // Names go to batchList for the tags. Ids replace those in selectedBatchId, in the same
        // order, which the tag removal callback relies on.
        studentAssignmentViewModel.batchesInOrganisationResponse().observe(this) {
            batchList.clear()
            batches.clear()
            selectedBatchId.clear()
            // From here on, batches refers to the emitted list itself. The cast requires the
            // response to be an ArrayList.
            batches = it as ArrayList<RespUserBatches>
            for (i in batches.indices) {
                // Each entry must carry a batch with both a name and an id, otherwise the !!
                // throws.
                batchList.add(batches[i].batches?.name!!)
                selectedBatchId.add(batches[i].batches?._id!!)
            }
            showTags(batchList)
        }

        batchViewModel.fetchAllBatchesInOrg()
        // Rebuilds the dialog options on each emission, keeping allBatches and allBatchList
        // index-aligned. For example, batches named [X, Y] give option 0 as X and option 1 as Y.
        batchViewModel.orgBatches.observe(this) {
            allBatchList.clear()
            allBatches.clear()
            allBatches = it.batches as ArrayList<BatchesItem>
            for (i in allBatches.indices) {
                allBatchList.add(allBatches[i].name!!)
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.clModifyBatch).setOnClickListener {
            showMultiSelectDialog()
        }

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvModifyHomework).setOnClickListener {
            // An empty selection is refused with a toast instead of being sent.
            if (selectedBatchId.isNotEmpty()) {
                Log.d("ChangeBatchTAG", "Selected Batches: $selectedBatchId")
                val reqUpdateStudentBatch = ReqUpdateStudentBatch(
                    batchId = selectedBatchId,
                    organisationId = Prefs.getString("my_organization", ""),
                    studentId = studentId
                )
                // The sheet stays open until updateStudentBatchResponse emits, as handled below.
                batchViewModel.updateStudentBatches(reqUpdateStudentBatch)
            } else {
                Toast.makeText(context, "Please select one or more batches", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // Any emission is treated as success: it shows the toast and closes the sheet.
        batchViewModel.updateStudentBatchResponse().observe(this) {
            Toast.makeText(context, "Batches updated successfully", Toast.LENGTH_SHORT).show()
            dismiss()
        }

    }

    private fun showMultiSelectDialog() {
        // A new dialog is built on each tap from the current allBatchList, so the options reflect
        // the latest organisation emission. Before that emission arrives, the list is empty.
        val dialog = MultiSelectDialog()
            .title("Select Batches") //setting title for dialog
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(getMultiSelectModelList(allBatchList)) // the multi select model list with ids and name
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    // New ids are matched by name against allBatches, not by the returned indices.
                    // So they follow allBatches order, not tap order, and two batches sharing a
                    // chosen name are both added. Example: allBatches [A(a1), B(b1)] with B tapped
                    // before A gives ids [a1, b1] and tags [A, B].
                    if (selectedIds != null) {
                        selectedBatchId.clear()
                        selectedBatchName.clear()
                        for (i in allBatches.indices) {
                            if (selectedNames!!.contains(allBatches[i].name)) {
                                selectedBatchId.add(allBatches[i]._id!!)
                                selectedBatchName.add(allBatches[i].name!!)
                            }
                        }
                        showTags(selectedBatchName)
                    }
                }

                // Cancel leaves the previous selection untouched. It only warns when nothing is
                // selected.
                override fun onCancel() {
                    if (selectedBatchId.isEmpty()) {
                        Toast.makeText(
                            activity,
                            "Select one or more Batches",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        dialog.show(requireActivity().supportFragmentManager, "TAG")
    }

    private fun showTags(nameList: List<String>) {
        // An empty list shows the hint text and hides the tag list.
        if (nameList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvHintSelectBatch).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvBatchTags).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvHintSelectBatch).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvBatchTags).visibility = View.VISIBLE
            // Tags are laid out in rows that wrap, packed from the start edge.
            val flexboxLayoutManager =
                FlexboxLayoutManager(activity, FlexDirection.ROW)
            flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
            requireView().findViewById<RecyclerView>(R.id.rvBatchTags).layoutManager =
                flexboxLayoutManager
            requireView().findViewById<RecyclerView>(R.id.rvBatchTags).adapter =
                activity?.let {
                    BatchesTagAdapter(nameList as ArrayList<String>,
                        it,
                        object : EventListeners {
                            override fun click(pos: Int) {
                                // Only the id is removed here. nameList is not edited by this
                                // callback.
                                selectedBatchId.removeAt(pos)
                            }
                        })
                }
        }
    }

    /**
     * Option ids are list positions, so [A, B] becomes (0, A) and (1, B). onSelected ignores these
     * ids and matches by name instead.
     */
    private fun getMultiSelectModelList(list: ArrayList<String>): ArrayList<MultiSelectModel> {
        val modelList: ArrayList<MultiSelectModel> = arrayListOf()
        for (i in list.indices) {
            modelList.add(MultiSelectModel(i, list[i]))
        }
        return modelList
    }


}
