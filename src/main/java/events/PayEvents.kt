package events

/** The account was credited with a top-up. */
class RechargeSuccessEvent

/** A top-up counted for this market. */
class MarketEvent(val marketId: String)

/** A restore is running (status 1) or ended (0), and whether it failed. */
class LoadingEvent(val status: Int, val isFailed: Boolean = false)

/** The sign-in asked for before a top-up was left. */
class CancelRechargeLoginEvent

/** A payment was left before it ended. */
class CancelPayEvent
