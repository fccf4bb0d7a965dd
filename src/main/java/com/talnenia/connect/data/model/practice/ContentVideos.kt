/*
 * Wraps an optional list of videos, each with an optional title and url.
 */
package com.talnenia.connect.data.model.practice

data class ContentVideos(
    val videos: List<Video>? = null
) {
    data class Video(
        val title: String? = null,
        val url: String? = null
    )
}
