/*
 * Robolectric tests of one group's chat screen and the screens it opens: the join preview, live
 * and paged messages, sending, attaching media, announcements, and the group details page. Each
 * test seeds the in-memory store through store(), opens the chat with chat(), acts on views, and
 * drains the looper with idle() before asserting. Assertions check both the screen and what
 * reached the store, read back with docs(). chat() signs in only once per test and keeps the
 * signed-in user in me, so a test that opens a second chat acts as the same person.
 */
package com.zallalor.jalaunapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.GroupScreens.ago
import com.zallalor.jalaunapp.GroupScreens.asha
import com.zallalor.jalaunapp.GroupScreens.docs
import com.zallalor.jalaunapp.GroupScreens.group
import com.zallalor.jalaunapp.GroupScreens.rows
import com.zallalor.jalaunapp.GroupScreens.shown
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.TestApp.mediaFile
import com.zallalor.jalaunapp.TestApp.next
import com.zallalor.jalaunapp.TestApp.pick
import com.zallalor.jalaunapp.TestApp.start
import com.zallalor.jalaunapp.TestApp.store
import com.zallalor.jalaunapp.activities.AnnouncementsActivity
import com.zallalor.jalaunapp.activities.GroupDetailActivity
import com.zallalor.jalaunapp.activities.MessageListActivity
import com.zallalor.jalaunapp.fragment.AttachFragment
import com.zallalor.jalaunapp.fragment.CreateAnnouncementFragment
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.models.UploadMedia
import com.zallalor.jalaunapp.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The ids "me" and "u2" used below are fixed in the seeded data. Only the signed-in user's real
 * uid is known at run time, which is why chat() swaps it in.
 */
@RunWith(RobolectricTestRunner::class)
class GroupChatTest {

    @get:Rule
    val background = TestApp.Background()

    /**
     * The signed-in user, set on the first chat() call of each test and reused by any later call
     * in the same test.
     */
    private lateinit var me: User

    /** The chat screen chat() opened last. */
    private lateinit var screen: ActivityController<MessageListActivity>

    /** Stands for the signed-in user in the member and admin lists given to chat(). */
    private val self = User("me")

