/*
 * Shows a rounded bottom sheet with close, edit and delete actions for one subfolder item. The
 * item and its list position are kept in the fragment's arguments, so they can be read again after
 * the fragment is recreated. The delete callback cannot go in a Bundle, so it is held only in a
 * field that the secondary constructor sets. Edit opens AddContentSubFolder with the item's id and
 * name as extras, and delete hands the position back to the listener. Both close the sheet
 * afterwards.
 */
package com.talnenia.connect.admin.views.content.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.content.activity.AddContentSubFolder
import com.talnenia.connect.model.content.FilesItem

class SubfolderActionFragment():RoundedBottomSheetDialogFragment(){
    /**
     * Only filesItem and pos go into the arguments; a fragment rebuilt through the no-arg
     * constructor keeps them but falls back to the default listener.
     */
    constructor(filesItem: FilesItem, pos: Int, mListener: EventListeners) : this() {
        arguments = Bundle().apply { putSerializable("filesItem", filesItem); putInt("pos", pos) }
        this.mListener = mListener
    }
    /**
     * Read from the arguments on every access; requireArguments throws if the sheet was built with
     * the no-arg constructor alone.
     */
    val filesItem: FilesItem get() = requireArguments().getSerializable("filesItem") as FilesItem
    val pos: Int get() = requireArguments().getInt("pos")
    /**
     * An empty object : EventListeners {} compiles only because every interface member has a
     * default body, so click(pos) on this default runs that body.
     */
    var mListener: EventListeners = object : EventListeners {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system, the sheet no longer has the caller's listener, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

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
            // The extras are read at click time, and startActivity runs before dismiss while the
            // fragment is still attached.
            val intent = Intent(context, AddContentSubFolder::class.java)
            intent.putExtra("folder_id", filesItem._id)
            intent.putExtra("folder_name", filesItem.name)
            startActivity(intent)
            dismiss()
        }

        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDeleteAction).setOnClickListener {
            // Only the position is reported, so the listener has to map it back to the item in its
            // own list.
            mListener.click(pos)
            dismiss()
        }

    }

}
