/*
 * Shows the "news" Firestore collection newest first, in pages of 15. The first page is fetched
 * when the activity is created and replaces the adapter's data. The scroll listener fetches each
 * later page starting after lastVisible and appends it. Both success handlers move lastVisible to
 * the last document they received, so each page continues where the previous one ended. A tap
 * opens the detail screen for that item, and the add button opens the screen for writing news.
 */
package com.zallalor.jalaunapp.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.activities.AddNewsActivity
import com.zallalor.jalaunapp.activities.NewsDetailActivity
import com.zallalor.jalaunapp.adapters.NewsAdapter
import com.zallalor.jalaunapp.addOnItemClick
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.hideLoading
import com.zallalor.jalaunapp.isUIActive
import com.zallalor.jalaunapp.models.News
import com.zallalor.jalaunapp.showLoading
import com.zallalor.jalaunapp.utils.EndlessRecyclerOnScrollListener
import com.zallalor.jalaunapp.utils.RecyclerItemClickListener
import kotlinx.android.synthetic.main.news_fragment.*

class NewsFragment : Fragment() {

    // Item clicks read from this adapter's items by position, so a position indexes every page
    // loaded so far.
    lateinit var newsAdapter: NewsAdapter

    // Last loaded document, used as the cursor for the next page
    private var lastVisible: DocumentSnapshot? = null

    companion object {

        fun newInstance(): NewsFragment {
            return NewsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.news_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Opens the add screen with no extras and no request code.
        fabAdd.setOnClickListener { startActivity(Intent(activity!!, AddNewsActivity::class.java)) }

        newsAdapter = NewsAdapter()
        rvNews.layoutManager = LinearLayoutManager(activity!!)
        rvNews.adapter = newsAdapter
        rvNews.addItemDecoration(DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL))
        rvNews.addOnItemClick(object : RecyclerItemClickListener.OnClickListener {
            override fun onItemClick(position: Int, view: View) {
                val intent = Intent(activity!!, NewsDetailActivity::class.java)
                // Passes the News shown at the tapped row to the detail screen under
                // Constants.NEWS.
                intent.putExtra(Constants.NEWS, newsAdapter.items!![position])
                activity!!.startActivity(intent)
            }
        })

        // Each onLoadMore call asks for the next 15 documents. It uses the same ordering as the
        // first query, so startAfter lands just past the last item shown.
        rvNews.addOnScrollListener(object : EndlessRecyclerOnScrollListener(rvNews.layoutManager!!) {
            override fun onLoadMore(current_page: Int) {
                datastore().collection("news").orderBy("createdAt", Query.Direction.DESCENDING).
                    startAfter(lastVisible as DocumentSnapshot).
                    limit(15).
                    get().addOnSuccessListener {
                        // The reply can arrive after the fragment's views are gone, so nothing is
                        // touched unless the UI is still active.
                        if (this@NewsFragment.isUIActive()) {
                            hideLoading()
                            // An empty page leaves the cursor and list unchanged: with 30 items
                            // shown and no more documents, lastVisible stays on the 30th.
                            if (it != null && !it.isEmpty) {
                                lastVisible = it.documents[it.documents.size - 1]
                                // addData appends, unlike updateData in the first load.
                                newsAdapter.addData(ArrayList(it.toObjects(News::class.java)))
                            }

                        }

                    }
            }
        })

        // A failed first load hides the loading indicator and says so.
        showLoading("Loading...")
        // The first page is the 15 most recent documents by createdAt.
        datastore().collection("news").orderBy("createdAt", Query.Direction.DESCENDING).
                        limit(15).
                        get().addOnSuccessListener {
                            if (this.isUIActive()) {
                                hideLoading()
                                if (it != null && !it.isEmpty) {
                                    // it.size() equals documents.size, so a full page of 15 sets
                                    // the cursor to index 14.
                                    lastVisible = it.documents[it.size() - 1]
                                    // Replaces any list the adapter held with this first page.
                                    newsAdapter.updateData(ArrayList(it.toObjects(News::class.java)))
                                }

                            }
            }
            .addOnFailureListener {
                hideLoading()
                if (isUIActive()) Toast.makeText(activity!!, "Error loading news", Toast.LENGTH_SHORT).show()
            }

    }

    // Hands every activity result this fragment receives to each child fragment, with the same
    // request code, result code and data.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in childFragmentManager.fragments)
            fragment.onActivityResult(requestCode, resultCode, data)
    }

}
