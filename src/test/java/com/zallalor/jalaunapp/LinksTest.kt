/*
 * Checks how incoming links are routed. A browsable VIEW intent resolves, through the manifest, to
 * LinkHandlerActivity. That screen loads the record the link names and starts its screen with the
 * record as a parcelable extra, then finishes. When a link lacks its media type, or its group
 * cannot be read, the handler shows an "Error" toast and finishes without starting anything. The
 * file-level helpers view() and open() build the intent and check the routing.
 */
package com.zallalor.jalaunapp

import android.content.Intent
import android.net.Uri
import com.zallalor.jalaunapp.activities.LinkHandlerActivity
import com.zallalor.jalaunapp.activities.MessageListActivity
import com.zallalor.jalaunapp.activities.NewsDetailActivity
import com.zallalor.jalaunapp.activities.PlaceDetailActivity
import com.zallalor.jalaunapp.activities.ViewMediaActivity
import com.zallalor.jalaunapp.models.FeedMedia
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.MessageMedia
import com.zallalor.jalaunapp.models.News
import com.zallalor.jalaunapp.models.Place
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LinksTest {

    @get:Rule
    val background = TestApp.Background()

    @Test
    fun linksOpenTheirGroupMediaPlaceOrNews() {
        // The handler looks these records up by id, so they must be stored before any link is
        // opened.
        TestApp.store("groups/g1", Group(title = "Orai Runners", id = "g1"))
        TestApp.store("mediaFeed/f1", FeedMedia("f1", "Sunset at Kalpi"))
        TestApp.store("places/fort", Place("fort", "Kalpi Fort"))
        TestApp.store("news/n1", News("n1", "Fair in Orai"))

        assertEquals("Orai Runners", open("jalaunapp://jalaun.app/groups/g1", MessageListActivity::class.java)
            .getParcelableExtra<Group>("group")!!.title)
        // A media link with t=0 is read as feed media.
        assertEquals("Sunset at Kalpi", open("https://share.example/media/f1?t=0", ViewMediaActivity::class.java)
            .getParcelableExtra<FeedMedia>("feed_media")!!.caption)
        // Nothing is stored for "m9". The whole MessageMedia extra is compared through equals.
        assertEquals(MessageMedia("m9", "", null, "", 1), open("https://share.example/media/m9?t=1&ft=1", ViewMediaActivity::class.java)
            .getParcelableExtra<MessageMedia>("message_media"))
        assertEquals("Kalpi Fort", open("jalaunapp://jalaun.app/places/fort", PlaceDetailActivity::class.java)
            .getParcelableExtra<Place>("place")!!.title)
        assertEquals("Fair in Orai", open("https://jalaun.app/news/n1", NewsDetailActivity::class.java)
            .getParcelableExtra<News>("news")!!.title)
    }

    @Test
    fun aMediaLinkWithoutItsTypeOrAGroupThatCannotBeReadShowsErrorAndCloses() {
        // Reads under groups/ are refused. The first link has no t parameter at all.
        TestApp.deny("read", "groups/.*")
        for ((i, link) in listOf("https://share.example/media/f1", "jalaunapp://jalaun.app/groups/g1").withIndex()) {
            val handler = TestApp.start(LinkHandlerActivity::class.java, view(link)).get()
            // The toast count adds up across the loop, so i + 1 checks that each link shows
            // exactly one new toast.
            assertEquals(i + 1, ShadowToast.shownToastCount())
            assertEquals("Error", ShadowToast.getTextOfLatestToast())
            assertTrue(handler.isFinishing)
            // A null here means that neither failure routed to any screen.
            assertNull(shadowOf(handler).nextStartedActivity)
        }
    }
}

/**
 * A filter matches an intent that carries CATEGORY_BROWSABLE only if it declares that category
 * itself. The links therefore resolve only through filters that a browser could use.
 */
private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)

/** Opens [link] as Android does (through the manifest's filters) and returns the screen it routes to. */
private fun open(link: String, expected: Class<*>): Intent {
    val intent = view(link)
    // Flag 0 resolves against every matching filter. The `!!` fails when no filter in the manifest
    // takes the link.
    val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
    assertEquals(LinkHandlerActivity::class.java.name, resolved.name)
    val handler = TestApp.start(LinkHandlerActivity::class.java, intent).get()
    // The handler finishes itself as soon as it starts, on success as well as on failure.
    assertTrue(handler.isFinishing)
    val routed = shadowOf(handler).nextStartedActivity
    assertEquals(expected.name, routed.component!!.className)
    return routed
}
