/*
 * Covers the media feed and the upload path behind it. FeedFragment lists mediaFeed records newest
 * first, 20 at a time, and pages further on scroll. Its add sheet picks a file and opens
 * ShareMediaActivity with a preview intent. That screen turns a caption into an intent for
 * UploadMediaService. The service, run here through handle(), stores the file under
 * feedMedia/<id>/media.ext, posts progress notifications, and writes the feed record.
 * ViewMediaActivity plays, downloads and shares a stored item. The file-level helpers share the
 * global Robolectric state: toasts, notifications, the MediaPlayer shadow, and the
 * firebase.storage.dir system property.
 */
package com.zallalor.jalaunapp

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.activities.ShareMediaActivity
import com.zallalor.jalaunapp.activities.ViewMediaActivity
import com.zallalor.jalaunapp.adapters.MediaAdapter
import com.zallalor.jalaunapp.fragment.AddFeedFragment
import com.zallalor.jalaunapp.fragment.FeedFragment
import com.zallalor.jalaunapp.fragment.ShareFragment
import com.zallalor.jalaunapp.models.FeedMedia
import com.zallalor.jalaunapp.models.UploadMedia
import com.zallalor.jalaunapp.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MediaTest {

    @get:Rule
    val background = TestApp.Background()

    @Test
    fun feedShowsTheNewest20LivePagesOnScrollAndOpensTheViewerAndTheAddSheet() {
        val now = System.currentTimeMillis()
        // Item i is i minutes old, so f1 is the newest and f21 is the oldest.
        for (i in 1..21) TestApp.store("mediaFeed/f$i", FeedMedia("f$i", "Photo $i", timestamp = Date(now - i * 60000L)))
        val main = mediaTab()
        val rv = main.findViewById<RecyclerView>(R.id.rvMedia)
        assertEquals(View.VISIBLE, rv.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvMedia).visibility)
        // The first page holds the 20 newest items, Photo 1 to Photo 20, while f21 waits.
        assertEquals((1..20).map { "Photo $it" }, captions(rv))
        // Position 19 is the last loaded row, and reaching it loads the next page, which holds
        // only Photo 21.
        rv.scrollToPosition(19)
        settle()
        assertEquals((1..21).map { "Photo $it" }, captions(rv))
        rv.scrollToPosition(0)
        settle()

        // f0 is stored after the list is shown, with the newest timestamp. It must appear at the
        // top without a reload, which shows that the listing follows live changes.
        TestApp.store("mediaFeed/f0", FeedMedia("f0", "Photo 0", timestamp = Date(now)))
        assertEquals((0..21).map { "Photo $it" }, captions(rv))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ViewMediaActivity::class.java.name, opened.component!!.className)
        assertEquals("f0", opened.getParcelableExtra<FeedMedia>("feed_media")!!.id)

        val picture = TestApp.mediaFile("fair.png")
        // The preview intent carries the picked path and a type taken from the button that was
        // tapped.
        val share = addFromFeed(main, R.id.btnAddImage, picture)
        assertEquals("preview_feed_media", share.action)
        assertEquals(picture.absolutePath, share.getStringExtra("path"))
        assertEquals("image/*", share.type)
        // Making a choice dismisses the sheet, so no fragment tagged "AddFeed" is left.
        assertNull(feed(main).childFragmentManager.findFragmentByTag("AddFeed"))
    }

    @Test
    fun sharingAContentUriToTheAppPreviewsItAndStartsTheFeedUpload() {
        TestApp.signIn()
        // contentUri covers only files under JalaunApp/, so the picture is copied there first.
        val file = File(Environment.getExternalStorageDirectory(), "JalaunApp/fair.png")
        file.parentFile!!.mkdirs()
        TestApp.mediaFile("fair.png").copyTo(file)
        val uri = contentUri(file)
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
        // The manifest has to route an image ACTION_SEND to ShareMediaActivity.
        assertEquals(ShareMediaActivity::class.java.name,
            RuntimeEnvironment.getApplication().packageManager.resolveActivity(send, 0)!!.activityInfo.name)
        val screen = TestApp.start(ShareMediaActivity::class.java, send).get()
        assertEquals("Share to feed", screen.supportActionBar!!.title)
        assertEquals("Share image to feed", screen.text(R.id.btnFeed))

        val service = shareTo(screen, "Fair day")
        assertEquals("Uploading media", ShadowToast.getTextOfLatestToast())
        // Starting the upload shows a toast and closes the screen at once.
        assertTrue(screen.isFinishing)
        assertEquals("upload_feed_media", service.action)
        val feed = service.getParcelableExtra<FeedMedia>("upload_extra_feed")!!
        val media = service.getParcelableExtra<UploadMedia>("media")!!
        // Type 0 is the image type, and the caption is stored with the signed-in user's name.
        assertEquals(listOf("Fair day", "Ravi Kumar", 0), listOf(feed.caption, feed.uploadedby!!.name, feed.type))
        // The upload reuses the feed record's id and keeps the content uri as its file.
        assertEquals(listOf(feed.id, uri, 0, 0), listOf(media.id, media.file, media.type, media.fileType))
    }

    @Test
    fun uploadStoresTheVideoPostsProgressAndDoneWritesTheFeedAndAThumbnail() {
        val main = mediaTab()
        val video = TestApp.mediaFile("holi.mp4")
        // The device's decoder gives the middle frame of the two-second video as its thumbnail.
        for ((key, value) in listOf(METADATA_KEY_VIDEO_WIDTH to "64", METADATA_KEY_VIDEO_HEIGHT to "64", METADATA_KEY_DURATION to "2000"))
            // Metadata is registered against the file's absolute path, which is the same path the
            // picker hands on.
            ShadowMediaMetadataRetriever.addMetadata(video.absolutePath, key, value)
        // addFrame takes its time in microseconds. A duration of 2000 ms has its midpoint at
        // 1,000,000 µs.
        ShadowMediaMetadataRetriever.addFrame(video.absolutePath, 1_000_000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
        val preview = addFromFeed(main, R.id.btnAddVideo, video)
        assertEquals("video/mp4", preview.type)
        val screen = TestApp.start(ShareMediaActivity::class.java, preview).get()
        assertEquals("Share video to feed", screen.text(R.id.btnFeed))
        val intent = shareTo(screen, "Holi in Orai")
        val id = intent.getParcelableExtra<FeedMedia>("upload_extra_feed")!!.id
        // The thumbnail is taken on the share screen, before the service is started.
        assertNotNull(intent.getParcelableExtra<UploadMedia>("media")!!.videoBitmap)

        handle(intent)
        // handle() runs only the service's own looper. The main-looper callbacks are still
        // pending, so the service still counts as running.
        assertTrue(UploadMediaService.serviceRunning)
        val progress = notice()
        assertEquals("Uploading media...", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE))
        val looper = shadowOf(Looper.getMainLooper())
        // The main looper runs one task at a time until the notification shows a definite
        // progress, or until nothing is left to run. This catches the progress step before
        // completion replaces it.
        while (notice().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE) && !looper.isIdle) looper.runOneTask()
        assertEquals("Uploading media...", notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(100, notice().extras.getInt(Notification.EXTRA_PROGRESS))
        // Running the remaining tasks delivers the completion.
        idle()

        val done = notice()
        assertEquals("Upload completed, Successfully sent", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tapping the finished notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(done.contentIntent).savedIntent.component!!.className)
        assertFalse(UploadMediaService.serviceRunning)
        val stored = doc("mediaFeed/$id", FeedMedia::class.java)!!
        // Type 1 marks a video record.
        assertEquals(listOf("Holi in Orai", "Ravi Kumar", 1), listOf(stored.caption, stored.uploadedby!!.name, stored.type))
        assertTrue(stored.timestamp != null)
        assertTrue(stored("feedMedia/$id/media.ext")!!.readBytes().contentEquals(video.readBytes()))
        assertEquals("video/mp4", contentType("feedMedia/$id/media.ext"))
        // The thumbnail object is checked only after the background work has been finished.
        TestApp.finishBackground()
        assertNotNull(stored("feedMedia/$id/thumb_media.ext"))
    }

    @Test
    fun aRefusedUploadPostsTheErrorNotificationAndWritesNothing() {
        // A temp file is a plain file, so the "objects" path beneath it can never become a
        // directory. No object can be written there.
        val blocked = File.createTempFile("storage", null)
        System.setProperty("firebase.storage.dir", File(blocked, "objects").path)
        try {
            TestApp.signIn()
            val picture = TestApp.mediaFile("fair.png")
            val screen = TestApp.start(ShareMediaActivity::class.java, preview(picture, "image/*")).get()
            handle(shareTo(screen, "Fair day"))
            idle()
            assertEquals("Error uploading media", notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            assertFalse(UploadMediaService.serviceRunning)
            // It starts at -1, so a read that never succeeded cannot pass as an empty collection.
            var written = -1
            datastore().collection("mediaFeed").get().addOnSuccessListener { written = it.size() }
            idle()
            assertEquals(0, written)
        } finally {
            // The property is cleared even when the test fails, so later tests store objects
            // normally again.
            System.clearProperty("firebase.storage.dir")
        }
    }

    @Test
    fun anUploadHandledWhileAnotherRunsKeepsItsOwnRecordAndARefusedRecordIsAnError() {
        TestApp.signIn()
        // Each caption gets its own share screen and its own file, which is named after the
        // caption.
        val upload = { caption: String -> shareTo(TestApp.start(ShareMediaActivity::class.java, preview(TestApp.mediaFile("$caption.png"), "image/*")).get(), caption) }
        val uploads = listOf(upload("Fair day"), upload("Fair night"))
        // Both intents go to a single service instance, with start ids 1 and 2.
        handle(*uploads.toTypedArray())
        idle()
        for (intent in uploads) {
            val feed = intent.getParcelableExtra<FeedMedia>("upload_extra_feed")!!
            // Each record keeps its own caption, so neither upload overwrites the other's
            // document.
            assertEquals(feed.caption, doc("mediaFeed/${feed.id}", FeedMedia::class.java)?.caption)
        }
        // A stored file whose feed record is refused is an error too.
        TestApp.deny("write", "mediaFeed/.*")
        handle(upload("Fair closed"))
        idle()
        assertEquals("Error uploading media", notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun uploadContentTypeComesFromTheResolverForContentAndFromTheNameForFiles() {
        TestApp.signIn()
        val shared = File(Environment.getExternalStorageDirectory(), "JalaunApp/shared.png")
        shared.parentFile!!.mkdirs()
        TestApp.mediaFile("shared.png").copyTo(shared)
        val uri = contentUri(shared)
        // Another app's content whose type the resolver cannot tell is taken as the type it was sent with.
        val unknown = Uri.parse("content://com.example.gallery/picture/7")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(unknown) { shared.inputStream() }
        // The app's own content uri takes the type its resolver reports. The unresolved uri stores
        // an empty type. Named files map by extension: .jpg and .jpeg both give "image/jpg", .png
        // gives "image/png", .mp4 gives "video/mp4", and .gif maps to nothing.
        val cases = listOf(
            Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri) to "image/png",
            Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, unknown) to "",
            preview(TestApp.mediaFile("a.jpg"), "image/*") to "image/jpg",
            preview(TestApp.mediaFile("b.jpeg"), "image/*") to "image/jpg",
            preview(TestApp.mediaFile("c.png"), "image/*") to "image/png",
            preview(TestApp.mediaFile("d.gif"), "image/*") to "",
            preview(TestApp.mediaFile("e.mp4"), "video/mp4") to "video/mp4")
        for ((open, expected) in cases) {
            val screen = TestApp.start(ShareMediaActivity::class.java, open).get()
            // The button label follows the intent's type: "video/mp4" gives the video label, and
            // any other type gives the image label.
            assertEquals(if (open.type == "video/mp4") "Share video to feed" else "Share image to feed", screen.text(R.id.btnFeed))
            val intent = shareTo(screen, "")
            handle(intent)
            idle()
            val id = intent.getParcelableExtra<UploadMedia>("media")!!.id
            // The assertion message names the file path, or "content" for the two shared uris.
            assertEquals(open.getStringExtra("path") ?: "content", expected, contentType("feedMedia/$id/media.ext"))
        }
    }

    @Test
    fun viewMediaPlaysTheVideoShowsTheUploaderDownloadsAfterPermissionAndShares() {
        val bytes = "a short video".toByteArray()
        // The "video" is only a few bytes. The player shadow never decodes it.
        FirebaseStorage.getInstance().getReference("feedMedia/v1/media.ext").putBytes(bytes)
        FirebaseStorage.getInstance().getReference("feedMedia/v1/thumb_media.ext").putBytes(TestApp.mediaFile("t.png").readBytes())
        TestApp.store("mediaFeed/v1", FeedMedia("v1", "Holi in Orai", User("u5", "+919000000005", "Meena"), Date(), 1))
        val app = RuntimeEnvironment.getApplication()
        // The player shadow plays only data sources that have been registered. This one lasts 5000
        // ms and is prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(stored("feedMedia/v1/media.ext"))),
            ShadowMediaPlayer.MediaInfo(5000, 0))
        var player: MediaPlayer? = null
        // The listener captures the MediaPlayer that the viewer creates, so its play state can be
        // checked later.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }

        val main = mediaTab()
        main.findViewById<RecyclerView>(R.id.rvMedia).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val controller = TestApp.start(ViewMediaActivity::class.java, shadowOf(main).nextStartedActivity)
        val view = controller.get()
        // idle() lets the viewer load the stored file and start the player.
        idle()
        assertEquals(View.GONE, view.findViewById<View>(R.id.ivPreview).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.playerView).visibility)
        assertTrue(player!!.isPlaying)
        assertEquals("Holi in Orai", view.text(R.id.tvCaption))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.detailsView).visibility)
        assertEquals("Meena", view.text(R.id.tvName))

        val saved = File(Environment.getExternalStorageDirectory(), "JalaunApp/JalaunApp Videos/v1.mp4")
        view.findViewById<View>(R.id.btnDownload).performClick()
        idle()
        // The first tap only asks for the storage permission and writes nothing.
        assertFalse(saved.exists())
        val request = shadowOf(view).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The result is delivered by hand, after the grant, in the same way the system would
        // report it.
        view.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast())
        idle()
        assertEquals("Downloaded and saved in gallery", ShadowToast.getTextOfLatestToast())
        assertTrue(saved.readBytes().contentEquals(bytes))

        view.findViewById<View>(R.id.btnShare).performClick()
        idle()
        val share = view.supportFragmentManager.findFragmentByTag("Share") as ShareFragment
        // Feed media is shared with t=0, the same marker that LinksTest routes to the feed viewer.
        assertEquals("share.example/media/v1?t=0", share.dialog!!.findViewById<TextView>(R.id.tvShareLink).text.toString())
        controller.pause()
        // Pausing the screen stops playback.
        assertFalse(player!!.isPlaying)
    }
}

