/*
 * Robolectric tests of the groups tab and group creation, plus GroupScreens, the helpers that
 * GroupChatTest shares. The helpers build Group and User data and let a test read the screen as
 * text: a view becomes its visible texts joined by " / ", and a list becomes one such string per
 * row. Writes and reads go through the in-memory store, and the looper is drained with idle()
 * before anything is checked. Tests seed groups, open the Groups tab from the main screen, and
 * assert list order, taps that open chats, and what group creation stores.
 */
package com.zallalor.jalaunapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.GroupScreens.ago
import com.zallalor.jalaunapp.GroupScreens.asha
import com.zallalor.jalaunapp.GroupScreens.docs
import com.zallalor.jalaunapp.GroupScreens.group
import com.zallalor.jalaunapp.GroupScreens.openGroups
import com.zallalor.jalaunapp.GroupScreens.rows
import com.zallalor.jalaunapp.GroupScreens.tap
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.TestApp.next
import com.zallalor.jalaunapp.TestApp.store
import com.zallalor.jalaunapp.activities.CreateGroupActivity
import com.zallalor.jalaunapp.activities.MessageListActivity
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Support for the group screens' tests (this file and GroupChatTest). */
internal object GroupScreens {

    /** Another user of the app, already in some groups. */
    val asha = User("u2", "+919000000002", "Asha")

    /**
     * Converts at 60_000 ms per minute, so ago(60) is one hour before now and ago(24 * 60) one
     * day.
     */
    fun ago(minutes: Long) = Date(System.currentTimeMillis() - minutes * 60_000)

    /**
     * Members and admins are keyed by uid, as the stored group is read back. The latest message is
     * tied to the group's id, and it defaults to an empty message stamped now.
     */
    fun group(
        id: String, title: String, members: List<User>, admins: List<User> = emptyList(),
        latest: Message = Message(timestamp = Date()), description: String = "", featured: Boolean = false
    ) = Group(title, description, members.associateBy { it.uid }.toMutableMap(), "", admins.associateBy { it.uid },
        latest.copy(groupId = id), featured, false, id)

    /** The texts a view shows, its children's joined by " / ". */
    fun shown(v: View): String = when {
        // A hidden view adds nothing, and neither do its children.
        v.visibility != View.VISIBLE -> ""
        v is TextView -> v.text.toString()
        // Empty texts are dropped before joining. A row whose message is empty therefore reads as
        // just its other texts, with no doubled separator.
        v is ViewGroup -> (0 until v.childCount).map { shown(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" / ")
        else -> ""
    }

    /** What each row of a list shows, in adapter order, scrolling it into view as a user would. */
    fun rows(list: RecyclerView): List<String> {
        // Runs pending updates first, so itemCount includes anything just stored.
        idle()
        return (0 until (list.adapter?.itemCount ?: 0)).map {
            // A RecyclerView binds only rows in view. Without scrolling,
            // findViewHolderForAdapterPosition could return null for a row off screen.
            list.scrollToPosition(it)
            idle()
            shown(list.findViewHolderForAdapterPosition(it)!!.itemView)
        }
    }

    fun tap(list: RecyclerView, position: Int) {
        // Scrolls first so the row at position is bound and has a view to click.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    fun <T> docs(path: String, type: Class<T>): List<T> {
        var result: List<T>? = null
        // The result is only set once idle() runs the success callback. If the read failed, result
        // stays null and the !! fails the test.
        datastore().collection(path).get().addOnSuccessListener { result = it.toObjects(type) }
        idle()
        return result!!
    }

    /** Signs in and taps the Groups item of the main screen's navigation. */
    fun openGroups(): Activity {
        val main = TestApp.signIn()
        main.findViewById<View>(R.id.navigation_dashboard).performClick()
        idle()
        return main
    }
}

/**
 * Each test signs in fresh and seeds its groups before opening the Groups tab.
 */
@RunWith(RobolectricTestRunner::class)
class GroupsTest {

    @get:Rule
    val background = TestApp.Background()

