/*
 * Receives Firebase Cloud Messaging events and only writes logs: new registration tokens, incoming
 * messages with their sender, data payload and notification body, and deleted-message notices.
 * Each override calls the superclass first.
 */
package com.braletor.news_firebase.cloudmessaging

import app.common.LogUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class SeaHorseMessagingService: FirebaseMessagingService(){
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtils.instance.logInfo( "Firebase Cloud Message", "Fetching FCM registration token success. token = ${token}")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        LogUtils.instance.logDebug( "Firebase Cloud Message", "From: ${ remoteMessage.from}")
        // The data map is logged only when it has entries, so notification-only messages skip this
        // line.
        if (remoteMessage.data.isNotEmpty()) {
            LogUtils.instance.logDebug(
                "Firebase Cloud Message",
                "Message data payload: ${ remoteMessage.data}"
            )
        }

        // notification is null for data-only messages, so the body is logged only when one is
        // present.
        remoteMessage.notification?.let { notification ->
            LogUtils.instance.logDebug(
                "Firebase Cloud Message",
                "Message Notification Body: ${notification.body}"
            )
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        LogUtils.instance.logInfo( "Firebase Cloud Message", "onDeletedMessages")
    }
}
