/*
 * Holds the current user id in process memory, with 0 meaning none.
 */
package app.net

object UserSession {

    /**
     * 用户id
     */
    var userId: Long = 0

    val hasUserId: Boolean get() { return userId != 0L }
}
