/*
 * Shows the survey's first page. Its start button calls onStartFeedback on the interface kept in
 * AdminFeedbackActivity's companion; the page itself does nothing more.
 */
package com.talnenia.connect.admin.views.feedback.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity.Companion.adminFeedbackInterface

/** Page 0: what the survey is, and the button that starts it. */
class FeedbackStartFragment : Fragment(R.layout.fragment_feedback_start) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btnStartFeedback).setOnClickListener { adminFeedbackInterface.onStartFeedback() }
    }
}
