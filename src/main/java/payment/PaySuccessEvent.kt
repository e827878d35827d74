package payment

/** A payment ended paid. */
class PaySuccessEvent