    @Test
    fun groupsListByLatestMessageWithFeaturedRowOpensChatsAndCreate() {
        val main = TestApp.signIn()
        val me = user(main)
        store("groups/fort", group("fort", "Fort Walkers", listOf(asha), description = "Sunday walks", featured = true,
            latest = Message("See you", ago(2 * 24 * 60), Message.Sender("Asha", "u2"))))
        store("groups/cricket", group("cricket", "Cricket Club", listOf(me, asha), description = "Matches",
            latest = Message("Match at 5", ago(60), Message.Sender("Asha", "u2"))))
        store("groups/books", group("books", "Book Readers", listOf(me), description = "Books we read", featured = true,
            latest = Message("", ago(24 * 60))))
        main.findViewById<View>(R.id.navigation_dashboard).performClick()
        idle()
        val all = main.findViewById<RecyclerView>(R.id.rvAllGroups)
        val featured = main.findViewById<RecyclerView>(R.id.rvFeaturedGroups)
        // Newest latest message first; a member reads the latest message, others and a group
        // without messages the description.
        assertEquals(listOf("Cricket Club / Asha: Match at 5", "Book Readers / Books we read", "Fort Walkers / Sunday walks"), rows(all))
        // Featured rows keep the same newest-first order, and they show only the title.
        assertEquals(listOf("Book Readers", "Fort Walkers"), rows(featured))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvFeaturedGroups).visibility)

        // A new message moves its group to the top while the list is shown.
        store("groups/fort", group("fort", "Fort Walkers", listOf(asha), description = "Sunday walks", featured = true,
            latest = Message("Rain today", Date(), Message.Sender("Asha", "u2"))))
        // Fort Walkers now has a message stamped now, so it moves above Cricket Club (one hour
        // ago).
        assertEquals(listOf("Fort Walkers", "Cricket Club", "Book Readers"), rows(all).map { it.substringBefore(" / ") })

        // After the move, row 1 of the full list is Cricket Club.
        tap(all, 1)
        var opened = shadowOf(main).nextStartedActivity
        assertEquals(MessageListActivity::class.java.name, opened.component!!.className)
        assertEquals("cricket", opened.getParcelableExtra<Group>("group")!!.id)
        // The featured list is now Fort Walkers then Book Readers, so row 1 is books.
        tap(featured, 1)
        opened = shadowOf(main).nextStartedActivity
        assertEquals("books", opened.getParcelableExtra<Group>("group")!!.id)

        main.findViewById<View>(R.id.fabCreateGroup).performClick()
        assertTrue(next(main) is CreateGroupActivity)
    }

    @Test
    fun createGroupNeedsATitleThenStoresTheCreatorAsAdminAndMemberAndOpensTheChat() {
        val main = openGroups()
        main.findViewById<View>(R.id.fabCreateGroup).performClick()
        val create = next(main)
        val title = create.findViewById<EditText>(R.id.etTitle)
        create.findViewById<EditText>(R.id.etDesc).setText("Morning runs by the fort")
        create.findViewById<View>(R.id.btnCreate).performClick()
        idle()
        // A blank title is refused on the field. No group is stored and no chat is opened.
        assertEquals("Title must not be empty", title.error)
        assertTrue(docs("groups", Group::class.java).isEmpty())
        // peekNextStartedActivity may be null. takeIf keeps only a chat activity's name, so any
        // other started screen still passes.
        assertNull(shadowOf(create).peekNextStartedActivity()?.component?.className?.takeIf { "MessageList" in it })

        title.setText("Jalaun Runners")
        create.findViewById<View>(R.id.btnCreate).performClick()
        idle()
        val uid = userid()!!
        val stored = docs("groups", Group::class.java).single()
        assertEquals("Jalaun Runners", stored.title)
        assertEquals("Morning runs by the fort", stored.description)
        // The creator is the only member, stored with their name, and the only admin.
        assertEquals(setOf(uid), stored.members.keys)
        assertEquals("Ravi Kumar", stored.members[uid]!!.name)
        assertEquals(setOf(uid), stored.admins.keys)
        // The new group is also copied under the creator's userGroups, with the same id and
        // admins.
        val own = docs("userGroups/$uid/groups", Group::class.java).single()
        assertEquals(stored.id, own.id)
        assertEquals(setOf(uid), own.admins.keys)

        // The creator lands in the group's chat as a member, and the groups list shows it.
        val chat = next(create)
        assertTrue(chat is MessageListActivity)
        // The create screen finishes, so back from the chat does not return to the form.
        assertTrue(create.isFinishing)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.preview).visibility)
        assertEquals("Jalaun Runners", chat.findViewById<TextView>(R.id.tvGroupTitle).text.toString())
        // The groups list already behind the form shows the new group as its only row.
        assertEquals("Jalaun Runners", rows(main.findViewById(R.id.rvAllGroups)).single().substringBefore(" / "))
    }
}
