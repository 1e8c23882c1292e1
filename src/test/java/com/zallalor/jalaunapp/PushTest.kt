/*
 * Drives push handling end to end under Robolectric: push() starts FCMMessagingService with an
 * intent carrying the body "Hello", an optional title and the data pairs, then reads the one
 * notification posted. tap() fires that notification's content intent, checks that it launches
 * NotificationHandlerActivity, starts it and returns whatever screen it opens next. token() and
 * refreshToken() read the stored notificationTokens/{uid} document and rerun FCMInstanceIDService.
 * Each read goes through an async listener, so idle() must drain the main looper before the value
 * is used.
 */
package com.zallalor.jalaunapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.TestApp.store
import com.zallalor.jalaunapp.activities.MessageListActivity
import com.zallalor.jalaunapp.activities.NewsDetailActivity
import com.zallalor.jalaunapp.activities.NotificationHandlerActivity
import com.zallalor.jalaunapp.activities.PlaceMessageActivity
import com.zallalor.jalaunapp.fcm.FCMInstanceIDService
import com.zallalor.jalaunapp.fcm.FCMMessagingService
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.News
import com.zallalor.jalaunapp.models.NotificationToken
import com.zallalor.jalaunapp.models.Place
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule
    val background = TestApp.Background()

    /**
     * A getter rather than a stored value, so each access reads the Application that Robolectric
     * set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Hands a push to the app's messaging service as the push service does; returns the notification shown. */
    private fun push(title: String?, vararg data: Pair<String, String>): Notification {
        val intent = Intent(app, FCMMessagingService::class.java).putExtra(RemoteMessage.EXTRA_BODY, "Hello")
        // A null title leaves EXTRA_TITLE out entirely; the place push below relies on this to get
        // the default title.
        title?.let { intent.putExtra(RemoteMessage.EXTRA_TITLE, it) }
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        // create() then startCommand(0, 1) hands the intent to the service as a start request,
        // with flags 0 and start id 1.
        Robolectric.buildService(FCMMessagingService::class.java, intent).create().startCommand(0, 1)
        // single() fails on zero notifications or on more than one. Several pushes in one test
        // pass only if each push replaces the notification before it.
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
    }

    /**
     * A missing title turns into the string "null" rather than throwing, so the assertion shows a
     * mismatch instead of an exception.
     */
    private fun title(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    private fun tapIntent(n: Notification) = shadowOf(n.contentIntent).savedIntent

    /**
     * Values come back in the order of keys, and an absent extra gives null in its place.
     */
    private fun extras(n: Notification, vararg keys: String) = keys.map { tapIntent(n).getStringExtra(it) }

    /** Taps the notification; returns the screen that NotificationHandlerActivity then opened. */
    private fun tap(n: Notification): Intent? {
        n.contentIntent.send()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(NotificationHandlerActivity::class.java.name, intent.component!!.className)
        // TestApp.start runs the activity's setup and idles. The result is null when the handler
        // opened no screen.
        return shadowOf(TestApp.start(NotificationHandlerActivity::class.java, intent).get()).nextStartedActivity
    }

    private fun token(uid: String): String? {
        var stored: NotificationToken? = null
        // The listener only runs once idle() drains the main looper. Until then stored stays null,
        // and it also stays null when the snapshot maps to no object.
        datastore().document("notificationTokens/$uid").get().addOnSuccessListener { stored = it.toObject(NotificationToken::class.java) }
        idle()
        return stored?.token
    }

    private fun refreshToken() {
        Robolectric.buildService(FCMInstanceIDService::class.java, Intent(app, FCMInstanceIDService::class.java)).create().startCommand(0, 1)
        idle()
    }

    @Test
    fun groupPushShowsANotificationThatOpensTheGroupChat() {
        // The group document exists before the push; the tap is expected to deliver a Group with
        // id g1 to the chat screen.
        store("groups/g1", Group("Jalaun Riders", id = "g1"))
        val n = push("Jalaun Riders", "type" to "group_message", "groupId" to "g1")
        assertEquals("Jalaun Riders", title(n))
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val opened = tap(n)!!
        assertEquals(MessageListActivity::class.java.name, opened.component!!.className)
        assertEquals("g1", opened.getParcelableExtra<Group>("group")!!.id)
    }

    @Test
    fun eachPushTypeCarriesItsExtrasAndAnUntitledPushIsTitledJalaunApp() {
        store("places/p1", Place("p1", "Fort"))
        store("news/n1", News("n1", "Fair opens"))
        val unknown = push("Poll", "type" to "poll", "groupId" to "g1")
        // An unknown type "poll" keeps only its type on the tap intent. groupId is dropped, and
        // the handler opens no screen.
        assertEquals(setOf("type"), tapIntent(unknown).extras!!.keySet())
        assertNull(tap(unknown))

        // Each push replaces the notification before; its tap carries the newest push's extras.
        val news = push("News", "type" to "news_message", "newsId" to "n1")
        // Data keys arrive in camelCase (newsId) but the tap extras use snake_case: newsId "n1"
        // becomes news_id "n1".
        assertEquals(listOf("news_message", "n1"), extras(news, "type", "news_id"))
        val place = push(null, "type" to "place_message", "placeId" to "p1", "userId" to "u2")
        assertEquals("JalaunApp", title(place))
        assertEquals(listOf("place_message", "p1", "u2"), extras(place, "type", "place_id", "user_id"))
        val chat = tap(place)!!
        assertEquals(PlaceMessageActivity::class.java.name, chat.component!!.className)
        assertEquals("Fort", chat.getParcelableExtra<Place>("place")!!.title)
        assertEquals("u2", chat.getStringExtra("user_id"))

        // A fresh news push is needed because the place push replaced the earlier news
        // notification.
        val detail = tap(push("News", "type" to "news_message", "newsId" to "n1"))!!
        assertEquals(NewsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("Fair opens", detail.getParcelableExtra<News>("news")!!.title)
    }

    @Test
    fun signInAndTokenRefreshWriteThePushToken() {
        refreshToken()
        var empty = false
        // With no one signed in, a token refresh must leave the notificationTokens collection
        // empty.
        datastore().collection("notificationTokens").get().addOnSuccessListener { empty = it.isEmpty }
        idle()
        assertEquals(true, empty)

        TestApp.signIn()
        val uid = userid()!!
        val installToken = FirebaseInstanceId.getInstance().token!!
        assertEquals(installToken, token(uid))
        // Overwriting the token with "stale" shows that the next refresh writes the install token
        // again instead of keeping the stored one.
        store("notificationTokens/$uid", NotificationToken("stale"))
        refreshToken()
        assertEquals(installToken, token(uid))
    }
}
