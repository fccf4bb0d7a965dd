/*
 * Fills the lead details screen from the "lead" extra, which must hold a RespFetchLeads or the
 * cast fails.
 */
package com.talnenia.connect.admin.views.leads.activity

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.admin.model.leads.RespFetchLeads
import com.talnenia.connect.utils.TextUtils
import kotlinx.android.synthetic.main.activity_lead_details.*

/** Shows the lead passed as "lead"; "Position", its row in the list, picks the same avatar colours. */
class LeadDetailsActivity : AppCompatActivity() {
    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg, R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg, R.drawable.admin_yellow_circle_bg
    )
    // Paired by index with bgColors, so both lists must keep four entries in the same order.
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_details)
        val lead = intent.getSerializableExtra("lead") as RespFetchLeads
        // Position 6 gives 6 % 4 = 2: admin_green_circle_bg behind the initials, with the third
        // letter colour. A missing extra gives 0.
        val colorIndex = intent.getIntExtra("Position", 0) % 4
        tvLeadLetter.text = TextUtils.getInitials(lead.name ?: "")
        tvLeadLetter.setBackgroundResource(bgColors[colorIndex])
        tvLeadLetter.setTextColor(Color.parseColor(letterColors[colorIndex]))
        tvLeadName.text = lead.name
        tvLeadPhone.text = lead.phone
        // Known types get a spaced label; any other value, null included, is shown as it comes.
        tvLeadType.text = when (lead.leadType) {
            "ClaimedLead" -> "Claimed Lead"
            "PotentialLead" -> "Potential Lead"
            "LostLead" -> "Lost Lead"
            else -> lead.leadType
        }
    }
}
