package com.talnenia.connect.admin.views.content

/** What a VideoActionFragment acts on. */
enum class ActionType { CONTENT, VIEWABLE_CONTENT, SECTION, LECTURE }
