/*
 * Shows the "mediaFeed" collection as a three-column grid, newest first, loading 20 documents at a
 * time. A live snapshot listener supplies the first page and an endless-scroll listener fetches
 * each later page once. Both write into mediaAdapter and share lastVisible, the cursor where the
 * next page starts. Tapping a cell opens ViewMediaActivity with that item. The add button opens
 * AddFeedFragment under the child fragment manager, and activity results are passed on to it.
 */
package com.zallalor.jalaunapp.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.activities.ViewMediaActivity
import com.zallalor.jalaunapp.adapters.MediaAdapter
import com.zallalor.jalaunapp.addOnItemClick
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.hideLoading
import com.zallalor.jalaunapp.isUIActive
import com.zallalor.jalaunapp.showLoading
import com.zallalor.jalaunapp.models.FeedMedia
import com.zallalor.jalaunapp.utils.EndlessRecyclerOnScrollListener
import com.zallalor.jalaunapp.utils.RecyclerItemClickListener
import kotlinx.android.synthetic.main.feed_fragment.view.*

class FeedFragment : Fragment() {

    // Created in onActivityCreated before any listener is attached, because the click handler and
    // both queries read it.
    lateinit var mediaAdapter: MediaAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater
            .inflate(R.layout.feed_fragment, container, false)
    }

    // Cursor for onLoadMore, which starts its query after this document; it is null until the
    // first page arrives.
    var lastVisible: DocumentSnapshot? = null
    // Handle of the live first-page listener; onDestroyView removes it.
    private var registration: ListenerRegistration? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shown through childFragmentManager so that onActivityResult below can forward results to
        // it.
        requireView().findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {
            val addFeedFragment = AddFeedFragment.newInstance()
            addFeedFragment.show(childFragmentManager, "AddFeed")
        }

        mediaAdapter = MediaAdapter()
        requireView().rvMedia.layoutManager = GridLayoutManager(requireActivity(), 3)
        requireView().rvMedia.adapter = mediaAdapter

        // The position indexes mediaAdapter.items directly, so the list must stay in the same
        // order as the grid shows it.
        requireView().rvMedia.addOnItemClick(object : RecyclerItemClickListener.OnClickListener {
            override fun onItemClick(position: Int, view: View) {
                val intent = Intent(requireActivity(), ViewMediaActivity::class.java)
                intent.putExtra(
                    Constants.FEED_MEDIA,
                    mediaAdapter.items!![position]
                )
                requireActivity().startActivity(intent)
            }
        })

        // The page number is not used; each call continues from lastVisible with the same ordering
        // as the first page.
        requireView().rvMedia.addOnScrollListener(object :
            EndlessRecyclerOnScrollListener(requireView().rvMedia.layoutManager!!) {
            override fun onLoadMore(current_page: Int) {
                datastore().collection("mediaFeed")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .startAfter(lastVisible as DocumentSnapshot)
                    .limit(20)
                    .get()
                    .addOnSuccessListener { snapshot ->
                        if (isUIActive()) {
                            hideLoading()
                            // An empty result leaves lastVisible and the list unchanged, so a
                            // later scroll repeats the same query.
                            if (snapshot != null && !snapshot.isEmpty) {
                                // The last document of the page is the oldest one, so the next
                                // page starts after it.
                                lastVisible =
                                    snapshot.documents[snapshot.documents.size - 1]
                                val items =
                                    ArrayList(snapshot.toObjects(FeedMedia::class.java))
                                // Appends to the end, after the first page and any earlier pages.
                                mediaAdapter.addData(items)
                            }

                        }
                    }
            }
        })
        // The first page uses a snapshot listener, so every change to the newest 20 documents
        // replaces that page in the adapter; pages loaded after it stay, and lastVisible stays at
        // the oldest of them.
        showLoading("Loading...")
        registration = datastore().collection("mediaFeed")
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(20)
            .addSnapshotListener { snapshot, e ->
                if (isUIActive()) {
                    hideLoading()
                    // A Toast is shown on error, and any snapshot delivered with it is still
                    // applied below.
                    if (e != null) Toast.makeText(requireActivity(), "Error loading media", Toast.LENGTH_SHORT).show()
                    if (snapshot != null && !snapshot.isEmpty) {
                        val items =
                            ArrayList(snapshot.toObjects(FeedMedia::class.java))
                        // Keeps loaded items strictly older than the new page's oldest item.
                        // Example: the adapter holds 100..61 and a document at 101 arrives, so the
                        // page becomes 101..82 and older keeps 81..61. compareValues sorts a null
                        // timestamp before any value, so such items count as older.
                        val older = mediaAdapter.items.orEmpty().filter { compareValues(it.timestamp, items.last().timestamp) < 0 }
                        // The cursor follows the first page only when no scrolled pages remain
                        // behind it; otherwise it stays at the oldest scrolled item.
                        if (older.isEmpty()) lastVisible =
                            snapshot.documents[snapshot.size() - 1]
                        mediaAdapter.updateData(ArrayList(items + older))
                        // The list views are shown only once a non-empty first page arrives.
                        requireView().tvMedia.visibility = View.VISIBLE
                        requireView().rvMedia.visibility = View.VISIBLE
                    }
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops snapshot callbacks that would otherwise call requireView() on a destroyed view.
        registration?.remove()
    }

    companion object {

        fun newInstance() = FeedFragment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        for (fragment in childFragmentManager.fragments) {
            // Passes each result to every child fragment, which includes the AddFeedFragment shown
            // above.
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

}
