/*
 * Shows doubts in a RecyclerView, one item_doubt row per entry of doubtsList. onCreateViewHolder
 * inflates a row and gives the holder the click callback. onBindViewHolder passes the doubt at
 * that position, along with the view model and image helper, to bindData, which fills the row. The
 * adapter reads the caller's list directly by index, so any change to that list must be reported
 * to the RecyclerView before the next layout.
 */
package com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.degust.connect.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.TimeUtility

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_doubt.view.*

class DoubtsAdapter(private val doubtsList: MutableList<Doubt>,
                    private val doubtViewModel: DoubtsViewModel,
                    private val imageHelper: ImageHelper,
                    private val onClick: (Doubt) -> Unit) :
        RecyclerView.Adapter<DoubtsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_doubt, parent, false),onClick)

    override fun getItemCount(): Int = doubtsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val doubt = doubtsList[position]
        holder.bindData(doubt,doubtViewModel,imageHelper)

    }

    class ViewHolder(override val containerView: View,private val onClick: (Doubt) -> Unit):
            RecyclerView.ViewHolder(containerView),LayoutContainer {
        fun bindData(doubt: Doubt, doubtViewModel: DoubtsViewModel,imageHelper: ImageHelper) {
            // An image of null or at most two characters counts as none: "ab" hides the view,
            // while "abc" goes to loadDoubtImage. Both branches set visibility because a recycled
            // row may still carry the last state.
            if (doubt.image == null || !(doubt.image!!.length>2)) {
                containerView.doubt_image.visibility = View.GONE
            } else {
                imageHelper.loadDoubtImage(containerView.doubt_image,doubt.image)
                containerView.doubt_image.visibility = View.VISIBLE
            }
            containerView.doubt_title.text = doubt.title
            containerView.doubt_desc.text =doubt.description
            containerView.userName.text = doubt.askedBy.name
            // The timestamp view gets the millisecond value that TimeUtility.convertTimeToMillisec
            // derives from created_at.
            containerView.timestamp.setReferenceTime(TimeUtility.convertTimeToMillisec(doubt.created_at))
            // A null or empty avatar takes the fixed fallback image; any other string goes to
            // Picasso as given.
            if (doubt.askedBy.avatar != null&& doubt.askedBy.avatar!="") {
                Picasso.get().load(doubt.askedBy.avatar).into(containerView.userImage)
            } else {
                // Fallback avatar when the user has none
                Picasso.get().load("https://cdn.example/1553536502721.png").into(containerView.userImage)
            }
            // The icon and the listener are reset on every bind so they show the doubt now shown,
            // not an earlier one.
            containerView.markBookmark_one.setImageResource(R.drawable.ic_bookmark)
            containerView.markBookmark_one.setOnClickListener {

                // The lambda captures this bind's doubt, so the request names the doubt shown when
                // the listener was set.
                val map = HashMap<String, Any?>()
                map["bookmarkId"] = doubt.id
                map["category"] = "doubt"
                map["comments"] = doubt.title

                doubtViewModel.storeBookMarkOnServer(map)
                // The icon turns bookmarked as soon as storeBookMarkOnServer returns; nothing here
                // checks the outcome.
                containerView.markBookmark_one.setImageResource(R.drawable.ic_bookmarked)
            }

            // Set again on each bind so a recycled row reports its current doubt.
            containerView.setOnClickListener{onClick(doubt)}

        }
        
    }
}
