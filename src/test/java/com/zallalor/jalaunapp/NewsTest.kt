/*
 * Robolectric tests of the news flow: the newest-first list that loads a second page on scroll,
 * adding news with pictures, a refused read, the detail screen with its share dialog, and
 * validation on the add screen. Each test stores documents through TestApp, opens the News tab
 * with newsTab, and drives the views by clicks and typing. Before asserting, it waits with idle or
 * settle, then checks views, toasts, stored documents and uploaded bytes. next(activity) returns
 * what the preceding click started, so each call must come after the click that started that
 * activity.
 */
package com.zallalor.jalaunapp

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.TestApp.next
import com.zallalor.jalaunapp.activities.AddNewsActivity
import com.zallalor.jalaunapp.activities.NewsDetailActivity
import com.zallalor.jalaunapp.fragment.ShareFragment
import com.zallalor.jalaunapp.models.News
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    /**
     * JUnit finds rules on public getters, so the annotation targets the Kotlin property's getter.
     */
    @get:Rule
    val background = TestApp.Background()

    @Test
    fun newsListShowsTheNewest15PagesOnScrollAndOpensDetailAndAdd() {
        // News i is created i minutes before now, so News 1 is the newest; for example, n3 has
        // createdAt = now - 180000 ms.
        val now = System.currentTimeMillis()
        // Seventeen items are one more than a page of 15 plus one, so the second page holds News
        // 16 and News 17.
        for (i in 1..17) TestApp.store("news/n$i", News("n$i", "News $i", "About $i", createdAt = Date(now - i * 60000L)))
        val main = newsTab()
        val rv = main.findViewById<RecyclerView>(R.id.rvNews)
        settle()
        // Only the first page is loaded, in newest-first order.
        assertEquals((1..15).map { "News $it" }, titles(rv))

        // Reaching the last row of the first page (index 14) loads the next page; the two older
        // items are appended after the first fifteen, not merged in by date.
        rv.scrollToPosition(14)
        settle()
        assertEquals((1..17).map { "News $it" }, titles(rv))

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled back to the top before a row is clicked.
        rv.scrollToPosition(0)
        settle()
        // Positions are 0-based in newest-first order, so position 1 is News 2.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = next(main)
        assertTrue(detail is NewsDetailActivity)
        assertEquals("News 2", detail.text(R.id.tvTitle))

        main.findViewById<View>(R.id.fabAdd).performClick()
        assertTrue(next(main) is AddNewsActivity)
    }

    @Test
    fun addNewsWritesTheNewsUploadsItsPicturesAndOpensTheDetail() {
        val main = newsTab()
        main.findViewById<View>(R.id.fabAdd).performClick()
        val add = next(main)
        add.type(R.id.etNewsTitle, "Bridge opens")
        add.type(R.id.etNewsDescription, "The new bridge over the Betwa opens today.")
        add.findViewById<View>(R.id.rbYes).performClick()
        add.type(R.id.etNewsSource, "Jalaun Times")
        val first = TestApp.mediaFile("bridge.png")
        val second = TestApp.mediaFile("river.jpg")
        // The first slot's picture is replaced by picking that slot again.
        add.findViewById<View>(R.id.ivImage1).performClick()
        TestApp.pick(add, TestApp.mediaFile("blurred.png"))
        add.findViewById<View>(R.id.ivImage1).performClick()
        TestApp.pick(add, first)
        // Slot 3 is filled while slot 2 stays empty.
        add.findViewById<View>(R.id.ivImage3).performClick()
        TestApp.pick(add, second)
        add.findViewById<View>(R.id.btnAdd).performClick()
        // Waits for the document write and both uploads before anything is checked.
        idle()

        assertEquals("Thank you for submitting news", ShadowToast.getTextOfLatestToast())
        val detail = next(add)
        // The detail screen receives the news as a Parcelable extra, and its id locates the stored
        // document and the upload folder.
        val news = detail.intent.getParcelableExtra<News>("news")!!
        val stored = doc("news/${news.id}", News::class.java)!!
        assertEquals("Bridge opens", stored.title)
        assertEquals("The new bridge over the Betwa opens today.", stored.description)
        // The author's uid is the signed-in user's FirebaseAuth uid.
        assertEquals(News.Author("Ravi Kumar", FirebaseAuth.getInstance().currentUser!!.uid), stored.author)
        // Choosing Yes stores the source flag as true, together with the typed source name.
        assertEquals(News.NewsSource(true, "Jalaun Times"), stored.source)
        // Media are numbered by filled slot, not by slot index: slot 1 becomes image_1 and slot 3
        // becomes image_2.
        assertEquals(listOf("image_1.png", "image_2.png"), stored.media)
        assertTrue(stored.createdAt != null)
        // The replaced picture in slot 1 is not uploaded; image_1 holds the bytes of the second
        // pick for that slot.
        assertTrue(uploaded("newsMedia/${news.id}/image_1.png").contentEquals(first.readBytes()))
        assertTrue(uploaded("newsMedia/${news.id}/image_2.png").contentEquals(second.readBytes()))
        assertEquals("Bridge opens", detail.text(R.id.tvTitle))
    }

    @Test
    fun newsThatCannotBeReadStopsLoadingAndSaysSo() {
        // The read is refused before the tab opens, so the first list query fails.
        TestApp.deny("read", "news")
        val main = newsTab()
        assertEquals("Error loading news", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, main.findViewById<View>(R.id.progressView).visibility)
    }

    @Test
    fun newsDetailShowsTheNewsItsSourceAndPicturesAndSharesItsLink() {
        // Two hours in the past, so the detail's relative time reads "2 hours ago".
        val created = Date(System.currentTimeMillis() - 2 * 3600000L)
        TestApp.store("news/n1", News("n1", "Fair in Orai", "The winter fair starts on Monday.",
            News.Author("Asha", "u7"), News.NewsSource(true, "District office"), arrayListOf("image_1.png", "image_2.png"), created))
        val main = newsTab()
        settle()
        main.findViewById<RecyclerView>(R.id.rvNews).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = next(main) as NewsDetailActivity
        assertEquals("Fair in Orai", detail.text(R.id.tvTitle))
        assertEquals("The winter fair starts on Monday.", detail.text(R.id.tvDesc))
        assertEquals("Asha", detail.text(R.id.tvName))
        assertEquals("2 hours ago", detail.text(R.id.tvTime))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.sourceView).visibility)
        assertEquals("District office", detail.text(R.id.tvSource))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ivNewMedia).visibility)
        // The media view gets one child per stored media name.
        assertEquals(2, detail.findViewById<LinearLayout>(R.id.newsMediaView).childCount)
        // endsWith tolerates any prefix the detail screen puts before the link.
        assertTrue(detail.text(R.id.tvLink).endsWith("jalaun.app/news/n1"))

        detail.findViewById<View>(R.id.btnShare).performClick()
        // Lets the fragment transaction that shows the share dialog run, so findFragmentByTag can
        // find it.
        idle()
        val share = detail.supportFragmentManager.findFragmentByTag("Share") as ShareFragment
        assertEquals("jalaun.app/news/n1", share.dialog!!.findViewById<TextView>(R.id.tvShareLink).text.toString())
    }

    @Test
    fun addNewsRefusesEmptyFieldsAndShowsTheSourceOnlyForYes() {
        // The add screen is started directly, without signing in or the main screen.
        val add = TestApp.start(AddNewsActivity::class.java).get()
        add.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        // Both errors are set after a single click, so validation checks every field rather than
        // stopping at the first one.
        assertEquals("Title must not be empty", add.error(R.id.etNewsTitle))
        assertEquals("Description must not be empty", add.error(R.id.etNewsDescription))

        // A new instance, so errors from the previous screen do not carry over.
        val fresh = TestApp.start(AddNewsActivity::class.java).get()
        fresh.type(R.id.etNewsTitle, "Only a title")
        fresh.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        // The title error is null once the title is filled.
        assertNull(fresh.error(R.id.etNewsTitle))
        assertEquals("Description must not be empty", fresh.error(R.id.etNewsDescription))
        assertNull(shadowOf(fresh).nextStartedActivity)
        // Starts at -1, so a 0 after idle proves the query ran and found no news.
        var written = -1
        datastore().collection("news").get().addOnSuccessListener { written = it.size() }
        idle()
        assertEquals(0, written)

        val source = fresh.findViewById<View>(R.id.etNewsSource)
        // The source field is hidden until Yes is chosen, and choosing No hides it again.
        assertEquals(View.GONE, source.visibility)
        fresh.findViewById<View>(R.id.rbYes).performClick()
        assertEquals(View.VISIBLE, source.visibility)
        fresh.findViewById<View>(R.id.rbNo).performClick()
        assertEquals(View.GONE, source.visibility)
    }
}

/** Signs in and opens the News tab of the main screen. */
private fun newsTab(): Activity {
    // The activity returned by TestApp.signIn is the one whose bottom navigation holds the News
    // tab.
    val main = TestApp.signIn()
    main.findViewById<View>(R.id.navigation_news).performClick()
    idle()
    return main
}

/**
 * Reads the adapter's items rather than the bound rows, so rows scrolled out of view are counted
 * too; the !! fails if the adapter has no list yet.
 */
private fun titles(rv: RecyclerView) = (rv.adapter as com.zallalor.jalaunapp.adapters.NewsAdapter).items!!.map { it.title }

