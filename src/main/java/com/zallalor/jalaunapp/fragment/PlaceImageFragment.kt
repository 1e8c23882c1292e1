/*
 * Shows a single place image. newInstance stores the place id and image name in the arguments
 * bundle. When the activity is created, they are joined into a storage path that loadImage fills
 * into ivImage, so the fragment has to be built through newInstance.
 */
package com.zallalor.jalaunapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.loadImage
import kotlinx.android.synthetic.main.fragment_place_image.*

class PlaceImageFragment : Fragment() {

    companion object {

        fun newInstance(placeId:String,image: String): PlaceImageFragment {
            val fragment = PlaceImageFragment()
            val bundle = Bundle()
            bundle.putString("image", image)
            bundle.putString(Constants.PLACE_ID, placeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_place_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A place id "p1" with image "a.jpg" gives the path "placeImages/p1/a.jpg".
        loadImage("placeImages/"+arguments!!.getString(Constants.PLACE_ID)+"/"+arguments!!.getString("image"), ivImage)
    }

}
