/*
 * Robolectric tests of places, covering the following: the title-sorted list with its category
 * filter; adding a place, including the slug, the website preview and validation; the detail
 * screen as seen by a visitor and by the admin; editing pictures by slot; saving and sharing the
 * poster through a FileProvider; and paging in the place chat. The place helper stores a Place
 * with a fixed description pattern and address and returns it, so it can be passed as an intent
 * extra. row scrolls a position into view before reading it, because only rows that are laid out
 * have view holders. tap, rows and message build on row, and count reads a collection's size after
 * idle.
 */
package com.zallalor.jalaunapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.TestApp.next
import com.zallalor.jalaunapp.TestApp.start
import com.zallalor.jalaunapp.activities.AddPlaceActivity
import com.zallalor.jalaunapp.activities.EditPlaceActivity
import com.zallalor.jalaunapp.activities.PlaceDetailActivity
import com.zallalor.jalaunapp.activities.PlaceMessageActivity
import com.zallalor.jalaunapp.activities.PlacePosterActivity
import com.zallalor.jalaunapp.adapters.CategoriesAdapter
import com.zallalor.jalaunapp.fragment.PlacesFragment
import com.zallalor.jalaunapp.fragment.ShareFragment
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.models.Place
import com.zallalor.jalaunapp.models.PlaceRoom
import com.zallalor.jalaunapp.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PlacesTest {

    @get:Rule
    val background = TestApp.Background()

    @Test
    fun placesListShowsPlacesByTitleAndOpensTheDetailAndTheAddScreen() {
        // Stored in id order fort, school, clinic, yet the list is expected in title order.
        place("fort", "Kalpi Fort", "Government")
        place("school", "Adarsh School", "Education")
        place("clinic", "City Clinic", "Hospital")
        val list = placesTab().view!!
        val rvPlaces = list.findViewById<RecyclerView>(R.id.rvPlaces)
        assertEquals(listOf("Adarsh School", "City Clinic", "Kalpi Fort"), rows(rvPlaces, R.id.tvTitle))
        // After loading, the categories are shown and the progress view is hidden.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.rvCategories).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.progressView).visibility)

        // In title order, position 1 is City Clinic.
        tap(rvPlaces, 1)
        // The fragment's view context is the hosting activity, which is the one that started the
        // detail.
        val detail = next(list.context as Activity)
        assertTrue(detail is PlaceDetailActivity)
        assertEquals("City Clinic", detail.text(R.id.tvTitle))

        list.findViewById<View>(R.id.fabAdd).performClick()
        assertTrue(next(list.context as Activity) is AddPlaceActivity)
    }

    @Test
    fun placesThatCannotBeReadStopLoadingAndSaySoAndALateResultIsIgnored() {
        place("fort", "Kalpi Fort", "Government")
        val main = TestApp.signIn() as MainActivity
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        // The user moves on to News before the places arrive.
        navigation.selectedItemId = R.id.navigation_places
        navigation.selectedItemId = R.id.navigation_news
        idle()
        // Only the second places load is refused, so the error toast comes from it.
        TestApp.deny("read", "places")
        navigation.selectedItemId = R.id.navigation_places
        idle()
        assertEquals("Error loading places", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, main.findViewById<View>(R.id.progressView).visibility)
    }

    @Test
    fun aCategoryKeepsOnlyItsPlacesInTitleOrderAndResetRestoresAll() {
        // The two Education places are stored out of title order.
        place("zila", "Zila School", "Education")
        place("hospital", "City Hospital", "Hospital")
        place("adarsh", "Adarsh School", "Education")
        val list = placesTab().view!!
        val rvPlaces = list.findViewById<RecyclerView>(R.id.rvPlaces)
        val rvCategories = list.findViewById<RecyclerView>(R.id.rvCategories)
        val categories = (rvCategories.adapter as CategoriesAdapter).items!!
        // Compared as sets, because the test does not fix the order of the categories.
        assertEquals(Utils.placeCategories.keys, categories.toSet())

        // Taps by the category's index in the adapter, since that order is not fixed.
        tap(rvCategories, categories.indexOf("Education"))
        assertEquals(listOf("Adarsh School", "Zila School"), rows(rvPlaces, R.id.tvTitle))
        assertEquals("Education A-Z", list.text(R.id.tvAllPlaces))
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvReset).visibility)

        // Travel has no place, which gives an empty list rather than an error.
        tap(rvCategories, categories.indexOf("Travel"))
        assertEquals(emptyList<String>(), rows(rvPlaces, R.id.tvTitle))

        list.findViewById<View>(R.id.tvReset).performClick()
        // Reset brings back every place in title order and hides itself.
        assertEquals(listOf("Adarsh School", "City Hospital", "Zila School"), rows(rvPlaces, R.id.tvTitle))
        assertEquals("All places A-Z", list.text(R.id.tvAllPlaces))
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvReset).visibility)
    }

    @Test
    fun addPlaceStoresThePlaceUploadsItsPicturesAndOpensTheDetail() {
        val list = placesTab().view!!
        list.findViewById<View>(R.id.fabAdd).performClick()
        val add = next(list.context as Activity)
        add.type(R.id.etTitle, "Kalpi Fort")
        add.type(R.id.etDesc, "Old fort on the Yamuna")
        add.type(R.id.etAddress, "Kalpi")
        add.type(R.id.etContact, "0512 000000")
        // The category field opens a MaterialDialog, and idle lets it show.
        add.findViewById<View>(R.id.etCategory).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Taps the row of the dialog's list whose item is Government.
        tap(dialog.recyclerView, dialog.items.indexOf("Government"))
        assertEquals("Government", add.text(R.id.etCategory))
        val first = TestApp.mediaFile("fort.png")
        // The appended byte makes each file's contents distinct, so the byte comparisons below can
        // tell the pictures apart.
        val second = TestApp.mediaFile("gate.png").apply { appendBytes(byteArrayOf(1)) }
        // Slot 3 is filled first and slot 1 second.
        add.findViewById<View>(R.id.ivImage3).performClick()
        TestApp.pick(add, first)
        add.findViewById<View>(R.id.ivImage1).performClick()
        TestApp.pick(add, second)
        // Picking slot 3 again replaces its picture.
        val third = TestApp.mediaFile("wall.png").apply { appendBytes(byteArrayOf(2)) }
        add.findViewById<View>(R.id.ivImage3).performClick()
        TestApp.pick(add, third)

        add.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        assertEquals("Thank you for adding new place", ShadowToast.getTextOfLatestToast())
        // The document id is the slug made from the title: "Kalpi Fort" becomes "kalpifort".
        val stored = doc("places/kalpifort", Place::class.java)!!
        assertEquals("Kalpi Fort", stored.title)
        // The website is the place URL base followed by the slug.
        assertEquals("https://places.example/kalpifort", stored.website)
        assertEquals("Government", stored.category)
        assertEquals("0512 000000", stored.contactinfo)
        // The admin is the signed-in user's uid.
        assertEquals(userid(), stored.admin)
        assertNotNull(stored.createdAt)
        assertEquals(listOf("image_1.png", "image_2.png"), stored.images)
        // Numbering follows the order in which slots were first filled: slot 3 came first, so it
        // is image_1, and re-picking it keeps image_1 but with the third file's bytes; slot 1 is
        // image_2.
        assertTrue(third.readBytes().contentEquals(uploaded("placeImages/kalpifort/image_1.png")))
        assertTrue(second.readBytes().contentEquals(uploaded("placeImages/kalpifort/image_2.png")))
        val detail = next(add)
        assertTrue(detail is PlaceDetailActivity)
        assertEquals("Kalpi Fort", detail.text(R.id.tvTitle))
    }

    @Test
    fun theSlugFollowsTheTitleAndTheWebsitePreviewFollowsTheSlug() {
        // Started without signing in or the list screen.
        val add = start(AddPlaceActivity::class.java).get()
        val preview = add.findViewById<TextView>(R.id.tvWebsiteUrl)
        // The preview is hidden while the slug is empty.
        assertEquals(View.GONE, preview.visibility)
        add.type(R.id.etTitle, "Taj Mahal")
        // The slug is the title in lower case with its spaces removed.
        assertEquals("tajmahal", add.text(R.id.etWebsite))
        assertEquals(View.VISIBLE, preview.visibility)
        assertEquals("Your website url will be \nhttps://places.example/tajmahal", preview.text.toString())
        // A hand-typed slug is shown in the preview.
        add.type(R.id.etWebsite, "taj-agra")
        assertEquals("Your website url will be \nhttps://places.example/taj-agra", preview.text.toString())
        // A title change replaces the hand-typed slug.
        add.type(R.id.etTitle, "Taj Mahal Agra")
        assertEquals("tajmahalagra", add.text(R.id.etWebsite))
        // Clearing the title clears the slug and hides the preview again.
        add.type(R.id.etTitle, "")
        assertEquals("", add.text(R.id.etWebsite))
        assertEquals(View.GONE, preview.visibility)
    }

    @Test
    fun addPlaceNeedsTitleDescriptionAddressAndASlugOfThreeCharacters() {
        TestApp.signIn()
        val add = start(AddPlaceActivity::class.java).get()
        // A single click sets all four errors; the slug error appears because an empty title
        // leaves the slug empty.
        add.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        assertEquals("Title must not be empty", add.error(R.id.etTitle))
        assertEquals("Description must not be empty", add.error(R.id.etDesc))
        assertEquals("Address must not be empty", add.error(R.id.etAddress))
        assertEquals("Website url must be minimum of 3 characters", add.error(R.id.etWebsite))

        // "Ab" gives the slug "ab", which has two characters, one fewer than the minimum.
        add.type(R.id.etTitle, "Ab")
        add.type(R.id.etDesc, "A shop")
        add.type(R.id.etAddress, "Orai")
        // The old error is cleared, so the next assertion proves the error is set again.
        add.findViewById<EditText>(R.id.etWebsite).error = null
        add.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        assertEquals("Website url must be minimum of 3 characters", add.error(R.id.etWebsite))
        // A slug that is too short stops the save before any place is written.
        assertEquals(0, count("places"))

        // A slug taken by another place is refused, and that place is kept.
        place("fort", "Kalpi Fort", "Government")
        // "fort" is the id of an existing place document.
        add.type(R.id.etWebsite, "fort")
        add.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        assertEquals("This website url is already taken", add.error(R.id.etWebsite))
        assertEquals("Kalpi Fort", doc("places/fort", Place::class.java)!!.title)

        // Contact, timings and category may stay empty.
        add.type(R.id.etWebsite, "abc")
        add.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        // The place is stored under its slug, even though its title is only two characters long.
        assertEquals("Ab", doc("places/abc", Place::class.java)!!.title)
        // Read from the shadow, because the detail is started straight from the add screen.
        assertEquals(PlaceDetailActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
    }

    @Test
    fun aVisitorSeesTheFieldsAndPicturesSharesThePlaceAndStartsAChat() {
        // The admin defaults to "owner" rather than the signed-in user, so this user sees the
        // place as a visitor.
        place("clinic", "City Clinic", "Hospital", images = arrayListOf("image_1.png", "image_2.png"))
        val list = placesTab().view!!
        tap(list.findViewById(R.id.rvPlaces), 0)
        val detail = next(list.context as Activity) as PlaceDetailActivity
        assertEquals("City Clinic", detail.text(R.id.tvTitle))
        assertEquals("About City Clinic", detail.text(R.id.tvDesc))
        // Empty timings and an empty contact both show "Not specified".
        assertEquals("Not specified", detail.text(R.id.tvTimings))
        assertEquals("Not specified", detail.text(R.id.tvContact))
        assertEquals("Hospital", detail.text(R.id.tvCategory))
        // compoundDrawables[0] is the left drawable, here the category icon.
        assertNotNull(detail.findViewById<TextView>(R.id.tvCategory).compoundDrawables[0])
        // One pager page and one tab are shown for each stored image name.
        assertEquals(2, detail.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertEquals(2, detail.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // A visitor gets the message button but not the update button.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnUpdate).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnSendMessage).visibility)
        assertTrue(detail.text(R.id.tvIncomingStatus).startsWith("You haven't sent any message"))

        detail.findViewById<View>(R.id.btnShare).performClick()
        idle()
        val share = detail.supportFragmentManager.findFragmentByTag("Share") as ShareFragment
        // The share link ends with the place id.
        assertEquals("placeapp.example/clinic", share.dialog!!.findViewById<TextView>(R.id.tvShareLink).text.toString())

        // Sending a message first writes a room document keyed by the user's uid under the place,
        // then opens the chat.
        detail.findViewById<View>(R.id.btnSendMessage).performClick()
        idle()
        val uid = userid()!!
        assertEquals(PlaceRoom(uid, "Ravi Kumar", "+919876543210"), doc("placeRooms/clinic/rooms/$uid", PlaceRoom::class.java))
        val chat = next(detail)
        assertTrue(chat is PlaceMessageActivity)
        // The chat receives the room's user id as the "user_id" extra.
        assertEquals(uid, chat.intent.getStringExtra("user_id"))
        assertEquals("City Clinic", chat.text(R.id.tvPlaceTitle))
    }

    @Test
    fun theAdminSeesIncomingRoomsAndOpensOne() {
        // Signed in first, so userid() is non-null when used as the admin.
        TestApp.signIn()
        // The category is empty, and the signed-in user is the admin.
        val fort = place("fort", "Kalpi Fort", "", admin = userid()!!)
        // A room from another user, carrying a last message.
        TestApp.store("placeRooms/fort/rooms/u2", PlaceRoom("u2", "Sita Devi", "+919000000000", Message("Is it open?", Date())))
        val detail = start(PlaceDetailActivity::class.java, Intent().putExtra("place", fort)).get()
        assertEquals("Not specified", detail.text(R.id.tvCategory))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnSendMessage).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnUpdate).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnPoster).visibility)
        assertEquals("Incoming messages", detail.text(R.id.tvIncomingTitle))
        val rooms = detail.findViewById<RecyclerView>(R.id.rvPlaceMessages)
        // Room rows are titled with the name stored in each room.
        assertEquals(listOf("Sita Devi"), rows(rooms, R.id.tvTitle))
        tap(rooms, 0)
        // Opening a room passes that room's user id to the chat.
        assertEquals("u2", next(detail).intent.getStringExtra("user_id"))
        detail.findViewById<View>(R.id.btnPoster).performClick()
        assertTrue(next(detail) is PlacePosterActivity)

        // The pattern refuses reads anywhere under placeRooms, so a new detail screen fails to
        // load its rooms.
        TestApp.deny("read", "placeRooms/.*")
        val offline = start(PlaceDetailActivity::class.java, Intent().putExtra("place", fort)).get()
        assertEquals("Error loading messages", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, offline.findViewById<View>(R.id.progressView).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editPlaceSavesTheChangesAndTheDetailShowsThem() {
        TestApp.signIn()
        // Slot 2 was replaced before, so its entry comes after slot 1's; each shows in its own slot.
        val fort = place("fort", "Kalpi Fort", "Government", admin = userid()!!, images = arrayListOf("image_2.png", "image_1.png"))
        // image_1.png is filled red and image_2.png blue, while the images list names image_2
        // first.
        val colours = listOf(Color.RED, Color.BLUE)
        colours.forEachIndexed { i, colour ->
            val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            FirebaseStorage.getInstance().getReference("placeImages/fort/image_${i + 1}.png").putBytes(png.toByteArray())
        }
        TestApp.store("placeRooms/fort/rooms/u2", PlaceRoom("u2", "Sita Devi", "+919000000000", Message("Is it open?", Date())))
        val detail = start(PlaceDetailActivity::class.java, Intent().putExtra("place", fort)).get()
        detail.findViewById<View>(R.id.btnUpdate).performClick()
        // The update button starts the edit screen for a result; the test starts that screen
        // itself from the same intent.
        val request = shadowOf(detail).nextStartedActivityForResult
        assertEquals(111, request.requestCode)
        val edit = start(EditPlaceActivity::class.java, request.intent).get()
        // The pixel check that follows relies on this call having run the edit screen's picture
        // loads.
        TestApp.finishBackground()
        // Each picture lands in the slot its number names, whatever its position in the list: slot
        // 1 is red, slot 2 is blue.
        assertEquals(colours, listOf(R.id.ivImage1, R.id.ivImage2).map { (edit.findViewById<ImageView>(it).drawable as BitmapDrawable).bitmap.getPixel(0, 0) })
        assertEquals("Kalpi Fort", edit.text(R.id.etTitle))
        assertEquals("Station Road", edit.text(R.id.etAddress))
        assertEquals("Government", edit.text(R.id.etCategory))

        edit.type(R.id.etTitle, "Kalpi Fort Museum")
        edit.type(R.id.etTimings, "9 am - 5 pm")
        val picture = TestApp.mediaFile("museum.png")
        edit.findViewById<View>(R.id.ivImage2).performClick()
        TestApp.pick(edit, picture)
        edit.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        assertEquals("Details updated", ShadowToast.getTextOfLatestToast())
        val stored = doc("places/fort", Place::class.java)!!
        assertEquals("Kalpi Fort Museum", stored.title)
        // After saving, the list is rewritten in slot order.
        assertEquals(listOf("image_1.png", "image_2.png"), stored.images)
        assertTrue(picture.readBytes().contentEquals(uploaded("placeImages/fort/image_2.png")))
        // A successful save finishes the edit screen.
        assertTrue(edit.isFinishing)

        // The edit screen was started separately, so its result is handed to the detail screen by
        // hand.
        shadowOf(detail).receiveResult(request.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idle()
        assertEquals("Kalpi Fort Museum", detail.text(R.id.tvTitle))
        assertEquals("9 am - 5 pm", detail.text(R.id.tvTimings))
        assertEquals(2, detail.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        // The rooms list drawn again keeps one divider.
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.rvPlaceMessages).itemDecorationCount)
    }

    @Test
    fun editPlaceRefusesAnEmptyTitleDescriptionOrAddress() {
        // Not signed in, and the place belongs to "owner".
        val fort = place("fort", "Kalpi Fort", "Government")
        val edit = start(EditPlaceActivity::class.java, Intent().putExtra("place", fort)).get()
        edit.type(R.id.etTitle, "")
        edit.type(R.id.etDesc, "")
        edit.type(R.id.etAddress, "")
        edit.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        assertEquals("Title must not be empty", edit.error(R.id.etTitle))
        assertEquals("Description must not be empty", edit.error(R.id.etDesc))
        assertEquals("Address must not be empty", edit.error(R.id.etAddress))
        // A refused edit leaves the stored place and the open screen unchanged.
        assertEquals("Kalpi Fort", doc("places/fort", Place::class.java)!!.title)
        assertFalse(edit.isFinishing)
    }

    @Test
    fun thePosterIsDrawnSavedAndSharedThroughTheFileProvider() {
        // A contact is given, so the poster shows the "Contact us at" line.
        val fort = place("fort", "Kalpi Fort", "Government", contact = "0512 000000")
        val poster = start(PlacePosterActivity::class.java, Intent().putExtra("place", fort)).get()
        assertEquals("Kalpi Fort", poster.text(R.id.tvTitle))
        assertEquals("Address: Station Road", poster.text(R.id.tvAddress))
        assertEquals("Contact us at 0512 000000", poster.text(R.id.tvContact))

        // The download menu item saves the poster and then offers to share it.
        shadowOf(poster).clickMenuItem(R.id.item_poster_download)
        idle()
        assertEquals("Poster saved in gallery", ShadowToast.getTextOfLatestToast())
        val file = File(Environment.getExternalStorageDirectory(), "JalaunApp/poster.png")
        val drawn = poster.findViewById<View>(R.id.layout_poster)
        // The saved image has the width of the drawn poster layout.
        assertEquals(drawn.width, BitmapFactory.decodeFile(file.path).width)
        val chooser = shadowOf(poster).nextStartedActivity
        // Sharing goes through a chooser that wraps the send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        // The read grant lets the receiving app open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.zallalor.jalaunapp.provider", uri.authority)
        // Robolectric does not create providers on its own, so the FileProvider is built from its
        // manifest entry before the URI is queried.
        Robolectric.buildContentProvider(FileProvider::class.java).create(poster.packageManager.resolveContentProvider(uri.authority!!, 0))
        // The provider reports the file's name and size through the standard OpenableColumns.
        poster.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("poster.png", it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)))
            assertEquals(file.length(), it.getLong(it.getColumnIndex(OpenableColumns.SIZE)))
        }
    }

    @Test
    fun placeChatListsNewestFirstPagesOlderMessagesAndSends() {
        TestApp.signIn()
        val uid = userid()!!
        val fort = place("fort", "Kalpi Fort", "Government")
        // Message i is sent i minutes after an hour ago, so m54 is the newest.
        val hourAgo = System.currentTimeMillis() - 3_600_000
        for (i in 0 until 55) {
            // Even-numbered messages come from the user and odd-numbered ones from the place.
            val sender = if (i % 2 == 0) Message.Sender("Ravi Kumar", uid) else Message.Sender("Kalpi Fort", "owner")
            datastore().document("placeRooms/fort/rooms/$uid/messages/m$i").set(Message("Message $i", Date(hourAgo + i * 60_000L), sender))
        }
        idle()
        val detail = start(PlaceDetailActivity::class.java, Intent().putExtra("place", fort)).get()
        // A user who has sent messages sees the "Sent messages" heading rather than the incoming
        // one.
        assertEquals("Sent messages", detail.text(R.id.tvIncomingTitle))
        val recent = detail.findViewById<RecyclerView>(R.id.rvPlaceMessages)
        // rows walks every adapter position, so the recent list holds exactly three messages,
        // newest first.
        assertEquals(listOf("Message 54", "Message 53", "Message 52"), rows(recent, R.id.tvTitle))
        val times = rows(recent, R.id.tvSubTitle)
        // m54 is even, so "Sent"; m53 is odd, so "Received". times[0] is the failure message.
        assertTrue(times[0], times[0].startsWith("Sent ") && times[1].startsWith("Received "))
        // A message the place sent opens this user's own room.
        tap(recent, 1)
        assertEquals(uid, next(detail).intent.getStringExtra("user_id"))

        detail.findViewById<View>(R.id.btnSendMessage).performClick()
        idle()
        // The controller is kept so the chat can be destroyed later.
        val screen = start(PlaceMessageActivity::class.java, shadowOf(detail).nextStartedActivity)
        val chat = screen.get()
        val list = chat.findViewById<RecyclerView>(R.id.rvMessageList)
        // The first page holds 50 messages, from Message 54 down to Message 5.
        assertEquals(50, list.adapter!!.itemCount)
        assertEquals("Message 54", message(list, 0))
        assertEquals("Message 5", message(list, 49))
        // Settling loads the older page, the 5 remaining messages, with Message 0 last at index
        // 54.
        settle()
        assertEquals(55, list.adapter!!.itemCount)
        assertEquals("Message 0", message(list, 54))

        chat.type(R.id.etChatbox, "Is it open on Sunday?")
        chat.findViewById<View>(R.id.btnSend).performClick()
        idle()
        // The chat box is emptied after sending.
        assertEquals("", chat.text(R.id.etChatbox))
        // 55 stored messages plus the new one.
        assertEquals(56, count("placeRooms/fort/rooms/$uid/messages"))
        assertEquals("Is it open on Sunday?", message(list, 0))
        // The new message keeps the older pages, and a change in them adds no copy.
        assertEquals(56, list.adapter!!.itemCount)
        // An existing document is rewritten, so the list receives a change to an item already
        // shown, not a new item.
        TestApp.store("placeRooms/fort/rooms/$uid/messages/m0", Message("Message 0 edited", Date(hourAgo), Message.Sender("Ravi Kumar", uid)))
        assertEquals(56, list.adapter!!.itemCount)
        // A closed chat takes no more messages.
        screen.destroy()
        TestApp.store("placeRooms/fort/rooms/$uid/messages/late", Message("Late", Date(), Message.Sender("Kalpi Fort", "owner")))
        assertEquals(56, list.adapter!!.itemCount)
    }

    /**
     * Fields are passed by position: description "About <title>", address "Station Road", empty
     * timings, and a website made from the id.
     */
    private fun place(id: String, title: String, category: String, admin: String = "owner", contact: String = "",
                      images: ArrayList<String> = ArrayList()): Place {
        val place = Place(id, title, "About $title", "Station Road", contact, "", "https://places.example/$id", admin, category, Date(), images)
        // The same object is returned, so tests can pass it as the "place" extra.
        TestApp.store("places/$id", place)
        return place
    }
}

