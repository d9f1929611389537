/*
 * PushTokenStandIn: a plain stand-in for Firebase Messaging's token service, for Robolectric runs
 * only. Robolectric has no Google Play services and no Firebase backend, so the real getToken()
 * and subscribeToTopic() tasks never succeed. ShadowFirebaseMessaging (registered in
 * src/test/resources/robolectric.properties) answers getToken() with a token issued once for this
 * installation and completes subscribeToTopic(), remembering the topic. Nothing is delivered.
 */
package id.belderia.driverapp.stub

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

@Implements(FirebaseMessaging::class, isInAndroidSdk = false)
class ShadowFirebaseMessaging {
    @Implementation
    fun getToken(): Task<String> = Tasks.forResult(token)

    @Implementation
    fun subscribeToTopic(topic: String): Task<Void> {
        synchronized(topics) { topics += topic }
        return Tasks.forResult(null)
    }

    companion object {
        private val token = UUID.randomUUID().toString()
        val topics = mutableSetOf<String>()
    }
}
