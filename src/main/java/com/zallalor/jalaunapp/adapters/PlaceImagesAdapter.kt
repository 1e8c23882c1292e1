/*
 * Pages are fragments built on demand from the place id and one picture name; the page count
 * follows the list's current size.
 */
package com.zallalor.jalaunapp.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zallalor.jalaunapp.fragment.PlaceImageFragment

/**
 * One page per picture name of the place, each showing placeImages/<placeId>/<name>.
 */
class PlaceImagesAdapter(
    fm: FragmentManager,
    private val placeId: String,
    private val images: ArrayList<String>
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return PlaceImageFragment.newInstance(placeId, images[position])
    }

    override fun getCount(): Int = images.size
}
