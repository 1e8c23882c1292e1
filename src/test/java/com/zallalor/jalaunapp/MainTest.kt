/*
 * Covers the main screen's bottom navigation and header buttons, the profile screen's name and
 * photo updates, the info screen's share action, and the share sheet from a news detail. Most
 * tests start from TestApp.signIn(), which returns the main activity. Tapped views start the next
 * screen, which next() or the shadow's started-activity queue picks up. Writes are checked in
 * every place they land, namely the view, the default preferences, the users document and the
 * stored profile image, with idle() draining the async work between steps.
 */
package com.zallalor.jalaunapp

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.TestApp.next
import com.zallalor.jalaunapp.activities.InfoActivity
import com.zallalor.jalaunapp.activities.NewsDetailActivity
import com.zallalor.jalaunapp.activities.ProfileDetailActivity
import com.zallalor.jalaunapp.fragment.FeedFragment
import com.zallalor.jalaunapp.fragment.GroupsFragment
import com.zallalor.jalaunapp.fragment.HomeFragment
import com.zallalor.jalaunapp.fragment.NewsFragment
import com.zallalor.jalaunapp.fragment.PlacesFragment
import com.zallalor.jalaunapp.models.News
import com.zallalor.jalaunapp.models.User
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MainTest {

    @get:Rule
    val background = TestApp.Background()

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun tap(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    /** The text a share chooser started from [screen] would hand on. */
    private fun sharedText(screen: Activity): String {
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun bottomNavigationSwapsTheScreensAndTheHeaderOpensProfileAndInfo() {
        // The cast is needed for supportFragmentManager, which holds the fragment that is
        // currently shown.
        val main = TestApp.signIn() as AppCompatActivity
        // The lookup runs again on each call, so it always reports the fragment that is in the
        // container at that moment.
        val shown = { main.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass }
        assertEquals(HomeFragment::class.java, shown())
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        // The order ends on the home tab again, so the swap back to home is checked too.
        for ((item, screen) in listOf(R.id.navigation_places to PlacesFragment::class.java,
                R.id.navigation_news to NewsFragment::class.java, R.id.navigation_dashboard to GroupsFragment::class.java,
                R.id.navigation_media to FeedFragment::class.java, R.id.navigation_home to HomeFragment::class.java)) {
            nav.selectedItemId = item
            // The fragment swap is committed on a later task, so idle() has to run before the
            // check.
            idle()
            assertEquals(screen, shown())
        }
        tap(main, R.id.ivProfileImage)
        assertEquals(ProfileDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(main, R.id.ivInfo)
        assertEquals(InfoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun profileShowsTheUserAndChangesNameAndPhoto() {
        val main = TestApp.signIn("9876543210", "Ravi Kumar")
        tap(main, R.id.ivProfileImage)
        val profile = next(main)
        assertEquals("Ravi Kumar", text(profile, R.id.tvName))
        // The number is shown with "+91" in front of the ten digits it was signed in with.
        assertEquals("+919876543210", text(profile, R.id.tvNumber))

        tap(profile, R.id.btnUpdateName)
        // The latest dialog is the name-input MaterialDialog that the button has just opened.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.inputEditText!!.setText("Ravi Verma")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // idle() lets the name write finish. The new name must then appear on screen, in the
        // USER_NAME preference and in the user's document.
        idle()
        assertEquals("Ravi Verma", text(profile, R.id.tvName))
        assertEquals("Ravi Verma", defaultPrefs(profile).getString(Constants.USER_NAME, null))
        var stored: User? = null
        // The user document is read back under the signed-in id, with the same idle-then-read
        // pattern as the other checks.
        datastore().document("users/${userid()}").get().addOnSuccessListener { stored = it.toObject(User::class.java) }
        idle()
        assertEquals("Ravi Verma", stored!!.name)

        val photo = TestApp.mediaFile("me.png")
        tap(profile, R.id.btnUpdateImage)
        TestApp.pick(profile, photo)
        assertEquals("Profile image updated", ShadowToast.getTextOfLatestToast())
        // The uploaded image is downloaded into a temp file, and its bytes must equal the picked
        // photo's. So the photo is stored unchanged at profileImages/<id>/profile.png.
        val copy = File.createTempFile("profile", ".png")
        FirebaseStorage.getInstance().getReference("profileImages/${userid()}/profile.png").getFile(copy)
        idle()
        assertArrayEquals(photo.readBytes(), copy.readBytes())
    }

    @Test
    fun infoSharesTheAppAndShowsTheLinks() {
        val main = TestApp.signIn()
        tap(main, R.id.ivInfo)
        val info = next(main)
        // Only the ends of the two texts are checked. Any text in front of them may change.
        assertTrue(text(info, R.id.tvExtraInfo).endsWith("app-links.example/groups/aaJUySsnpun8NxtZ2nOc"))
        assertTrue(text(info, R.id.tvExtraAdsInfo).endsWith("app-links.example/ads"))
        tap(info, R.id.btnShare)
        assertTrue(sharedText(info).startsWith("Download Jalaun App now"))
    }

    @Test
    fun shareSheetFromANewsDetailCopiesAndSharesTheLink() {
        val app = RuntimeEnvironment.getApplication()
        // The detail is started directly with the news extra, without a sign-in or a stored
        // record.
        val news = News("n1", "Fair opens", "At the fort", News.Author("Ravi", "u1"), createdAt = Date())
        val detail = TestApp.start(NewsDetailActivity::class.java,
                Intent(app, NewsDetailActivity::class.java).putExtra("news", news)).get()
        tap(detail, R.id.btnShare)
        // The sheet is added as the fragment tagged "Share" on a later task, which idle() runs.
        idle()
        val sheet = (detail.supportFragmentManager.findFragmentByTag("Share") as DialogFragment).dialog!!
        assertEquals("Fair opens", sheet.findViewById<TextView>(R.id.tvShare).text.toString())
        // The link is shown without a scheme. The same text is placed on the clipboard and
        // appended to the shared text.
        assertEquals("jalaun.app/news/n1", sheet.findViewById<TextView>(R.id.tvShareLink).text.toString())
        sheet.findViewById<View>(R.id.btnCopyLink).performClick()
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("jalaun.app/news/n1", clip.getItemAt(0).text.toString())
        sheet.findViewById<View>(R.id.btnSharelink).performClick()
        // The shared text is the title, a newline, and then the link.
        assertEquals("Fair opens\njalaun.app/news/n1", sharedText(detail))
    }
}