/** Signs in and opens the Media tab of the main screen. */
private fun mediaTab(): Activity {
    val main = TestApp.signIn()
    main.findViewById<View>(R.id.navigation_media).performClick()
    settle()
    return main
}

/**
 * single() fails unless exactly one FeedFragment is attached.
 */
private fun feed(main: Activity) = (main as MainActivity).supportFragmentManager.fragments.filterIsInstance<FeedFragment>().single()

/** Taps the feed's add button and [button] on its sheet, picks [file] and returns the screen the sheet opens. */
private fun addFromFeed(main: Activity, button: Int, file: File): Intent {
    // The permission is granted first, so that the sheet's buttons go on to the picker.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    main.findViewById<View>(R.id.fabAdd).performClick()
    idle()
    val sheet = feed(main).childFragmentManager.findFragmentByTag("AddFeed") as AddFeedFragment
    sheet.dialog!!.findViewById<View>(button).performClick()
    TestApp.pick(main, file)
    return shadowOf(main).nextStartedActivity
}

/** The app's content uri for a file in JalaunApp/. */
private fun contentUri(file: File): Uri =
    FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.zallalor.jalaunapp.provider", file)

/** The preview intent the add sheet builds for a picked file. */
private fun preview(file: File, type: String) =
    Intent(RuntimeEnvironment.getApplication(), ShareMediaActivity::class.java).setAction("preview_feed_media")
        .putExtra("path", file.absolutePath).setType(type)

