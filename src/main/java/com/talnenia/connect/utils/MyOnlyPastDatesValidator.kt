/*
 * A Material date picker validator that accepts days up to a fixed instant and can be parcelled
 * along with the picker's constraints.
 */
package com.talnenia.connect.utils

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints

/** Lets the date picker offer only days up to the given instant. */
class MyOnlyPastDatesValidator(private val maxMillis: Long) : CalendarConstraints.DateValidator {

    /**
     * Inclusive: a date equal to maxMillis is allowed.
     */
    override fun isValid(date: Long): Boolean = date <= maxMillis

    override fun describeContents(): Int = 0

    /**
     * Writes the single long that CREATOR reads back, so the two must stay in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(maxMillis)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MyOnlyPastDatesValidator> {
            override fun createFromParcel(source: Parcel) = MyOnlyPastDatesValidator(source.readLong())
            override fun newArray(size: Int) = arrayOfNulls<MyOnlyPastDatesValidator>(size)
        }
    }
}
