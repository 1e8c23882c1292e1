/*
 * Builds the home screen from one Firestore document and an ads query, adding cards to rootView as
 * each result arrives. onActivityCreated shows a loading message and fetches "home/jalaun". Its
 * callback adds a weather card, one card per update, and then fills the news and places lists if
 * they are enabled. loadAds is started right after that fetch is issued, so both requests are in
 * flight at once and either may finish first. Both callbacks return early when isUIActive() is
 * false. A running counter, col, picks each card's color from Utils.getColorPair in the order the
 * cards are built.
 */
package com.zallalor.jalaunapp.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.activities.LinkHandlerActivity
import com.zallalor.jalaunapp.addOnItemClick
import com.zallalor.jalaunapp.adapters.HomeFeedAdapter
import com.zallalor.jalaunapp.color
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.hideLoading
import com.zallalor.jalaunapp.isUIActive
import com.zallalor.jalaunapp.models.AdInfo
import com.zallalor.jalaunapp.models.HomeInfo
import com.zallalor.jalaunapp.showLoading
import com.zallalor.jalaunapp.utils.GlideApp
import com.zallalor.jalaunapp.utils.RecyclerItemClickListener
import com.zallalor.jalaunapp.utils.Utils
import com.zallalor.jalaunapp.views.AdView
import kotlinx.android.synthetic.main.home_fragment.*

class HomeFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching (false), leaving the fragment machinery to add the returned
        // view to the container.
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The message stays up until the fetch completes, because hideLoading is called only
        // inside the completion callback.
        showLoading("Loading...")
        datastore().document("home/jalaun")
                .get()
                .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
                    override fun onComplete(task: Task<DocumentSnapshot>) {
                        if (!isUIActive()) return
                        hideLoading()
                        // A failed fetch has no result; it is reported and shows no cards.
                        if (!task.isSuccessful) {
                            Toast.makeText(activity!!, "Error loading home", Toast.LENGTH_SHORT).show()
                            return
                        }
                        val doc = task.result!!
                        // A missing document has nothing to show.
                        val homeInfo = doc.toObject(HomeInfo::class.java) ?: return

                        // Color index shared by every card built below: the weather card takes 0
                        // and updates take 1 to n. With two updates the news adapter gets 3, and
                        // places gets 4, or 3 when news is hidden.
                        var col = 0

                        val weatherView = LayoutInflater.from(activity!!).inflate(R.layout.item_weather, rootView,
                                false)
                        weatherView.findViewById<TextView>(R.id.tvWeather).text = homeInfo.weather.weather
                        weatherView.findViewById<TextView>(R.id.tvWeatherStatus).text = homeInfo.weather.status
                        // Appended after any children already present, which may include an ad if
                        // loadAds finished first.
                        rootView.addView(weatherView)
                        (weatherView as MaterialCardView).color(Utils.getColorPair(col)[0])
                        col++

                        for (update in homeInfo.updates) {
                            val view = LayoutInflater.from(activity!!).inflate(R.layout.item_home_update, rootView,
                                    false)
                            view.findViewById<TextView>(R.id.tvTitle).text = update.title
                            view.findViewById<TextView>(R.id.tvSubtitle).text = update.subtitle

                            // A progress of -1 means the update has no progress bar. Any other
                            // value shows the bar with that value and the progressMark text.
                            if (update.progress != -1) {
                                view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                                view.findViewById<ProgressBar>(R.id.progressBar).progress = update.progress
                                view.findViewById<TextView>(R.id.tvProgressStatus).text = update.progressMark
                            }
                            // An empty image string means no picture. Otherwise Glide loads it
                            // into the view, and DiskCacheStrategy.ALL caches both the source data
                            // and the decoded image on disk.
                            if (update.image != "") {
                                view.findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
                                GlideApp.with(activity!!)
                                        .load(update.image)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(view.findViewById<ImageView>(R.id.ivImage))
                            }
                            // a priority is the position in the root layout
                            if (update.priority != -1) {
                                // The index cannot exceed the current child count, which includes
                                // cards added earlier in this loop and possibly the ad. A larger
                                // value makes ViewGroup.addView throw outside the try below.
                                rootView.addView(view, update.priority)
                            } else {
                                rootView.addView(view)
                            }
                            (view as MaterialCardView).color(Utils.getColorPair(col)[0])
                            col++
                        }
                        // Covers only the news and places sections. An exception is printed and
                        // ends both sections, so a failure in news also skips places.
                        try {
                            if (homeInfo.news.show) {
                                newsView.visibility = View.VISIBLE
                                tvNewsTitle.text = homeInfo.news.title
                                rvNews.layoutManager = LinearLayoutManager(activity!!)
                                val adapter = HomeFeedAdapter(col)
                                rvNews.adapter = adapter
                                // Reverses the list in place before handing it to the adapter, so
                                // the last item in the document is listed first.
                                homeInfo.news.items.reverse()
                                adapter.updateData(homeInfo.news.items)
                                col++

                                rvNews.addOnItemClick(object : RecyclerItemClickListener.OnClickListener {
                                    override fun onItemClick(position: Int, view: View) {
                                        startActivity(Intent(activity!!, LinkHandlerActivity::class.java)
                                                .setData(Uri.parse("jalaunapp://jalaun.app/news/"
                                                        + adapter.items!!.get(position).id)))
                                    }
                                })
                            }
                            if (homeInfo.places.show) {
                                placesView.visibility = View.VISIBLE
                                tvPlaceTitle.text = homeInfo.places.title
                                rvPlaces.layoutManager = LinearLayoutManager(activity!!)
                                val adapter = HomeFeedAdapter(col)
                                rvPlaces.adapter = adapter
                                // Reversed in place, as with news. Places takes the current col,
                                // but col is not advanced afterwards.
                                homeInfo.places.items.reverse()
                                adapter.updateData(homeInfo.places.items)

                                rvPlaces.addOnItemClick(object : RecyclerItemClickListener.OnClickListener {
                                    override fun onItemClick(position: Int, view: View) {
                                        // Same deep-link pattern as news, under the places path.
                                        startActivity(Intent(activity!!, LinkHandlerActivity::class.java)
                                                .setData(Uri.parse("jalaunapp://jalaun.app/places/"
                                                        + adapter.items!!.get(position).id)))
                                    }
                                })
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                })
        // Issued without waiting for the home document. The catch handles only exceptions thrown
        // while starting the query; results arrive later in the callback.
        try {
            loadAds()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Queries the "ads" collection for documents whose status field equals "active", then shows
    // one of them.
    fun loadAds() {
        datastore().collection("ads")
                .whereEqualTo("status", "active")
                .get()
                .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot> {
                    override fun onComplete(task: Task<QuerySnapshot>) {
                        if (!isUIActive()) return
                        // A failed query has no result and shows no ad.
                        if (task.isSuccessful && task.result != null) {
                            try {
                                val result = task.result!!
                                // Only the first active ad is used. An empty result makes [0]
                                // throw, and the empty catch below leaves the screen without an
                                // ad.
                                val adInfo = result.toObjects(AdInfo::class.java)[0]
                                val adView = AdView(activity!!, adInfo)
                                // Index 0 puts the ad above every card already in rootView. Cards
                                // that arrive later and use a priority index can still be placed
                                // ahead of it.
                                rootView.addView(adView, 0)
                                // Adds one to the stored count on the server, so views from
                                // several clients all count.
                                datastore().collection("ads").document(adInfo.id).update("views", FieldValue.increment(1))
                            } catch (e: Exception) {
                            }
                        }

                    }
                })
    }

    companion object {
        /**
         * Factory taking no arguments; the fragment reads all of its content from Firestore, not
         * from arguments.
         */
        fun newInstance() = HomeFragment()
    }
}
