/*
 * Shows the survey's last page. Its submit button calls onFinishFeedback on the interface kept in
 * AdminFeedbackActivity's companion; the page sends nothing itself.
 */
package com.talnenia.connect.admin.views.feedback.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity.Companion.adminFeedbackInterface

/** Page 10, after the comments: the button that sends the answers. */
class FeedbackFinishFragment : Fragment(R.layout.fragment_feedback_finish) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btnSubmitFeedback).setOnClickListener { adminFeedbackInterface.onFinishFeedback() }
    }
}