/** Types the caption, taps the share button and returns the upload the screen starts. */
private fun shareTo(screen: Activity, caption: String): Intent {
    screen.findViewById<EditText>(R.id.etCaption).setText(caption)
    screen.findViewById<View>(R.id.btnFeed).performClick()
    idle()
    // Tapping the button starts the service, and the test takes that intent from the shadow's
    // queue.
    return shadowOf(screen).nextStartedService
}

/** Starts the upload service as Android does and lets its worker handle the intents, one after another. */
internal fun handle(vararg intents: Intent) {
    // Started directly, not through startCommand, which would also run the main looper while the
    // service thread is still working, so a test could not see the upload before its callbacks.
    val service = Robolectric.buildService(UploadMediaService::class.java, intents[0]).create().get()
    // Start ids begin at 1, in the order the intents are given.
    intents.forEachIndexed { i, intent -> service.onStartCommand(intent, 0, i + 1) }
    // The looper kept in the service's mServiceLooper field is idled, which runs every queued
    // intent on it, one after another.
    shadowOf(ReflectionHelpers.getField<Looper>(service, "mServiceLooper")).idle()
}

private fun notice(): Notification =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.single()

private fun captions(rv: RecyclerView): List<String> {
    settle()
    // The adapter's items hold the whole loaded list, not only the rows that are laid out.
    return (rv.adapter as MediaAdapter).items!!.map { it.caption }
}

/** The stored object at [path], or null when there is none. */
private fun stored(path: String): File? {
    var uri: Uri? = null
    // downloadUrl fails when there is no object at the path, and then uri stays null.
    FirebaseStorage.getInstance().getReference(path).downloadUrl.addOnSuccessListener { uri = it }
    idle()
    // The url's path is used as a local file path.
    return uri?.let { File(it.path!!) }
}

/** The content type the Storage stand-in keeps beside the object. */
private fun contentType(path: String) = File(stored(path)!!.path + ".contentType").readText()
