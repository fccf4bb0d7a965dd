/*
 * Groups one marketplace item's values into a single read-only record: text, prices, content
 * lists, nested book, gallery and section objects, purchase state and rating.
 */
package com.talnenia.connect.model.marketplace

/**
 * Every property is read-only and non-nullable, and the generated equals, hashCode and copy use
 * all of them.
 */
data class DetailsData(
        val allowed_content_types : List<String>,
        val book_details : BookDetails,
        val committed: Boolean,
        val courses: List<String>,
        val created_at: String,
        val description: String,
        val duration_days: Int,
        val id: String,
        val image_gallery: ImageGallery,
        val include_handling_fee: Boolean,
        val orgId: String,
        val payable_cost: Double,
        val price: Double,
        val sections: List<Section>,
        val tags: List<String>,
        val title: String,
        val is_purchased :Boolean,
        val type:String,
        val pkg_rating :Float,
        val inv_id : String
)
