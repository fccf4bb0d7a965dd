/*
 * Lists the organisation's video sections and renames or deletes the one picked in its action
 * sheet. load keeps the fetched sections and shows their names. A tapped row opens
 * VideoActionFragment with the section's id and an empty url, and the sheet's choices return
 * through the static videoSectionInterface set in onCreate.
 */
package com.talnenia.connect.admin.views.content.activity

import android.os.Bundle
import com.degust.connect.R
import com.talnenia.connect.admin.model.content.RespVideoItem
import com.talnenia.connect.admin.views.content.ActionType
import com.talnenia.connect.admin.views.content.fragment.VideoActionFragment
import kotlinx.android.synthetic.main.activity_content_list.*

/** What the section sheet hands back, by the section's id. */
interface VideoSectionInterface {
    fun onEdit(id: String)
    fun onDelete(id: String)
}

/** The organisation's video sections; a row opens its sheet to rename or delete it. */
class VideoSectionListActivity : AdminContentHost(), VideoSectionInterface {
    companion object {
        lateinit var videoSectionInterface: VideoSectionInterface
    }

    private var sections = listOf<RespVideoItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_list)
        tvContentTitle.setText(R.string.content_sections)
        videoSectionInterface = this
    }

    override fun load() = call(userService.fetchVideoSections(token, orgId)) { answer ->
        sections = answer
        // The click index matches answer because the rows are built from it in order; a null name
        // shows blank and a null id becomes an empty string.
        showRows(answer.map { it.name ?: "" }) {
            VideoActionFragment(ActionType.SECTION, answer[it]._id ?: "", "").show(supportFragmentManager, "action")
        }
    }

    override fun onEdit(id: String) = rename("video/sections", id, sections.firstOrNull { it._id == id }?.name)

    override fun onDelete(id: String) = delete("video/sections", id)
}
