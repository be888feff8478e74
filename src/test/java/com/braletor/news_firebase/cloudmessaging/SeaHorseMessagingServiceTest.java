/*
 * Checks that SeaHorseMessagingService logs each of its callbacks under the "Firebase Cloud
 * Message" tag: the new token, the sender, the data payload, the notification body and deleted
 * messages.
 */
package com.braletor.news_firebase.cloudmessaging;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SeaHorseMessagingServiceTest {

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("Firebase Cloud Message").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void handlesTokenMessageAndDeletedMessages() {
        // The service is built and created through Robolectric, so its creation runs before the
        // callbacks are called directly.
        SeaHorseMessagingService service = Robolectric.buildService(SeaHorseMessagingService.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234");
        bundle.putString("chapter", "12");
        // The gcm.n. keys make the bundle carry a notification; like "from", they stay out of the
        // data payload, which logs only {chapter=12}.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "A new chapter is out");
        service.onNewToken("token-1");
        service.onMessageReceived(new RemoteMessage(bundle));
        service.onDeletedMessages();
        assertTrue(logged("token = token-1"));
        assertTrue(logged("From: 1234"));
        assertTrue(logged("Message data payload: {chapter=12}"));
        assertTrue(logged("Message Notification Body: A new chapter is out"));
        assertTrue(logged("onDeletedMessages"));
    }
}
