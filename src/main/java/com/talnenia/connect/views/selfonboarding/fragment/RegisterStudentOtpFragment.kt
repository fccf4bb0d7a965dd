/*
 * A bottom sheet that takes an OTP and exchanges it with the rest of the app only through the
 * default EventBus. A completed code is posted as a VerifyOtpEvent and a progress view is shown.
 * An incoming SetOtpEvent fills the field, and a DismissEvent either plays the verified animation,
 * which closes the sheet when it ends, or hides the progress view. A countdown keeps the resend
 * button disabled, and once it ends a tap posts a ResendOtpEvent and closes the sheet. The sheet
 * is subscribed only between onStart and onStop, so events posted outside that span are not
 * delivered to it.
 */
package com.talnenia.connect.views.selfonboarding.fragment

import android.animation.Animator
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.mukesh.OtpView
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.ResendOtpEvent
import com.talnenia.connect.utils.events.SetOtpEvent
import com.talnenia.connect.utils.events.VerifyOtpEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RegisterStudentOtpFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * The number goes into the arguments bundle so it is kept when the system recreates the
     * fragment through the no-argument constructor.
     */
    constructor(phoneNum: String?) : this() { arguments = Bundle().apply { putString("phoneNum", phoneNum) } }
    /**
     * Read fresh on every access; requireArguments throws if the fragment was built with the
     * no-argument constructor and never given arguments.
     */
    private val phoneNum: String? get() = requireArguments().getString("phoneNum")

    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_student_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startTimer()
        // A null or blank number shows the generic string resource, and otherwise the number is
        // inserted into the prompt text.
        if(phoneNum.isNullOrBlank())
        {
            this.view?.findViewById<TextView>(R.id.tvPhoneText)!!.text = getString(R.string.enter_the_otp_we_sent_to_your_mobile_number)
        }
        else
        {
            this.view?.findViewById<TextView>(R.id.tvPhoneText)!!.text = "Enter the OTP we sent to your mobile number ending in $phoneNum"
        }

        // Closing stops the countdown and clears the entered code before dismissing.
        this.view?.findViewById<ImageButton>(R.id.ibClose)!!.setOnClickListener {
            timer?.cancel()
            this.view?.findViewById<OtpView>(R.id.otp_view)!!.setText("")
            dismiss()
        }

        // The progress view stays visible until a DismissEvent hides it with flag 2 or replaces
        // the content with flag 1.
        this.view?.findViewById<OtpView>(R.id.otp_view)!!.setOtpCompletionListener {otp ->
            EventBus.getDefault().post(VerifyOtpEvent(otp))
            ViewUtils.show(this.view?.findViewById<View>(R.id.progress)!!)
        }
    }

    private fun showVerifiedAnimation()
    {
        ViewUtils.hide(view?.findViewById<View>(R.id.llContainer)!!)
        ViewUtils.show(view?.findViewById<View>(R.id.llAnimation)!!)
        view?.findViewById<LottieAnimationView>(R.id.lavVerified)!!.playAnimation()
        // Animation end is the only place this path calls dismiss, so the sheet stays open for the
        // full animation.
        view?.findViewById<LottieAnimationView>(R.id.lavVerified)!!.addAnimatorListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
    }

    // Resend stays disabled for 45 seconds, counting down once per second
    private fun startTimer()
    {
        view?.findViewById<MaterialButton>(R.id.btnResend)!!.isEnabled = false
        // Any earlier countdown is cancelled first, so only one timer ever updates the button.
        timer?.cancel()
        timer = object : CountDownTimer(45000, 1000)
        {
            override fun onTick(t: Long)
            {
                // t is the time left in milliseconds, and integer division rounds it down, so
                // 44500 ms shows "Resend in 44 sec".
                view?.findViewById<MaterialButton>(R.id.btnResend)!!.text = "Resend in ${(t / 1000).toInt()} sec"
            }

            override fun onFinish()
            {
                view?.findViewById<MaterialButton>(R.id.btnResend)!!.isEnabled = true
                view?.findViewById<MaterialButton>(R.id.btnResend)!!.text = "Resend OTP"
                // The resend click handler is attached only here, after the countdown has
                // finished.
                view?.findViewById<MaterialButton>(R.id.btnResend)!!.setOnClickListener {
                    EventBus.getDefault().post(ResendOtpEvent())
                    view?.findViewById<OtpView>(R.id.otp_view)!!.setText("")
                    dismiss()
                    timer?.cancel()
                }
            }
        }
        timer?.start()
    }

    @Subscribe
    fun onSetOtpEvent(event: SetOtpEvent)
    {
        view?.findViewById<OtpView>(R.id.otp_view)!!.setText(event.otp)
    }

    @Subscribe
    fun onDismissEvent(event: DismissEvent)
    {
        // Only flags 1 and 2 do anything; any other value is ignored.
        when(event.flag)
        {
            1 -> { showVerifiedAnimation() }
            2 -> { ViewUtils.hide(view?.findViewById<View>(R.id.progress)!!) }
        }
    }

    override fun onStart()
    {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop()
    {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Cancelling here stops the countdown when the fragment is destroyed without the close or
        // resend buttons being used.
        timer?.cancel()
    }
}
