package com.talnenia.connect.admin.views.content.activity

import android.app.AlertDialog
import android.os.Bundle
import com.degust.connect.R
import com.talnenia.connect.admin.views.content.fragment.VideoClassActionFragment
import com.talnenia.connect.utils.events.VideoClassEditEvent
import kotlinx.android.synthetic.main.activity_content_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** What the video class sheet hands back: a delete to confirm. Edit comes as VideoClassEditEvent. */
interface AdminVideoContentInterface {
    fun onDeleteConfirmation(id: String)
}

/** The organisation's video classes; a row opens its sheet to rename or delete the class. */
class AdminVideoContentActivity : AdminContentHost(), AdminVideoContentInterface {
    companion object {
        lateinit var adminVideoContentInterface: AdminVideoContentInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_list)
        tvContentTitle.setText(R.string.content_video_classes)
        adminVideoContentInterface = this
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun load() = call(userService.fetchVideoBatches(token, orgId)) { answer ->
        showRows(answer.map { it.name ?: "" }) { VideoClassActionFragment(answer[it]).show(supportFragmentManager, "action") }
    }

    @Subscribe
    fun onEdit(event: VideoClassEditEvent) = rename("video/classes", event.classItem._id ?: "", event.classItem.name)

    /** Deletes the class, with its sections and lectures, once the admin confirms. */
    override fun onDeleteConfirmation(id: String) {
        AlertDialog.Builder(this).setMessage(R.string.content_delete_class)
            .setPositiveButton(R.string.content_delete) { _, _ -> delete("video/classes", id) }
            .setNegativeButton(R.string.content_cancel, null)
            .show()
    }
}
