package com.talnenia.connect.model.marketplace

data class ImageGallery(
    val images: List<String>? = null
)
