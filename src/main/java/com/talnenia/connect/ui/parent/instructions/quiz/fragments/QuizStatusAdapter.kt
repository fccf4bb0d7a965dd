/*
 * Draws a grid of numbered cells, one per QuestionNumber, and colours each one by the status that
 * applicationDao.queStatus returns for its questionId. onCreateViewHolder inflates item_number and
 * passes the click callback to each ViewHolder. onBindViewHolder hands the question, the DAO and
 * the resume list to bindData, which does all the styling. When the "resumebar" preference is
 * true, bindData also looks in the first resume entry for a saved response to the question, and a
 * match marks the cell attempted. Each cell shows its adapter position plus one and reports that
 * position through onClick when tapped.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.data.model.quiz.QuestionNumber
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.persistance.dao.ApplicationDao

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_number.view.*

class QuizStatusAdapter(
    private val questionNumbers: List<QuestionNumber>,
    private val applicationDao: ApplicationDao,
    private val list: List<RespResumeQuiz>,
    private val context: Context,
    private val onClick: (Int) -> Unit
) :
    RecyclerView.Adapter<QuizStatusAdapter.ViewHolder>() {

    // Holds one item_number cell. The onClick callback comes from the adapter and is given the
    // holder's adapter position.
    class ViewHolder(override val containerView: View, private val onClick: (Int) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Restyles the background and text colour on each call, because RecyclerView reuses
         * holders for different questions. Both resumebar paths paint the same status colours.
         * They differ only in the resume-response pass, which can leave the cell attempted when
         * the DAO status is not 1, 2 or 5.
         */
        fun bindData(
            context: Context,
            questionNumber: QuestionNumber,
            applicationDao: ApplicationDao,
            list: List<RespResumeQuiz>
        ) {

            // Padding is read before any background is set, because setting a background drawable
            // that carries its own padding replaces the view's padding. It is restored after
            // styling.
            val paddingBottom = containerView.numberView.paddingBottom
            val paddingLeft = containerView.numberView.paddingLeft
            val paddingRight = containerView.numberView.paddingRight
            val paddingTop = containerView.numberView.paddingTop

            // With this preference set, list must hold at least one entry whose responses is
            // non-null. Only list[0] is read, and the !! operators throw otherwise.
            if (Prefs.getBoolean("resumebar", false)) {
                // Set when a saved response matched this question, so the final unattempted branch
                // below does not overwrite that colour.
                var resumed = false

                // Mark questions that already have a saved response as attempted
                for (i in 0 until list[0].responses!!.size) {

                    // Responses are matched by questionId. If several responses share the id, each
                    // match repaints the same colour.
                    if (questionNumber.questionId == list[0].responses!![i]!!.questionId) {
                        // A response counts as attempted when its options list is non-empty or its
                        // answer is non-blank. Either check is enough on its own: empty options
                        // with the answer "b" still mark the cell.
                        if (list[0].responses!![i]!!.options != null) {
                            if (list[0].responses!![i]!!.options!!.isEmpty() == false) {

                                containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                                // The cast requires tags_rounded_corners to inflate to a
                                // GradientDrawable. Any other drawable type throws
                                // ClassCastException here.
                                val drawable =
                                    containerView.numberView.background as GradientDrawable
                                drawable.setColor(ContextCompat.getColor(context, R.color.attempted))
                                containerView.numberView.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.white
                                    )
                                )
                                resumed = true

                            }
                        }

                        // Null answers and whitespace-only answers are both ignored.
                        if (list[0].responses!![i]!!.answer != null) {
                            if (list[0].responses!![i]!!.answer!!.isBlank() == false) {

                                containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                                val drawable =
                                    containerView.numberView.background as GradientDrawable
                                drawable.setColor(ContextCompat.getColor(context, R.color.attempted))
                                containerView.numberView.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.white
                                    )
                                )
                                resumed = true

                            }
                        }
                    }
                }

                // Every branch of this chain sets both the background and the text colour, so a
                // recycled holder never keeps a previous row's colours. Status 1 gives attempted,
                // 2 yellow, 5 red_active, and any other value unattempted with textColor text unless
                // the resumed attempt answered it.
                if (applicationDao.queStatus(questionNumber.questionId) == 1) {

                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.attempted))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )

                } else if (applicationDao.queStatus(questionNumber.questionId) == 2) {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.yellow))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else if (applicationDao.queStatus(questionNumber.questionId) == 5) {
                    //red
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.red_active))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else if (!resumed) {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.unattempted))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.textColor
                        )
                    )
                }
                // These CircularTextView properties are set the same way for every status.
                containerView.numberView.strokeWidth = 1
                containerView.numberView.strokeColor = "#ffffff"
                containerView.numberView.solidColor = "#000000"
                containerView.numberView.setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom
                )
                // Cells are numbered by list position, not by questionId: position 0 shows "1" and
                // position 4 shows "5".
                containerView.numberView.text = (adapterPosition + 1).toString()

                // adapterPosition is read when the click happens, not at bind time, so a holder
                // that the adapter has moved reports its current position.
                containerView.setOnClickListener { onClick(adapterPosition) }
            } else {

                // Without resume data, only the DAO status decides the colour, so the final else
                // paints unattempted without checking any saved response.
                if (applicationDao.queStatus(questionNumber.questionId) == 1) {

                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.attempted))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )

                } else if (applicationDao.queStatus(questionNumber.questionId) == 2) {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.yellow))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else if (applicationDao.queStatus(questionNumber.questionId) == 5) {
                    //red
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.red_active))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.unattempted))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.textColor
                        )
                    )
                }
                containerView.numberView.strokeWidth = 1
                containerView.numberView.strokeColor = "#ffffff"
                containerView.numberView.solidColor = "#000000"
                containerView.numberView.setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom
                )
                containerView.numberView.text = (adapterPosition + 1).toString()
                containerView.setOnClickListener { onClick(adapterPosition) }
            }
        }
    }

    // Every holder gets the same context, DAO and resume list; only the question changes with the
    // position.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(context, questionNumbers[position], applicationDao, list)
    }

    // There is one cell per question, and the resume list does not change the count.
    override fun getItemCount() = questionNumbers.size

    // attachToRoot is false because RecyclerView adds the view to the parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_number, parent, false), onClick
        )
    }

}
