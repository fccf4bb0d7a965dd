// Stand-in for MultiSelectDialog (com.abdeveloper.library), which the registry does not serve: a
// dialog of checkable names with a title and Done/Cancel buttons; Done needs the minimum number of
// picks and hands back the picked ids and names.
package com.abdeveloper.library

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

class MultiSelectModel(val id: Int, val name: String)

class MultiSelectDialog : AppCompatDialogFragment() {

    interface SubmitCallbackListener {
        fun onSelected(selectedIds: ArrayList<Int>?, selectedNames: ArrayList<String>?, dataString: String?)
        fun onCancel()
    }

    private var title = ""
    private var titleSize = 20f
    private var positiveText = "Done"
    private var negativeText = "Cancel"
    private var minSelection = 0
    private var items = ArrayList<MultiSelectModel>()
    private var listener: SubmitCallbackListener? = null

    fun title(text: String) = apply { title = text }
    fun titleSize(size: Float) = apply { titleSize = size }
    fun positiveText(text: String) = apply { positiveText = text }
    fun negativeText(text: String) = apply { negativeText = text }
    fun setMinSelectionLimit(limit: Int) = apply { minSelection = limit }
    fun multiSelectList(list: ArrayList<MultiSelectModel>) = apply { items = list }
    fun onSubmit(callback: SubmitCallbackListener) = apply { listener = callback }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val checked = BooleanArray(items.size)
        val titleView = TextView(requireContext()).apply { text = title; textSize = titleSize; setPadding(48, 32, 48, 16) }
        // Unlike the library's dialog, which has a search box to filter the names, this stub shows
        // only a plain checkable list with no search.
        val dialog = AlertDialog.Builder(requireContext())
            .setCustomTitle(titleView)
            .setMultiChoiceItems(items.map { it.name }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(positiveText, null)
            .setNegativeButton(negativeText) { _, _ -> listener?.onCancel() }
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val picked = items.filterIndexed { i, _ -> checked[i] }
                if (picked.size < minSelection) {
                    Toast.makeText(requireContext(), "Select at least $minSelection", Toast.LENGTH_SHORT).show()
                } else {
                    listener?.onSelected(ArrayList(picked.map { it.id }), ArrayList(picked.map { it.name }),
                        picked.joinToString(", ") { it.name })
                    dismiss()
                }
            }
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }
}
