/*
 * Shows a bottom sheet that asks for a tutor or student fee payment, then starts the payment flow.
 * The constructor stores the fee id, flag, type, days, amount and breakdown switch in the fragment
 * arguments, and the getters read them back. onViewCreated fills the texts from those values, and
 * the pay button calls one of two init requests, chosen by type. When a request returns 200, the
 * sheet notifies the listener, opens TutorPaymentActivity with the returned order id, and
 * dismisses itself.
 */
package com.talnenia.connect.admin.views.tutorpayment.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.degust.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.tutorpayment.ReqTutorPaymentInit
import com.talnenia.connect.admin.model.tutorpayment.RespTutorPaymentInit
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.model.fees.ReqStudentfeeInit
import com.talnenia.connect.model.fees.RespStudentFeeInit
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ViewUtils

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TutorPaymentDialog() : BottomSheetDialogFragment() {
    /**
     * Every value except the listener goes into the arguments Bundle. An instance made with the
     * no-arg constructor still has the empty default listener, so calls to click do nothing.
     */
    constructor(
        id: String, flag: Int, type: String, days: Int, amount: Double, mListener: EventListeners,
        isStudentPayable: Boolean = false
    ) : this() {
        arguments = Bundle().apply {
            putString("id", id); putInt("flag", flag); putString("type", type); putInt("days", days)
            putDouble("amount", amount); putBoolean("isStudentPayable", isStudentPayable)
        }
        this.mListener = mListener
    }
    /**
     * Uses requireArguments, so reading this before arguments are set throws an exception. The !!
     * means a missing "id" key also throws.
     */
    val id: String get() = requireArguments().getString("id")!!
    val flag: Int get() = requireArguments().getInt("flag")
    val type: String get() = requireArguments().getString("type")!!
    val days: Int get() = requireArguments().getInt("days")
    val amount: Double get() = requireArguments().getDouble("amount")
    /**
     * The empty object is the default, so click calls are safe to make even when no listener was
     * passed.
     */
    var mListener: EventListeners = object : EventListeners {}
    val isStudentPayable: Boolean get() = requireArguments().getBoolean("isStudentPayable")
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tutor_payment_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The breakdown splits the total into a base and an extra, using the "charges" percentage.
        // The two parts always add back up to amount before rounding.
        if (isStudentPayable) {
            requireView().findViewById<LinearLayout>(R.id.llPaymentbreakUp).visibility =
                View.VISIBLE
            val actualAmount = amount - getGSTAmount(amount)
            val gst = getGSTAmount(amount)
            requireView().findViewById<TextView>(R.id.tvActualAmount).text =
                "Amount: ${roundOffDecimal(actualAmount)}"
            requireView().findViewById<TextView>(R.id.tvGSTAmount).text =
                "Internet charges: ${roundOffDecimal(gst)}"
        }
        // The pay label shows the raw Double, not the rounded value, so it can show forms such as
        // 102.5 or long fractions.
        requireView().findViewById<TextView>(R.id.tvPayNow).text = "Pay ₹${amount}"


        // This first pass sets close visibility and title per flag. Any flag other than 1 or 2
        // leaves the layout defaults.
        when (flag) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.imgClose).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvDays).text = "${days} day(s)"
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.imgClose).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tvDays).text = "${days} day(s)"
                requireView().findViewById<TextView>(R.id.tvDays)
                    .setTextColor(Color.parseColor("#DC644A"))

                requireView().findViewById<TextView>(R.id.tvTitle).text =
                    "You Subscription has expired"
                requireView().findViewById<TextView>(R.id.tvTitle)
                    .setTextColor(Color.parseColor("#DC644A"))
            }
        }

        // This runs after the flag block, so for students it overwrites the title, colour and
        // close visibility set above. It also hides the breakdown even when isStudentPayable
        // showed it.
        if (type == "student") {
            when (flag) {
                1 -> {
                    ViewUtils.show(requireView().findViewById(R.id.imgClose))
                    requireView().findViewById<LinearLayout>(R.id.llDaysLeft).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tvTitle).text =
                        "Happy Learning!"
                    requireView().findViewById<TextView>(R.id.tvTitle)
                        .setTextColor(Color.parseColor("#000000"))
                    val today: Long = System.currentTimeMillis()
                    // The date falls on the last day of the period counted from today. For
                    // example, days = 3 gives today plus 2 days, and days of 0 or less gives
                    // today.
                    val scheduledDate =
                        if (days > 0) today + ((days - 1) * 24L * 60 * 60 * 1000) else today
                    // The pattern has no explicit locale, so the month name follows the device
                    // default locale.
                    val sdf = SimpleDateFormat("d MMMM")
                    val strDate = sdf.format(scheduledDate)
                    requireView().findViewById<TextView>(R.id.tvMessage).text =
                        "In order to avail uninterrupted learning, pay your fee before ${strDate}"
                    ViewUtils.hide(requireView().findViewById(R.id.tvSubtitle))
                    ViewUtils.hide(requireView().findViewById(R.id.llPaymentbreakUp))
                }
                2 -> {
                    ViewUtils.hide(requireView().findViewById(R.id.imgClose))
                    requireView().findViewById<TextView>(R.id.tvTitle).text =
                        "Please resume the service after your payment\nHappy Learning!"
                    requireView().findViewById<LinearLayout>(R.id.llDaysLeft).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tvMessage).text =
                        "Your cooperation is inevitable for us to satisfy your requirements and help you to achieve your dreams!"
                    requireView().findViewById<TextView>(R.id.tvSubtitle).text =
                        "But it seems like you forgot to pay this month's fee \uD83D\uDE41"
                    requireView().findViewById<TextView>(R.id.tvTitle)
                        .setTextColor(Color.parseColor("#000000"))
                    ViewUtils.hide(requireView().findViewById(R.id.llPaymentbreakUp))
                }
            }


        }



        // Closing sends click(1), the same code the successful payment paths send.
        requireView().findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            mListener.click(1)
            dismiss()
        }

        // Only the types "tutor" and "student" start a request. Any other type makes the button do
        // nothing.
        requireView().findViewById<TextView>(R.id.tvPayNow).setOnClickListener {
            if (type == "tutor")
                callTransactionInit(id)
            else if (type == "student") {
                callStudentTransactionInit(id)
            }
        }
    }

    /**
     * Returns the part of amount above its base, where amount = base × (1 + charges/100). With the
     * default charges of 2.95 and amount 102.95, the base is 100 and the result is 2.95.
     */
    private fun getGSTAmount(amount: Double): Double {
        val charges = Prefs.getDouble("charges", 2.95)
        return (amount - (100 / (100 + charges)) * amount)
    }

    private fun roundOffDecimal(number: Double): Double {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        // CEILING rounds up to two decimals, toward positive infinity. For example, 12.341 becomes
        // 12.35. The "#.##" pattern also drops trailing zeros, so 12.50 shows as 12.5.
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    fun callTransactionInit(id: String) {
        // The stored token gets a "Bearer " prefix. If nothing is stored, the default " " is sent
        // instead.
        val token = "Bearer " + Prefs.getString("token", " ")
        val dto = ReqTutorPaymentInit()
        dto.orgId = Prefs.getString("my_organization", "")
        dto.tutorFeeId = id
        userService.initTutorPayment(token, dto).enqueue(object :
            Callback<RespTutorPaymentInit> {
            override fun onFailure(call: Call<RespTutorPaymentInit>, t: Throwable) {
                // If the fragment is detached, context would be unusable for the Toast.
                if (!isAdded) return
                Toast.makeText(context, "Error initiating transaction", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<RespTutorPaymentInit>,
                response: Response<RespTutorPaymentInit>
            ) {
                // A sheet closed before the answer came has nothing left to act on.
                if (!isAdded) return
                // Only status 200 moves on. Any other status leaves the sheet open and shows no
                // message.
                if (response.code() == 200) {
                    val respDto = response.body()
                    // The !! assumes a 200 response always has a body. A null body would throw
                    // here.
                    Toast.makeText(context, respDto!!.message, Toast.LENGTH_SHORT)
                        .show()
                    // The listener is told before the activity starts and before the sheet
                    // dismisses.
                    mListener.click(1)
                    val intent = Intent(context, TutorPaymentActivity::class.java)
                    intent.putExtra("type", "tutor")
                    // The key "tutorfeeId" differs from the student key "studentfeeid".
                    // TutorPaymentActivity has to read the one that matches the "type" extra.
                    intent.putExtra("tutorfeeId", id)
                    intent.putExtra("razorpayOrderId", respDto.razorpayOrderId)
                    startActivity(intent)
                    dismiss()
                }


            }
        })
    }

    /**
     * This mirrors callTransactionInit but uses the student request and response types. Unlike the
     * tutor path, it shows no server message on success.
     */
    fun callStudentTransactionInit(id: String) {
        val token = "Bearer " + Prefs.getString("token", " ")
        val dto = ReqStudentfeeInit()
        dto.orgId = Prefs.getString("my_organization", "")
        dto.studentFeeId = id
        userService.studentPaymentInit(token, dto).enqueue(object :
            Callback<RespStudentFeeInit> {
            override fun onFailure(call: Call<RespStudentFeeInit>, t: Throwable) {
                if (!isAdded) return
                Toast.makeText(context, "Error initiating transaction", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<RespStudentFeeInit>,
                response: Response<RespStudentFeeInit>
            ) {
                // Same guard as the tutor callback, so a detached fragment starts no activity and
                // does not dismiss.
                if (!isAdded) return
                if (response.code() == 200) {
                    val respDto = response.body()
                    mListener.click(1)
                    val intent = Intent(context, TutorPaymentActivity::class.java)
                    intent.putExtra("type", "student")
                    intent.putExtra("studentfeeid", id)
                    // The !! assumes a 200 response carries a body. The order id is passed under
                    // the same key the tutor path uses.
                    intent.putExtra("razorpayOrderId", respDto!!.razorpayOrderId)
                    startActivity(intent)
                    dismiss()
                }
            }
        })
    }
}
