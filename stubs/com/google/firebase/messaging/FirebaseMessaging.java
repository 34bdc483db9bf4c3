// Stand-in for Firebase Cloud Messaging (a Google service not to be had here): topic subscriptions
// are kept in memory.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /** The topics this app is subscribed to now. */
    public final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
