// Stand-in for LikeButton (com.like), which the registry does not serve: a toggle drawn as a star,
// filled when liked. A tap flips it and tells the listener; setLiked sets it without telling.
package com.like

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

interface OnLikeListener {
    fun liked(likeButton: LikeButton)
    fun unLiked(likeButton: LikeButton)
}

class LikeButton(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var liked = false
    private var listener: OnLikeListener? = null

    init {
        gravity = Gravity.CENTER
        textSize = 24f
        setLiked(false)
        setOnClickListener {
            setLiked(!liked)
            if (liked) listener?.liked(this) else listener?.unLiked(this)
        }
    }

    fun setLiked(liked: Boolean) {
        this.liked = liked
        text = if (liked) "★" else "☆"
        setTextColor(if (liked) Color.parseColor("#FFA000") else Color.GRAY)
    }

    fun setOnLikeListener(listener: OnLikeListener) {
        this.listener = listener
    }
}
