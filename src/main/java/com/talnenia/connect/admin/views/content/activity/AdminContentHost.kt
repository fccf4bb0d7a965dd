package com.talnenia.connect.admin.views.content.activity

import android.app.AlertDialog
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.admin.model.content.ReqRename
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * What the admin's content and video screens share: the calls, a plain list whose rows open an
 * action sheet, and renaming or deleting an item, after which the list is fetched again.
 */
abstract class AdminContentHost : AppCompatActivity() {
    val userService: UserService = ApiUtils.getUserService()
    private val utils: Utils by inject()
    val token get() = utils.getToken()
    val orgId get() = utils.getOrgId()

    /** Fetches the list; on every return to the screen, so changes made elsewhere show. */
    open fun load() {}

    override fun onResume() {
        super.onResume()
        load()
    }

    /** Runs the request; onOk gets a successful answer, otherwise the server's message shows. */
    fun <T> call(request: Call<T>, onOk: (T) -> Unit) = request.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (response.isSuccessful && body != null) onOk(body) else utils.showError(utils.errorMessage(HttpException(response)))
        }

        override fun onFailure(call: Call<T>, t: Throwable) = utils.showError(t.message)
    })

    /** Shows the rows in lvContentList; a tap on a row gives its position. */
    fun showRows(rows: List<String>, onTap: (Int) -> Unit) {
        val list = findViewById<ListView>(R.id.lvContentList)
        list.emptyView = findViewById(R.id.tvContentEmpty)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        list.setOnItemClickListener { _, _, pos, _ -> onTap(pos) }
    }

    /** Asks for a new name for the item of the kind (as UserService.renameItem names them) and stores it. */
    fun rename(kind: String, id: String, current: String?) {
        val field = EditText(this).apply { setText(current) }
        AlertDialog.Builder(this).setTitle(R.string.content_rename).setView(field)
            .setPositiveButton(R.string.content_save) { _, _ ->
                call(userService.renameItem(token, kind, id, ReqRename(field.text.toString().trim()))) { load() }
            }
            .setNegativeButton(R.string.content_cancel, null)
            .show()
    }

    fun delete(kind: String, id: String) = call(userService.deleteItem(token, kind, id)) { load() }
}
