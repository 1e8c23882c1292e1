/*
 * Exercises the home screen in Robolectric. Each test seeds the home document and the ads through
 * TestApp.store, signs in, starts SplashActivity, and takes the activity it moves on to, then
 * reads the card views and the two feed lists. The ad counters are read back from the datastore
 * after idle() has drained the pending callbacks, because the get() listeners fire only on a later
 * task. The last two tests call the Utils colour and date helpers directly.
 */
package com.zallalor.jalaunapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.TestApp.next
import com.zallalor.jalaunapp.TestApp.store
import com.zallalor.jalaunapp.activities.LinkHandlerActivity
import com.zallalor.jalaunapp.models.AdInfo
import com.zallalor.jalaunapp.models.HomeInfo
import com.zallalor.jalaunapp.models.Update
import com.zallalor.jalaunapp.models.Weather
import com.zallalor.jalaunapp.utils.Utils
import com.zallalor.jalaunapp.views.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * JUnit applies this rule around every test in the class, so each test gets a fresh
     * TestApp.Background.
     */
    @get:Rule
    val background = TestApp.Background()

    /** Signs in, puts the home data and ads on the server, then starts the app again to its home. */
    private fun home(info: HomeInfo, vararg ads: AdInfo): Activity {
        TestApp.signIn()
        store("home/jalaun", info)
        ads.forEach { store("ads/${it.id}", it) }
        return next(TestApp.start(SplashActivity::class.java).get())
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * The get() is asynchronous, so idle() must run before the listener has filled stored. The
     * `!!` throws when the ad document is missing.
     */
    private fun ad(id: String): AdInfo {
        var stored: AdInfo? = null
        datastore().document("ads/$id").get().addOnSuccessListener { stored = it.toObject(AdInfo::class.java) }
        idle()
        return stored!!
    }

    /** The titles a list shows; taps its first row and returns the link that opened. */
    private fun rowsAndTapFirst(main: Activity, id: Int): Pair<List<String>, String> {
        val list = main.findViewById<RecyclerView>(id)
        // childCount covers only the rows that are laid out, which here are both rows of each
        // two-item feed.
        val titles = (0 until list.childCount).map { text(list.getChildAt(it), R.id.tvTitle) }
        list.getChildAt(0).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so each tap is read exactly
        // once.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(LinkHandlerActivity::class.java.name, opened.component!!.className)
        return titles to opened.dataString!!
    }

    @Test
    fun homeShowsWeatherUpdatesReversedListsAndTheFirstActiveAd() {
        val picture = TestApp.mediaFile("dam.png")
        // Builds two items whose titles are "<prefix> 1" and "<prefix> 2" and whose ids are
        // "<prefix>1" and "<prefix>2". For example, "news" gives the titles "news 1" and "news 2"
        // with the ids "news1" and "news2".
        val items = { prefix: String -> arrayListOf(HomeInfo.HomeFeedItem("$prefix 1", "", "${prefix}1"), HomeInfo.HomeFeedItem("$prefix 2", "", "${prefix}2")) }
        val main = home(HomeInfo(Weather("31 C", "Sunny"),
                listOf(Update("Road work", "NH 27", progress = 40, progressMark = "40%"),
                        Update("Water supply", "Ward 4", image = picture.absolutePath, priority = 0)),
                HomeInfo.HomeFeed(true, "Latest news", items("news")),
                HomeInfo.HomeFeed(true, "Places", items("place"))),
                AdInfo("a1", title = "Old sale", status = "ended"),
                AdInfo("a2", title = "Big sale", subtitle = "Half price", status = "active", views = 5))
        val root = main.findViewById<ViewGroup>(R.id.rootView)
        // There are four cards: the one active ad, both updates and the weather card. The ended ad
        // "a1" gets no card.
        assertEquals(4, root.childCount)
        // The ad on top, then the update with priority 0, the weather card and the other update.
        val ad = root.getChildAt(0) as AdView
        assertEquals("Big sale", text(ad, R.id.tvAdTitle))
        assertEquals("Half price", text(ad, R.id.tvAdSubtitle))
        // "a2" is built without the image and description that the clickable ad in the next test
        // carries, and its card has no click listener.
        assertFalse(ad.getChildAt(0).hasOnClickListeners())
        // Showing "a2" raised its stored views from 5 to 6. The ended "a1" was never shown, so it
        // stays at 0.
        assertEquals(6, ad("a2").views)
        assertEquals(0, ad("a1").views)
        val water = root.getChildAt(1)
        assertEquals("Water supply", text(water, R.id.tvTitle))
        assertEquals(View.VISIBLE, water.findViewById<View>(R.id.ivImage).visibility)
        // assertNotEquals lets the bar be either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, water.findViewById<View>(R.id.progressBar).visibility)
        assertEquals("31 C", text(root.getChildAt(2), R.id.tvWeather))
        assertEquals("Sunny", text(root.getChildAt(2), R.id.tvWeatherStatus))
        val road = root.getChildAt(3)
        assertEquals("Road work", text(road, R.id.tvTitle))
        assertEquals(40, road.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals(View.VISIBLE, road.findViewById<View>(R.id.progressBar).visibility)
        assertEquals("40%", text(road, R.id.tvProgressStatus))
        assertNotEquals(View.VISIBLE, road.findViewById<View>(R.id.ivImage).visibility)

        assertEquals("Latest news", text(main.window.decorView, R.id.tvNewsTitle))
        // The stored order is item 1 then item 2, and the list shows item 2 first. Tapping the top
        // row therefore opens the link that ends in news2.
        assertEquals(listOf("news 2", "news 1") to "jalaunapp://jalaun.app/news/news2", rowsAndTapFirst(main, R.id.rvNews))
        assertEquals(listOf("place 2", "place 1") to "jalaunapp://jalaun.app/places/place2", rowsAndTapFirst(main, R.id.rvPlaces))
    }

    @Test
    fun clickableAdCountsTheClickAndOpensItsDetail() {
        // The ad carries a title, a subtitle, a description and "banner.png", and it starts with 3
        // clicks.
        val main = home(HomeInfo(), AdInfo("a1", 1, "Big sale", "Half price", "banner.png", "All shoes at half price", "active", clicks = 3))
        main.findViewById<ViewGroup>(R.id.rootView).getChildAt(0).let { (it as AdView).getChildAt(0).performClick() }
        // idle() lets the click count be written before it is read back: 3 becomes 4.
        idle()
        assertEquals(4, ad("a1").clicks)
        // The click also started the ad's detail screen, and next() returns that screen.
        val detail = next(main)
        assertEquals("Big sale", text(detail.window.decorView, R.id.tvTitle))
        assertEquals("Half price", text(detail.window.decorView, R.id.tvSubtitle))
        assertEquals("All shoes at half price", text(detail.window.decorView, R.id.tvDesc))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ivAdImage).visibility)
    }

    @Test
    fun homeAndAdsThatCannotBeReadShowNoCardsAndSaySo() {
        TestApp.signIn()
        // A single read denial names both the home document and the ads, so both loads fail.
        TestApp.deny("read", "home/jalaun|ads")
        val main = next(TestApp.start(SplashActivity::class.java).get())
        assertEquals("Error loading home", ShadowToast.getTextOfLatestToast())
        assertEquals(0, main.findViewById<ViewGroup>(R.id.rootView).childCount)
        // The failure still hides the progress view, and no card is added.
        assertEquals(View.GONE, main.findViewById<View>(R.id.progressView).visibility)
    }

    @Test
    fun colourPairsCycleThroughFour() {
        // Four indices give four distinct pairs, and higher indices wrap around by four. So 4
        // gives pair 0 and 9 gives pair 1 (9 mod 4 = 1). rangedIndex keeps 3 as 3 and maps 14 to 2
        // (14 mod 4 = 2).
        val pairs = (0..3).map { Utils.getColorPair(it).toList() }
        assertEquals(listOf(R.color.blue, R.color.blueDark), pairs[0])
        assertEquals(4, pairs.distinct().size)
        assertEquals(pairs[0], Utils.getColorPair(4).toList())
        assertEquals(pairs[1], Utils.getColorPair(9).toList())
        assertEquals(3, Utils.rangedIndex(3))
        assertEquals(2, Utils.rangedIndex(14))
    }

    @Test
    fun datesFormatAsDayMonthYear() {
        // A null date gives an empty string. A "yyyy-MM-dd HH:mm:ss" string keeps only its day,
        // and a string that is not in that form gives null.
        assertEquals("", Utils.dateToString(null))
        assertEquals("05 Mar 2020", Utils.dateToString(SimpleDateFormat("yyyy-MM-dd").parse("2020-03-05")))
        assertEquals("05 Mar 2020", Utils.dateStringToFormattedString("2020-03-05 01:30:00"))
        assertNull(Utils.dateStringToFormattedString("5 March 2020"))
    }
}
