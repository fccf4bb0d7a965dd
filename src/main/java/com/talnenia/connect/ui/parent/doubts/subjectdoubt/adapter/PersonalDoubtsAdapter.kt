/*
 * Lists a user's own doubts in a RecyclerView with the item_doubt_personal layout, following the
 * same steps as DoubtsAdapter. onCreateViewHolder builds a holder with the click callback.
 * onBindViewHolder hands the doubt at the given position, the view model and the image helper to
 * bindData. bindData sets the image, text, author and time views, and it wires the markBookmark
 * icon and the row click. The caller keeps ownership of doubtsList, and the adapter indexes it
 * live, so size changes need a matching notify call.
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
import kotlinx.android.synthetic.main.item_doubt_personal.view.*

class PersonalDoubtsAdapter(private val doubtsList: MutableList<Doubt>,
                            private val doubtsViewModel: DoubtsViewModel,
                            private val imageHelper: ImageHelper,
                            private val onClick: (Doubt) -> Unit) :
        RecyclerView.Adapter<PersonalDoubtsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonalDoubtsAdapter.ViewHolder {
        // Inflating with attachToRoot false lets RecyclerView add the view to parent itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_doubt_personal,parent,false),onClick)
    }

    override fun getItemCount(): Int {
        return doubtsList.size
    }

    override fun onBindViewHolder(holder: PersonalDoubtsAdapter.ViewHolder, position: Int) {
        // position comes from RecyclerView and stays within 0 until getItemCount() only while the
        // list matches what it was last told.
        val doubt = doubtsList[position]
        holder.bindData(doubt,doubtsViewModel,imageHelper)
    }

    class ViewHolder(override val containerView: View, private val onClick: (Doubt) -> Unit): RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(doubt: Doubt, doubtsViewModel: DoubtsViewModel,imageHelper: ImageHelper) {
            // Null, or a string of length 0 to 2, hides doubt_image; a length of 3 or more loads
            // it. Visibility is reset in both branches so a reused holder does not keep the last
            // row's state.
            if (doubt.image == null || !(doubt.image!!.length>2)) {
                containerView.doubt_image.visibility = View.GONE
            } else {
                imageHelper.loadDoubtImage(containerView.doubt_image,doubt.image)
                containerView.doubt_image.visibility = View.VISIBLE
            }
            containerView.doubt_title.text = doubt.title
            containerView.doubt_desc.text =doubt.description
            containerView.userName.text = doubt.askedBy.name
            containerView.timestamp.setReferenceTime(TimeUtility.convertTimeToMillisec(doubt.created_at))
            // The fallback image is used for both a null avatar and "".
            if (doubt.askedBy.avatar != null&& doubt.askedBy.avatar!="") {
                Picasso.get().load(doubt.askedBy.avatar).into(containerView.userImage)
            } else {
                // Fallback avatar when the user has none
                Picasso.get().load("https://cdn.example/1553536502721.png").into(containerView.userImage)
            }
            // Each bind resets the icon and replaces the listener, so a reused holder shows and
            // bookmarks the doubt it now shows.
            containerView.markBookmark.setImageResource(R.drawable.ic_bookmark)
            containerView.markBookmark.setOnClickListener {
                // The bookmark request holds the doubt's id, the fixed category "doubt" and the
                // title under comments.
                val map = HashMap<String, Any?>()
                map["bookmarkId"] = doubt.id
                map["category"] = "doubt"
                map["comments"] = doubt.title

                doubtsViewModel.storeBookMarkOnServer(map)
                // The bookmarked icon is shown without waiting on any result, and the next bind
                // turns it back to ic_bookmark.
                containerView.markBookmark.setImageResource(R.drawable.ic_bookmarked)
            }
            // The row click passes the doubt captured in this bind to the adapter's onClick.
            containerView.setOnClickListener{onClick(doubt)}
        }
    }
}
