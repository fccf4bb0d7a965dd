/*
 * Shows a rounded bottom sheet with close, edit and delete actions for one video batch, which is
 * stored in the arguments as a serializable RespFetchVideoBatch. Edit posts a VideoClassEditEvent
 * carrying the whole item through EventBus. Delete passes the item's _id to the static interface
 * on AdminVideoContentActivity for confirmation. Each action dismisses the sheet after it runs.
 */
package com.talnenia.connect.admin.views.content.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.model.content.RespFetchVideoBatch
import com.talnenia.connect.admin.views.content.activity.AdminVideoContentActivity
import com.talnenia.connect.utils.events.VideoClassEditEvent
import org.greenrobot.eventbus.EventBus

class VideoClassActionFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * The item is stored in the arguments so a recreated sheet can read it; the getter throws if
     * the sheet was built without them.
     */
    constructor(classItem: RespFetchVideoBatch) : this() { arguments = Bundle().apply { putSerializable("classItem", classItem) } }
    private val classItem: RespFetchVideoBatch get() = requireArguments().getSerializable("classItem") as RespFetchVideoBatch

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_action_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvEditAction).setOnClickListener {
            // The event reaches only subscribers registered at the time of posting.
            EventBus.getDefault().post(VideoClassEditEvent(classItem))
            dismiss()
        }

        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDeleteAction).setOnClickListener {
            // The !! makes an item without an _id throw here before any delete request is sent.
            AdminVideoContentActivity.adminVideoContentInterface.onDeleteConfirmation(classItem._id!!)
            dismiss()
        }

    }
}
