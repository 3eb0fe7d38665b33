/*
 * Builds a spannable copy of the text in which each non-overlapping match of the key gets a colour
 * span and an absolute size span in sp.
 */
package com.lansalix.ad.replacelib.ofs

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

/**
 * Text with every occurrence of a key in another colour and size.
 */
object SpanTextHelper {
    fun highlightText(text: String, key: String, color: Int, sizeSp: Int): CharSequence {
        val span = SpannableString(text)
        // An empty key matches at every index without moving on, so the text comes back unstyled.
        if (key.isEmpty()) return span
        var start = text.indexOf(key)
        while (start >= 0) {
            val end = start + key.length
            span.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(AbsoluteSizeSpan(sizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Searching from end skips overlaps, so "aa" in "aaa" marks only 0..2.
            start = text.indexOf(key, end)
        }
        return span
    }
}
