/*
 * Sets the sheet's title to the batch name and fills a vertical list with the given courses
 * through CourseAdapter. The close icon dismisses the sheet.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.views.batch.adapter.CourseAdapter

/**
 * Read-only list of a batch's courses. Title and courses come from the arguments.
 */
class CourseBottomFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * Both values go into the arguments bundle, so they survive recreation through the no-argument
     * constructor. The course items must be serializable when the bundle is saved.
     */
    constructor(batchName: String?, courseList: ArrayList<CourseOfferedItem>) : this() {
        arguments = Bundle().apply { putString("batchName", batchName); putSerializable("courseList", courseList) }
    }
    private val batchName: String? get() = requireArguments().getString("batchName")
    /**
     * The cast is unchecked. If the courseList argument is missing, getSerializable returns null
     * and the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    private val courseList: ArrayList<CourseOfferedItem> get() = requireArguments().getSerializable("courseList") as ArrayList<CourseOfferedItem>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_course_bottomsheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        // A null batchName leaves the title empty.
        requireView().findViewById<TextView>(R.id.tvBatchTitle).text = batchName

        // Vertical list built with the sheet's context.
        requireView().findViewById<RecyclerView>(R.id.rvAllCourses).layoutManager =
            LinearLayoutManager(requireContext())
        // courseList is read from the arguments again here, at the point where the adapter is
        // created.
        requireView().findViewById<RecyclerView>(R.id.rvAllCourses).adapter =
            CourseAdapter(courseList, requireContext())

    }

}
