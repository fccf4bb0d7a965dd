/*
 * An event carrying nothing but a video URL string.
 */
package com.talnenia.connect.utils.events

class LecturePlayEvent(val videoURL: String)
