package com.talnenia.connect.utils

import android.widget.ImageView
import com.squareup.picasso.Picasso

/** Loads the pictures attached to doubts. */
class ImageHelper {
    fun loadDoubtImage(imageView: ImageView, url: String?) {
        Picasso.get().load(url).into(imageView)
    }
}
