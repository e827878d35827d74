package events

/** The sign-in prompt ended: signed in or not. */
class LoginEvent(val isLogin: Boolean)
