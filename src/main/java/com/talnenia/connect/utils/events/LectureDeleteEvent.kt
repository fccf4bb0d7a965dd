/*
 * An event carrying nothing but a lecture's id string.
 */
package com.talnenia.connect.utils.events

class LectureDeleteEvent(val lectureId: String)
