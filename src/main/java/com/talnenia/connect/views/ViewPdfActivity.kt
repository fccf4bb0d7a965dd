package com.talnenia.connect.views

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.retrofit.ApiUtils
import kotlinx.android.synthetic.main.activity_view_pdf.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.IOException

/** Shows the PDF at "url", titled "fileName", one picture a page. */
class ViewPdfActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pdf)
        tvPdfTitle.text = intent.getStringExtra("fileName")
        ApiUtils.getUserService().fetchFile(intent.getStringExtra("url") ?: "").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()
                if (body == null) failed() else show(File(cacheDir, "view.pdf").apply { writeBytes(body.bytes()) })
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = failed()
        })
    }

    private fun show(file: File) {
        val renderer = try {
            PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        } catch (e: IOException) {
            return failed() // not a PDF
        }
        for (i in 0 until renderer.pageCount) {
            val page = renderer.openPage(i)
            val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            page.close()
            llPdfPages.addView(ImageView(this).apply { setImageBitmap(bitmap); adjustViewBounds = true })
        }
        renderer.close()
    }

    private fun failed() = Toast.makeText(this, R.string.content_pdf_failed, Toast.LENGTH_SHORT).show()
}
