package message

/** Which page in-app messages are now addressed to: its title and tag, set as each page shows. */
class MessageManager private constructor() {
    var pageTitle: String? = null
        private set
    var pageTag: String? = null
        private set

    fun show(title: String, tag: String) {
        pageTitle = title
        pageTag = tag
    }

    companion object {
        private val instance = MessageManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