    /** Signs in, stores the group and opens its chat as the groups list does. */
    private fun chat(members: List<User>, admins: List<User> = emptyList(), vararg messages: Message): MessageListActivity {
        // Signing in once keeps one uid across a test. A second chat() in the same test, as in the
        // admin part of the attach test, acts as the same person.
        if (!::me.isInitialized) me = user(TestApp.signIn())
        // A User with uid "me" in either list is replaced by the real signed-in user. Everyone
        // else is kept as given.
        val g = group("g1", "Jalaun Traders", members.map { if (it.uid == "me") me else it },
            admins.map { if (it.uid == "me") me else it }, description = "Shop owners of the market")
        store("groups/g1", g)
        // Seeded messages get ids m0, m1, ... in argument order, and each is tied to g1. So in the
        // paging test m54 is the 55th message, "Message 55".
        messages.forEachIndexed { i, m -> store("rooms/g1/messages/m$i", m.copy(groupId = "g1")) }
        screen = start(MessageListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MessageListActivity::class.java).putExtra("group", g))
        return screen.get()
    }

    /**
     * A message from asha (uid u2), stamped minutesAgo minutes before now. type 1 marks an
     * announcement, which is how the announcement list and banner pick messages out.
     */
    private fun said(text: String, minutesAgo: Long, type: Int = 0) = Message(text, ago(minutesAgo), Message.Sender("Asha", "u2"), type = type)

    /**
     * Finds a dialog fragment by its tag. The cast fails the test if nothing or something else is
     * under that tag.
     */
    private fun sheet(activity: Activity, tag: String) = (activity as MessageListActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    /**
     * Reads what reached the store, rather than what the list shows.
     */
    private fun storedMessages() = docs("rooms/g1/messages", Message::class.java)

    @Test
    fun nonMemberSeesThePreviewAndJoins() {
        // Only asha is a member, so the signed-in user sees the group as an outsider.
        val chat = chat(listOf(asha), listOf(asha), said("Welcome all", 5))
        val list = chat.findViewById<RecyclerView>(R.id.rvMessageList)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.preview).visibility)
        assertEquals("Jalaun Traders", chat.findViewById<TextView>(R.id.tvGroupTitlePreview).text.toString())
        assertEquals("Shop owners of the market", chat.findViewById<TextView>(R.id.tvGroupSubtitlePreview).text.toString())
        // For a non-member no adapter is set, so no messages are bound behind the preview.
        assertNull(list.adapter)

        chat.findViewById<View>(R.id.btnJoinGroup).performClick()
        idle()
        assertEquals("Joined group", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, chat.findViewById<View>(R.id.preview).visibility)
        // substringBeforeLast drops the row's last shown text, leaving sender and message.
        assertEquals("Asha / Welcome all", rows(list).single().substringBeforeLast(" / "))
        val stored = docs("groups", Group::class.java).single()
        // Joining adds the user to members but not to admins. The group is also copied under the
        // user's own userGroups collection.
        assertEquals(setOf("u2", me.uid), stored.members.keys)
        assertEquals(setOf("u2"), stored.admins.keys)
        assertEquals(setOf("u2", me.uid), docs("userGroups/${me.uid}/groups", Group::class.java).single().members.keys)
    }

    @Test
    fun memberSeesMessagesLivePagesOlderOnesSendsAndSeesTheRecentAnnouncement() {
        // 55 messages a minute apart, and an announcement too old to show (six days).
        val old = (1..55L).map { said("Message $it", it) } + said("Shops closed Monday", 6 * 24 * 60, 1)
        val chat = chat(listOf(self, asha), listOf(asha), *old.toTypedArray())
        val list = chat.findViewById<RecyclerView>(R.id.rvMessageList)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.preview).visibility)
        assertEquals("Jalaun Traders", chat.findViewById<TextView>(R.id.tvGroupTitle).text.toString())
        // Only a first page of 50 of the 56 seeded messages loads. Position 0 is the newest,
        // Message 1 from a minute ago, so adapter order runs newest first.
        assertEquals(50, list.adapter!!.itemCount)
        assertTrue(shown(list.findViewHolderForAdapterPosition(0)!!.itemView).startsWith("Asha / Message 1 /"))
        // The only announcement so far is six days old, so the banner stays hidden.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.announcementView).visibility)

        // Others' messages and a new announcement arrive while the chat is open.
        store("rooms/g1/messages/new", said("Water supply cut on Sunday", 0, 1).copy(groupId = "g1"))
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.announcementView).visibility)
        assertEquals("Water supply cut on Sunday", chat.findViewById<TextView>(R.id.tvAnnouncement).text.toString())
        // The live announcement also appears as an ordinary chat row at the top.
        assertTrue(shown(list.findViewHolderForAdapterPosition(0)!!.itemView).contains("Water supply cut on Sunday"))

        val box = chat.findViewById<EditText>(R.id.etChatbox)
        box.setText("Namaste everyone")
        chat.findViewById<View>(R.id.btnSend).performClick()
        idle()
        assertEquals("", box.text.toString())
        val sent = storedMessages().single { it.message == "Namaste everyone" }
        assertEquals(Message.Sender("Ravi Kumar", me.uid), sent.sentby)
        assertEquals("g1", sent.groupId)
        // A row for one's own message starts with the text, with no sender name before it.
        assertTrue(shown(list.findViewHolderForAdapterPosition(0)!!.itemView).startsWith("Namaste everyone /"))

        // Scrolling up to the oldest loaded message loads the older ones.
        list.scrollToPosition(49)
        idle()
        // Before the scroll there were 52 rows: the 50-row first page plus two live ones. Now
        // there are 58, every stored message: the 56 seeded, the live announcement and the sent
        // message. So the next page brought the remaining six.
        assertEquals(58, list.adapter!!.itemCount)

        shadowOf(chat).clickMenuItem(R.id.item_announcements)
        var opened = shadowOf(chat).nextStartedActivity
        assertEquals(AnnouncementsActivity::class.java.name, opened.component!!.className)
        assertEquals("g1", opened.getParcelableExtra<Group>("group")!!.id)
        shadowOf(chat).clickMenuItem(R.id.item_info)
        opened = shadowOf(chat).nextStartedActivity
        assertEquals(GroupDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("g1", opened.getParcelableExtra<Group>("group")!!.id)
        chat.findViewById<View>(R.id.btnAttach).performClick()
        idle()
        assertTrue(sheet(chat, "AttachFragment") is AttachFragment)

        // A new message keeps the older pages, and a change in them adds no copy.
        store("rooms/g1/messages/later", said("See you all", 0).copy(groupId = "g1"))
        // One more live row. The older pages are kept, giving 58 + 1 = 59.
        assertEquals(59, list.adapter!!.itemCount)
        store("rooms/g1/messages/m54", said("Message 55 edited", 55).copy(groupId = "g1"))
        // m54 is already shown from the older page, so its change replaces the row rather than
        // adding one.
        assertEquals(59, list.adapter!!.itemCount)
        // A closed chat takes no more messages or announcements.
        screen.destroy()
        store("rooms/g1/messages/late", said("Shops open late", 0, 1).copy(groupId = "g1"))
        // After destroy, both the list and the banner keep what they had.
        assertEquals(59, list.adapter!!.itemCount)
        assertEquals("Water supply cut on Sunday", chat.findViewById<TextView>(R.id.tvAnnouncement).text.toString())
    }

    @Test
    fun attachUploadsAPickedImageOrVideoAndOnlyAdminsGetTheAnnouncementButton() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val member = chat(listOf(self, asha), listOf(asha))
        member.findViewById<View>(R.id.btnAttach).performClick()
        idle()
        var attach = sheet(member, "AttachFragment")
        // A plain member gets no announcement button in the attach sheet.
        assertEquals(View.GONE, attach.dialog!!.findViewById<View>(R.id.btnSubmitNews).visibility)
        attach.dialog!!.findViewById<View>(R.id.btnAddMedia).performClick()
        val image = mediaFile("market.png")
        pick(member, image)
        var service = shadowOf(member).nextStartedService
        assertEquals("upload_message_media", service.action)
        var media = service.getParcelableExtra<UploadMedia>("media")!!
        // The picked file's Uri goes to the upload service unchanged, and fileType 0 marks an
        // image.
        assertEquals(Uri.fromFile(image), media.file)
        assertEquals(0, media.fileType)
        var message = service.getParcelableExtra<Message>("upload_extra_message")!!
        assertEquals("Sent a new image", message.message)
        assertEquals("g1", message.groupId)
        assertEquals(me.uid, message.sentby.id)
        // The message and its media share one id, which ties the stored message to the uploaded
        // file.
        assertEquals(media.id, message.media!!.single().id)
        assertEquals("Sending media", ShadowToast.getTextOfLatestToast())
        // Picking a file closes the attach sheet.
        assertNull(member.supportFragmentManager.findFragmentByTag("AttachFragment"))
        // The upload service stores the file, then the message under the media's id.
        handle(service)
        idle()
        // Only the uploaded message has media, so single() finds it and checks its id.
        assertEquals(media.id, docs("rooms/g1/messages", Message::class.java).single { it.media != null }.media!!.single().id)
        // The chat row shows the picture's thumbnail, which the backend makes beside it.
        TestApp.finishBackground()
        val row = member.findViewById<RecyclerView>(R.id.rvMessageList).findViewHolderForAdapterPosition(0)!!.itemView
        // The newest row is the media message, and its thumbnail has been drawn as a bitmap.
        assertTrue(row.findViewById<ImageView>(R.id.ivMediaImage).drawable is BitmapDrawable)

        // The signed-in user is now the group's sole member and admin.
        val admin = chat(listOf(self), listOf(self))
        admin.findViewById<View>(R.id.btnAttach).performClick()
        idle()
        attach = sheet(admin, "AttachFragment")
        attach.dialog!!.findViewById<View>(R.id.btnSubmitNews).performClick()
        idle()
        // For an admin, the announcement form opens inside the attach sheet, in its child fragment
        // manager.
        assertTrue(attach.childFragmentManager.findFragmentByTag("Announcement") is CreateAnnouncementFragment)
        attach.dialog!!.findViewById<View>(R.id.btnAddVideo).performClick()
        val video = mediaFile("rally.mp4")
        pick(admin, video)
        service = shadowOf(admin).nextStartedService
        media = service.getParcelableExtra("media")!!
        assertEquals(Uri.fromFile(video), media.file)
        // A video gets fileType 1 and its own default message text.
        assertEquals(1, media.fileType)
        message = service.getParcelableExtra("upload_extra_message")!!
        assertEquals("Sent a new video", message.message)
    }

    @Test
    fun announcementsListNewestFirstAndAnAdminPostsOneThatIsNotEmpty() {
        val chat = chat(listOf(self), listOf(self),
            said("Fair on Friday", 3 * 24 * 60, 1), said("Just chatting", 10), said("Stalls open at 9", 24 * 60, 1))
        shadowOf(chat).clickMenuItem(R.id.item_announcements)
        val announcements = next(chat) as AnnouncementsActivity
        val list = announcements.findViewById<RecyclerView>(R.id.rvGroupAnnouncements)
        // Only type 1 messages are listed, newest first, so the one-day-old one comes before the
        // three-day-old one. The substring calls cut each row down to its message text.
        assertEquals(listOf("Stalls open at 9", "Fair on Friday"), rows(list).map { it.substringAfter("Asha / ").substringBefore(" /") })

        announcements.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        val post = announcements.supportFragmentManager.findFragmentByTag("Announcement") as CreateAnnouncementFragment
        val text = post.dialog!!.findViewById<EditText>(R.id.etAnnouncement)
        post.dialog!!.findViewById<View>(R.id.btnPost).performClick()
        idle()
        // An empty post is refused on the field itself, and nothing new is stored: still the 3
        // seeded messages.
        assertEquals("Announcement must not be empty", text.error)
        assertEquals(3, storedMessages().size)

        text.setText("Market closed tomorrow")
        post.dialog!!.findViewById<View>(R.id.btnPost).performClick()
        idle()
        assertEquals("Announcement posted", ShadowToast.getTextOfLatestToast())
        val posted = storedMessages().single { it.message == "Market closed tomorrow" }
        assertEquals(1, posted.type)
        assertEquals("g1", posted.groupId)
        assertEquals(Message.Sender("Ravi Kumar", me.uid), posted.sentby)
        // A successful post closes the form.
        assertNull(announcements.supportFragmentManager.findFragmentByTag("Announcement"))
        // The open chat shows it as the latest announcement.
        assertEquals("Market closed tomorrow", chat.findViewById<TextView>(R.id.tvAnnouncement).text.toString())

        // From here, reads of the messages are refused. A freshly opened announcements list
        // reports that by toast.
        TestApp.deny("read", "rooms/g1/messages")
        start(AnnouncementsActivity::class.java, Intent().putExtra("group", chat.group))
        assertEquals("Error loading announcements", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun groupDetailsListPeopleAndOnlyAnAdminEditsTitleDescriptionAndPicture() {
        var chat = chat(listOf(self, asha), listOf(asha))
        shadowOf(chat).clickMenuItem(R.id.item_info)
        var detail = next(chat)
        // asha is the only admin, so the picture button is hidden for the signed-in user.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnAddImage).visibility)
        val before = ShadowDialog.getLatestDialog()
        detail.findViewById<View>(R.id.tvGroupTitle).performClick()
        // The latest dialog is unchanged, meaning tapping the title opened no edit dialog for a
        // non-admin.
        assertSame(before, ShadowDialog.getLatestDialog())

        // Opens the chat again with the signed-in user as the admin.
        chat = chat(listOf(self, asha), listOf(self))
        shadowOf(chat).clickMenuItem(R.id.item_info)
        detail = next(chat)
        assertEquals("2 members", detail.findViewById<TextView>(R.id.tvGroupMembers).text.toString())
        // Members come as a set because their order is not fixed. The admin list has one row.
        assertEquals(setOf("Ravi Kumar", "Asha"), rows(detail.findViewById(R.id.rvGroupMembers)).toSet())
        assertEquals(listOf("Ravi Kumar"), rows(detail.findViewById(R.id.rvGroupAdmins)))

        // Each triple gives the view to tap, the field name that appears in the error toast, and
        // the new value. The title and description go through the same edit flow.
        for ((view, field, value) in listOf(Triple(R.id.tvGroupTitle, "title", "Jalaun Market"), Triple(R.id.tvGroupSubtitle, "description", "All shops"))) {
            detail.findViewById<View>(view).performClick()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            dialog.inputEditText!!.setText(value)
            dialog.getActionButton(DialogAction.POSITIVE).performClick()
            idle()
            assertEquals(value, detail.findViewById<TextView>(view).text.toString())
            // The stored group holds the new value as well as the screen.
            assertEquals(value, docs("groups", Group::class.java).single().let { if (field == "title") it.title else it.description })

            // A refused change says so and keeps showing what is stored.
            TestApp.deny("write", "groups/g1")
            detail.findViewById<View>(view).performClick()
            (ShadowDialog.getLatestDialog() as MaterialDialog).apply { inputEditText!!.setText("Closed") }.getActionButton(DialogAction.POSITIVE).performClick()
            idle()
            assertEquals("Error updating group $field", ShadowToast.getTextOfLatestToast())
            assertEquals(value, detail.findViewById<TextView>(view).text.toString())
            // Clearing this property lets writes succeed again for the next pass and the picture
            // upload.
            System.clearProperty("firestore.deny.write")
        }

        detail.findViewById<View>(R.id.btnAddImage).performClick()
        pick(detail, mediaFile("shops.png"))
        assertEquals("Group image updated", ShadowToast.getTextOfLatestToast())
        var url: Uri? = null
        // The download URL resolves only if the picture was stored at this path.
        FirebaseStorage.getInstance().getReference("groupImages/g1/image.png").downloadUrl.addOnSuccessListener { url = it }
        idle()
        assertNotNull(url)
        // The groups list shows the new picture's thumbnail.
        val main = start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.navigation_dashboard).performClick()
        idle()
        val groups = main.findViewById<RecyclerView>(R.id.rvAllGroups)
        // rows() is called only so each row is bound and starts loading its picture before the
        // background work is finished.
        rows(groups)
        TestApp.finishBackground()
        // A group row's first child is its picture.
        val picture = (groups.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup).getChildAt(0) as ImageView
        assertTrue(picture.drawable is BitmapDrawable)

        val link = "app-links.example/groups/g1"
        // The link text ends with the group's link, and the share dialog shows exactly that link.
        assertTrue(detail.findViewById<TextView>(R.id.tvLink).text.endsWith(link))
        detail.findViewById<View>(R.id.btnShare).performClick()
        idle()
        val share = (detail as GroupDetailActivity).supportFragmentManager.findFragmentByTag("Share") as DialogFragment
        assertEquals(link, share.dialog!!.findViewById<TextView>(R.id.tvShareLink).text.toString())
    }
}
