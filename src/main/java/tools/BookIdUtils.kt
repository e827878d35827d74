package tools

/** Book ids: digits with the "1U" prefix, which a link may leave out. */
object BookIdUtils {
    private val PREFIXED_ID = Regex("1[Uu]\\d+")

    /** The first prefixed book id in a campaign or ad set name, or "". */
    @JvmStatic
    fun parseBookId(text: String?): String = text?.let { PREFIXED_ID.find(it)?.value } ?: ""

    @JvmStatic
    fun isValidBookId(bookId: String?) = bookId != null && Regex("(1[Uu])?\\d+").matches(bookId)
}
