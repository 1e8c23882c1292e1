/*
 * Shows the ad passed in the intent under "ad". Title, subtitle and description go into text
 * views, and the image view is revealed only when the ad's image field is non-empty.
 */
package com.zallalor.jalaunapp.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.AdInfo
import kotlinx.android.synthetic.main.activity_ad_detail.*

class AdDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_detail)
        supportActionBar!!.title = "Ad details"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val ad = intent.getParcelableExtra("ad") as AdInfo

        tvTitle.text = ad.title
        tvSubtitle.text = ad.subtitle
        tvDesc.text = ad.description

        if (ad.image.isNotEmpty()) {
            ivAdImage.visibility = View.VISIBLE
            // The picture is loaded from a storage path built from the ad id; the image field only
            // decides whether to show it.
            val storageRef = "adImages/" + ad.id + "/image.png"
            loadImage(storageRef, ivAdImage)
        }

    }
}
