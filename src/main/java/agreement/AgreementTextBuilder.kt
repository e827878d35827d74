/*
 * Builds the top-up screen's small print as one styled text. It starts with a prefix formatted
 * with the user id, then the support and agreement labels as tappable spans separated by " · ". A
 * separate note is tappable only when a listener is given. Every tappable piece goes through
 * appendLink.
 */
package agreement

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.fiction.baselibrary.util.ContextHolder
import com.pelvavo.fiction.R

/** The top-up screen's small print, its support and agreement parts tappable. */
object AgreementTextBuilder {
    /**
     * start is taken before the append, so the span covers only the new text. EXCLUSIVE_EXCLUSIVE
     * keeps text appended later, such as " · ", outside the link. A null listener leaves the text
     * plain.
     */
    private fun SpannableStringBuilder.appendLink(text: String, onClick: View.OnClickListener?) = apply {
        val start = length
        append(text)
        if (onClick != null) setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick.onClick(widget)
        }, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    @JvmStatic
    fun buildAgreement(userId: String, onSupport: View.OnClickListener, onAgreement: View.OnClickListener): CharSequence {
        val context = ContextHolder.getContext()
        return SpannableStringBuilder(context.getString(R.string.pay_agreement_prefix, userId))
            .appendLink(context.getString(R.string.pay_support), onSupport).append(" · ")
            .appendLink(context.getString(R.string.pay_agreement), onAgreement)
    }

    /** The note under the amounts; tapping it is the caller's own listener's, if any. */
    @JvmStatic
    fun buildNote(onClick: View.OnClickListener?): CharSequence =
        SpannableStringBuilder().appendLink(ContextHolder.getContext().getString(R.string.pay_feedback_note), onClick)
}
