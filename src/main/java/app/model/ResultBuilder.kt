/*
 * The fields are mutable and default to empty strings and zero, so unset session values read as
 * empty rather than null.
 */
package app.model

/**
 * Login result handed to the app's ResultCallback: the session on success, the error otherwise.
 */
class ResultBuilder {
    var error: String = ""
    var userId: Long = 0
    var expireTime: Long = 0
    var token: String = ""
    var avatar: String = ""
    var email: String = ""
}
