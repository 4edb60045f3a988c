package lorvitec

/** A registration of this app for pushes with a host; token is the one to renew, null asks for a new one. */
class PushRegisterTask(@Volatile var token: String?)
