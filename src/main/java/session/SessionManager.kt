package session

/** This run of the app; its create time is when it started, in seconds. */
class SessionManager private constructor() {
    private val createTime = (System.currentTimeMillis() / 1000).toString()

    fun getCreateTime(): String = createTime

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
