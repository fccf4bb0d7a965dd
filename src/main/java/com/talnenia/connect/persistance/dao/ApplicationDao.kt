package com.talnenia.connect.persistance.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.talnenia.connect.data.model.quiz.QuizUserResponse

/** The answers given in the running quiz or practice, one row a question, kept on the device. */
class ApplicationDao(context: Context) : SQLiteOpenHelper(context, "quiz_responses.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE quiz_user_response (ques_id TEXT PRIMARY KEY, ques_status INTEGER NOT NULL, optionId TEXT, optionValue TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Inserts or replaces the question's row. */
    fun updateUserResponse(response: QuizUserResponse) {
        writableDatabase.insertWithOnConflict("quiz_user_response", null, ContentValues().apply {
            put("ques_id", response.ques_id)
            put("ques_status", response.ques_status)
            put("optionId", response.optionId)
            put("optionValue", response.optionValue)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getQuestionStatusById(id: String): QuizUserResponse? =
        readableDatabase.rawQuery("SELECT ques_id, ques_status, optionId, optionValue FROM quiz_user_response WHERE ques_id = ?", arrayOf(id)).use {
            if (!it.moveToFirst()) null else QuizUserResponse().apply {
                ques_id = it.getString(0)
                ques_status = it.getInt(1)
                optionId = it.getString(2)
                optionValue = it.getString(3)
            }
        }

    /** The question's status, 0 when nothing is stored. */
    fun queStatus(id: String): Int = getQuestionStatusById(id)?.ques_status ?: 0

    /** Forgets every answer, when a new quiz or practice begins. */
    fun clear() {
        writableDatabase.delete("quiz_user_response", null, null)
    }
}
