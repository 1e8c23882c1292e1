/*
 * Lists every document in "places" sorted by title, with a horizontal row of categories that
 * filters that list. A successful, non-empty load creates the adapter and keeps the full result in
 * places. A category tap fills the adapter with only the matching places, and reset puts the full
 * list back. Until that load succeeds, category taps do nothing.
 */
package com.zallalor.jalaunapp.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.activities.AddPlaceActivity
import com.zallalor.jalaunapp.activities.PlaceDetailActivity
import com.zallalor.jalaunapp.adapters.CategoriesAdapter
import com.zallalor.jalaunapp.adapters.PlacesAdapter
import com.zallalor.jalaunapp.addOnItemClick
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.hideLoading
import com.zallalor.jalaunapp.isUIActive
import com.zallalor.jalaunapp.models.Place
import com.zallalor.jalaunapp.showLoading
import com.zallalor.jalaunapp.utils.RecyclerItemClickListener
import com.zallalor.jalaunapp.utils.Utils
import kotlinx.android.synthetic.main.places_fragment.*

class PlacesFragment : Fragment() {

    // Assigned only in the success handler when the result has documents; place clicks and reset
    // read it after that.
    lateinit var adapter: PlacesAdapter
    // Full unfiltered result, null until a non-empty load succeeds; category taps check it before
    // filtering.
    private var places: ArrayList<Place>? = null

    companion object {
        fun newInstance(): PlacesFragment {
            return PlacesFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.places_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        fabAdd.setOnClickListener { startActivity(Intent(activity!!, AddPlaceActivity::class.java)) }

        val categoriesAdapter = CategoriesAdapter()

        rvCategories.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        rvCategories.adapter = categoriesAdapter
        // Category taps look up their category by position in categoriesAdapter.items, which this
        // call fills.
        categoriesAdapter.updateData(Utils.placeCategories)

        showLoading("Loading...")
        datastore().collection("places").orderBy("title").get().addOnSuccessListener {
            // The result can arrive after the fragment's views are gone.
            if (!isUIActive()) return@addOnSuccessListener
            hideLoading()
            if (it != null && !it.isEmpty) {
                // The layout manager and adapter are set only when documents came back. On an
                // empty result the places list gets neither, and the category row and header keep
                // the visibility they started with.
                rvPlaces.layoutManager = LinearLayoutManager(activity!!)

                adapter = PlacesAdapter()
                rvPlaces.adapter = adapter
                adapter.updateData(ArrayList(it.toObjects(Place::class.java)))
                // Saved so every filter starts from the whole loaded set, not from the list
                // currently shown.
                places = adapter.items!!
                rvCategories.visibility = View.VISIBLE
                tvAllPlaces.visibility = View.VISIBLE
            }
        }.addOnFailureListener {
            hideLoading()
            if (isUIActive()) Toast.makeText(activity!!, "Error loading places", Toast.LENGTH_SHORT).show()
        }

        // Reads the adapter's current items, so a position in a filtered view gives the filtered
        // place at that row.
        rvPlaces.addOnItemClick(object : RecyclerItemClickListener.OnClickListener {
            override fun onItemClick(position: Int, view: View) {
                val intent = Intent(activity!!, PlaceDetailActivity::class.java)
                intent.putExtra(Constants.PLACE, adapter.items!![position])
                startActivity(intent)
            }
        })

        rvCategories.addOnItemClick(object : RecyclerItemClickListener.OnClickListener {
            override fun onItemClick(position: Int, view: View) {
                if (places != null) {
                    tvReset.visibility = View.VISIBLE
                    val filtered = ArrayList<Place>()
                    places!!.forEach {
                        // Keeps places whose category equals the tapped entry, in their title
                        // order: of five places with two in that category, two stay.
                        if (it.category == categoriesAdapter.items!![position]) {
                            filtered.add(it)
                        }
                    }
                    adapter.updateData(filtered)
                    // The header names the chosen category, for example "Parks A-Z".
                    tvAllPlaces.text = "${categoriesAdapter.items!![position]} A-Z"
                }
            }
        })

        tvReset.setOnClickListener {
            tvReset.visibility = View.GONE
            // Restores the full list saved after the load and the matching header text.
            adapter.updateData(places!!)
            tvAllPlaces.text = "All places A-Z"
        }
    }

    // Passes each activity result on to all child fragments, as NewsFragment does.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in childFragmentManager.fragments)
            fragment.onActivityResult(requestCode, resultCode, data)
    }

}