/** Signs in and opens the Places tab of the main screen. */
private fun placesTab(): PlacesFragment {
    val main = TestApp.signIn() as MainActivity
    // The tab is chosen through the navigation view's selected item.
    main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_places
    idle()
    // single() fails if no PlacesFragment, or more than one, is attached.
    return main.supportFragmentManager.fragments.filterIsInstance<PlacesFragment>().single()
}

/** The row at [position], scrolled into view. */
private fun row(rv: RecyclerView, position: Int): View {
    // Scrolls and settles so the row is laid out; otherwise findViewHolderForAdapterPosition
    // returns null.
    rv.scrollToPosition(position)
    settle()
    return rv.findViewHolderForAdapterPosition(position)!!.itemView
}

private fun tap(rv: RecyclerView, position: Int) {
    row(rv, position).performClick()
    // Lets the work started by the click run before the caller asserts.
    idle()
}

/**
 * Goes through every adapter position, scrolling each one into view, so rows below the screen are
 * read too.
 */
private fun rows(rv: RecyclerView, id: Int) = (0 until rv.adapter!!.itemCount).map { row(rv, it).text(id) }

private fun message(rv: RecyclerView, position: Int) = row(rv, position).text(R.id.text_message_body)

private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

private fun count(collection: String): Int {
    // Starts at -1, so a query that never completes shows as -1 rather than 0.
    var size = -1
    datastore().collection(collection).get().addOnSuccessListener { size = it.size() }
    idle()
    return size
}

