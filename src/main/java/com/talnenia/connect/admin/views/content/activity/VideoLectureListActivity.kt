/*
 * Lists the organisation's video lectures and acts on the one picked in its action sheet. load
 * fetches the lectures, keeps them in lectures and shows their names, and a tapped row opens
 * VideoActionFragment with that lecture's id and url. Stats and renaming come back through the
 * static lectureListInterface set in onCreate. Play and delete arrive as EventBus events, which
 * this activity receives only between onStart and onStop.
 */
package com.talnenia.connect.admin.views.content.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.degust.connect.R
import com.talnenia.connect.admin.model.content.RespVideoItem
import com.talnenia.connect.admin.views.content.ActionType
import com.talnenia.connect.admin.views.content.fragment.VideoActionFragment
import com.talnenia.connect.utils.events.LectureDeleteEvent
import com.talnenia.connect.utils.events.LecturePlayEvent
import kotlinx.android.synthetic.main.activity_content_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** What the lecture sheet hands back, by the lecture's id; play and delete come as events. */
interface LectureListInterface {
    fun onVisitStats(id: String)
    fun onEdit(id: String)
}

/** The organisation's lectures; a row opens its sheet to play, see who watched, rename or delete it. */
class VideoLectureListActivity : AdminContentHost(), LectureListInterface {
    companion object {
        lateinit var lectureListInterface: LectureListInterface
    }

    private var lectures = listOf<RespVideoItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_list)
        tvContentTitle.setText(R.string.content_lectures)
        // Set on every onCreate, so the field points at the most recently created instance.
        lectureListInterface = this
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun load() = call(userService.fetchLectures(token, orgId)) { answer ->
        lectures = answer
        // Row i shows answer[i]'s name, blank when null, so the click index it also indexes
        // answer; a null id or url is passed as an empty string.
        showRows(answer.map { it.name ?: "" }) {
            VideoActionFragment(ActionType.LECTURE, answer[it]._id ?: "", answer[it].url ?: "").show(supportFragmentManager, "action")
        }
    }

    /** Plays the lecture's video in the device's player. */
    @Subscribe
    fun onPlay(event: LecturePlayEvent) {
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(event.videoURL), "video/*"))
    }

    @Subscribe
    fun onDelete(event: LectureDeleteEvent) = delete("video/lectures", event.lectureId)

    override fun onVisitStats(id: String) = call(userService.fetchLectureStats(token, id)) { stats ->
        val viewers = stats.viewers.orEmpty()
        // The title comes from the last loaded list; an id missing from it gives a null title.
        AlertDialog.Builder(this).setTitle(lectures.firstOrNull { it._id == id }?.name)
            .setMessage(resources.getQuantityString(R.plurals.content_views, viewers.size, viewers.size) + "\n" + viewers.joinToString("\n"))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Passes the current name, or null when the id is not in the last loaded list.
     */
    override fun onEdit(id: String) = rename("video/lectures", id, lectures.firstOrNull { it._id == id }?.name)
}
