package login

object LoginState {
    /** Set when a sign-in asked for was left; the next top-up asks again. */
    @JvmField
    var cancelled = false
}
