/*
 * Shows a rounded bottom sheet whose visible rows and click handlers depend on an ActionType
 * passed in the arguments with an id and a URL. CONTENT and VIEWABLE_CONTENT reveal the play row,
 * relabelled as download or view, and send every action to the static interface on
 * AdminContentListActivity. SECTION sends edit and delete to VideoSectionListActivity. LECTURE
 * reveals the play and stats rows, posts play and delete as EventBus events, and sends stats and
 * edit to VideoLectureListActivity. Any type not listed wires nothing except close, and every
 * action dismisses the sheet after it runs.
 */
package com.talnenia.connect.admin.views.content.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.views.content.ActionType
import com.talnenia.connect.admin.views.content.activity.AdminContentListActivity
import com.talnenia.connect.admin.views.content.activity.VideoLectureListActivity
import com.talnenia.connect.admin.views.content.activity.VideoSectionListActivity
import com.talnenia.connect.utils.events.LectureDeleteEvent
import com.talnenia.connect.utils.events.LecturePlayEvent
import org.greenrobot.eventbus.EventBus

class VideoActionFragment():
    RoundedBottomSheetDialogFragment(){
    /**
     * All three values go into the arguments so they can be read after recreation; the two string
     * getters throw through !! if their key is missing.
     */
    constructor(type: ActionType, commonId: String, videoURL: String) : this() {
        arguments = Bundle().apply { putSerializable("type", type); putString("commonId", commonId); putString("videoURL", videoURL) }
    }
    private val type: ActionType get() = requireArguments().getSerializable("type") as ActionType
    private val commonId: String get() = requireArguments().getString("commonId")!!
    private val videoURL: String get() = requireArguments().getString("videoURL")!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_action_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Rows that a branch does not make visible keep the visibility set in the layout.
        when(type){

            ActionType.CONTENT ->{
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction).text = getString(R.string.download)
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction).visibility = View.VISIBLE
                requireView().findViewById<View>(com.connect.talnenia.R.id.view2).visibility = View.VISIBLE
                // The icon needs explicit bounds, here a 32-pixel square, because
                // setCompoundDrawables draws nothing without them.
                leftDrawable(
                    requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction),
                    R.drawable.ic_download, 32
                )
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction).setOnClickListener {
                    // Download and view pass the URL, while edit and delete pass commonId.
                    AdminContentListActivity.adminContentListInterface.onDownload(videoURL)
                    dismiss()
                }

                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvEditAction).setOnClickListener {
                    AdminContentListActivity.adminContentListInterface.onEdit(commonId)
                    dismiss()
                }

                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDeleteAction).setOnClickListener {
                    AdminContentListActivity.adminContentListInterface.onDelete(commonId)
                    dismiss()
                }
            }

            ActionType.VIEWABLE_CONTENT ->{
                // Unlike the download label, this label is a literal and not a string resource.
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction).text = "View"
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction).visibility = View.VISIBLE
                requireView().findViewById<View>(com.connect.talnenia.R.id.view2).visibility = View.VISIBLE
                leftDrawable(
                    requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction),
                    R.drawable.zm_mm_template_eye_icon, 32
                )
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction).setOnClickListener {
                    AdminContentListActivity.adminContentListInterface.onView(videoURL)
                    dismiss()
                }

                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvEditAction).setOnClickListener {
                    AdminContentListActivity.adminContentListInterface.onEdit(commonId)
                    dismiss()
                }

                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDeleteAction).setOnClickListener {
                    AdminContentListActivity.adminContentListInterface.onDelete(commonId)
                    dismiss()
                }
            }

            ActionType.SECTION ->{
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvEditAction).setOnClickListener {
                    VideoSectionListActivity.videoSectionInterface.onEdit(commonId)
                    dismiss()
                }

                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDeleteAction).setOnClickListener {
                   VideoSectionListActivity.videoSectionInterface.onDelete(commonId)
                    dismiss()
                }
            }

            // Besides the play row and its divider view2, this branch also reveals the stats row
            // and its divider view4.
            ActionType.LECTURE ->{
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction).visibility= View.VISIBLE
                requireView().findViewById<View>(com.connect.talnenia.R.id.view2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvStatsAction).visibility = View.VISIBLE
                requireView().findViewById<View>(com.connect.talnenia.R.id.view4).visibility = View.VISIBLE

                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvPlayAction).setOnClickListener {
                    // Play and delete go through EventBus and reach only subscribers registered
                    // when the event is posted; stats and edit call the activity's interface
                    // directly.
                    EventBus.getDefault().post(LecturePlayEvent(videoURL))
                    dismiss()
                }

                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvStatsAction).setOnClickListener {
                    VideoLectureListActivity.lectureListInterface.onVisitStats(commonId)
                    dismiss()
                }

                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvEditAction).setOnClickListener {
                    VideoLectureListActivity.lectureListInterface.onEdit(commonId)
                    dismiss()
                }

                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDeleteAction).setOnClickListener {
                    EventBus.getDefault().post(LectureDeleteEvent(commonId))
                    dismiss()
                }

            }

            else -> {

            }
        }

        // Close is wired after the when, so it works for every type, including the unlisted ones.
        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivClose).setOnClickListener {
            dismiss()
        }

    }

    /**
     * Every caller passes an id, so the default of 0 is never used here; size sets both the width
     * and the height of the bounds, starting at the origin.
     */
    private fun leftDrawable(
        textView: TextView,
        id: Int = 0,
        size: Int
    ) {
        val drawable: Drawable? = textView.resources.getDrawable(id)
        drawable?.setBounds(0, 0, size, size)

        // Replaces all four compound drawables, which clears any top, right or bottom drawable set
        // in the layout.
        textView.setCompoundDrawables(
            drawable, null, null,
            null
        )
    }

}
