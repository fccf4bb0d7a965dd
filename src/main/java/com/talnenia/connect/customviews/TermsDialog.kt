/*
 * Shows the terms dialog fragment. Its continue button posts a TermsEvent with the checkbox state
 * on the EventBus and then dismisses, so subscribers get the user's choice whether or not the box
 * is ticked.
 */
package com.talnenia.connect.customviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.degust.connect.R
import com.talnenia.connect.utils.events.TermsEvent
import org.greenrobot.eventbus.EventBus

class TermsDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.terms_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.btContinue).setOnClickListener {
            // The checkbox is read at click time, so the event carries its latest state.
            EventBus.getDefault().post(TermsEvent(view.findViewById<CheckBox>(R.id.cb).isChecked))
            dismiss()
        }
    }
}
