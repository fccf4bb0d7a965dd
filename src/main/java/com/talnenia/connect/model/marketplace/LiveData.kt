/*
 * Holds read-only values for one meeting entry: its identifiers, text, start time, URL, room name
 * and meeting-provider settings.
 */
package com.talnenia.connect.model.marketplace

data class LiveData(
        val cid: String,
        val description: String,
        val hosted_meeting: Boolean,
        val is_zoom: Boolean,
        val jitsi_id: String,
        val room_name: String,
        val start_time: String,
        val title: String,
        val url: String,
        val zoom_password: String
)
