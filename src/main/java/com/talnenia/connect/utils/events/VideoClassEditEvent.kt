/*
 * An event carrying a single RespFetchVideoBatch item.
 */
package com.talnenia.connect.utils.events

import com.talnenia.connect.admin.model.content.RespFetchVideoBatch

class VideoClassEditEvent(val classItem: RespFetchVideoBatch)
