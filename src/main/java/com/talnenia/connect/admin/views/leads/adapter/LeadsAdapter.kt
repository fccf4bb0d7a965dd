/*
 * Binds a list of lead records into RecyclerView rows, each showing the lead's name, a coloured
 * initials badge, a lead-type label and a button that opens LeadDetailsActivity for that lead. The
 * adapter only reads the list it was given at construction. onCreateViewHolder inflates an
 * item_student row, and onBindViewHolder passes the item and its adapter position to
 * LeadsVH.bindData, which does all the view work.
 */
package com.talnenia.connect.admin.views.leads.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.degust.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.leads.RespFetchLeads
import com.talnenia.connect.admin.views.leads.activity.LeadDetailsActivity
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.ViewUtils

class LeadsAdapter(
    private val mContext: Context, private val leadsList: List<RespFetchLeads>
) : RecyclerView.Adapter<LeadsAdapter.LeadsVH>() {

    inner class LeadsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * bgColors and letterColors are paired by index: entry i of each gives a badge background
         * and its matching letter colour. Both lists must keep the same order and exactly four
         * entries, because the index is position % 4.
         */
        private val bgColors = listOf(
            R.drawable.admin_red_circle_bg,
            R.drawable.admin_blue_circle_bg,
            R.drawable.admin_green_circle_bg,
            R.drawable.admin_yellow_circle_bg
        )
        private val letterColors = listOf(
            "#991938",
            "#1C3385",
            "#084307",
            "#875100"
        )
        /**
         * Indexed by lead type: 0 for claimed, 1 for potential, 2 for lost.
         */
        private val statusColors = listOf("#27B171", "#E4A84B", "#DC644A")

        fun bindData(lead: RespFetchLeads, position: Int) {
            itemView.findViewById<TextView>(R.id.tvStudentTitle).text = lead.name
            // Colours cycle by row position. For example, position 5 gives 5 % 4 = 1, which
            // selects the blue background and the second letter colour.
            val colorIndex = position % 4

            itemView.findViewById<TextView>(R.id.tvStudentLetter)
                .setTextColor(Color.parseColor(letterColors[colorIndex]))
            itemView.findViewById<TextView>(R.id.tvStudentLetter).background =
                itemView.resources.getDrawable(bgColors[colorIndex])

            // A null name becomes an empty string before it reaches getInitials.
            itemView.findViewById<TextView>(R.id.tvStudentLetter).text = TextUtils.getInitials(lead.name ?: "")
            // Shown before the when on every bind, because a recycled row may have had the label
            // hidden by the else branch for an earlier lead.
            ViewUtils.show(itemView.findViewById<TextView>(R.id.tvViewCount))

            // Matches the exact codes that the add-lead fragments produce. Any other value,
            // including null, hides the label.
            when (lead.leadType) {
                "ClaimedLead" -> {
                    itemView.findViewById<TextView>(R.id.tvViewCount).text = "Claimed Lead"
                    itemView.findViewById<TextView>(R.id.tvViewCount)
                        .setTextColor(Color.parseColor(statusColors[0]))
                }

                "PotentialLead" -> {
                    itemView.findViewById<TextView>(R.id.tvViewCount).text = "Potential Lead"
                    itemView.findViewById<TextView>(R.id.tvViewCount)
                        .setTextColor(Color.parseColor(statusColors[1]))
                }

                "LostLead" -> {
                    itemView.findViewById<TextView>(R.id.tvViewCount).text = "Lost Lead"
                    itemView.findViewById<TextView>(R.id.tvViewCount)
                        .setTextColor(Color.parseColor(statusColors[2]))
                }

                else -> {
                    ViewUtils.hide(itemView.findViewById<TextView>(R.id.tvViewCount))
                }
            }

            // The listener captures this lead and position at bind time. putExtra only accepts
            // RespFetchLeads if it is Parcelable or Serializable.
            itemView.findViewById<MaterialButton>(R.id.btnViewStudent).setOnClickListener {
                val intent = Intent(mContext, LeadDetailsActivity::class.java)
                intent.putExtra("lead", lead)
                intent.putExtra("Position", position)
                mContext.startActivity(intent)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): LeadsVH {
        // Passing parent lets the row's layout params resolve, and attachToRoot is false because
        // RecyclerView attaches rows itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_student, parent, false)
        return LeadsVH(view)
    }

    override fun onBindViewHolder(holder: LeadsVH, position: Int) {
        holder.bindData(leadsList[position], position)
    }

    override fun getItemCount(): Int = leadsList.size
}
