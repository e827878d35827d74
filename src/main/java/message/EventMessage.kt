package message

/** A message on the bus: its code says what happened (1: a sign-in finished), data how. */
class EventMessage<T>(val code: Int, val data: T)
