/*
 * Binds a batch's courses to item_batch_course rows, showing only each name; a null name leaves
 * the row's text empty.
 */
package com.talnenia.connect.admin.views.batch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem

/** The names of a batch's courses, one a row. */
class CourseAdapter(private val list: ArrayList<CourseOfferedItem>, private val context: Context) :
    RecyclerView.Adapter<CourseAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCourseName: TextView = view.findViewById(R.id.tvCourseName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_batch_course, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvCourseName.text = list[position].name
    }

    /**
     * The row count follows the list given at construction. The adapter offers no way to swap that
     * list, so showing other courses needs a new adapter.
     */
    override fun getItemCount() = list.size
}
