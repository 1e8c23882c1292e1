/*
 * Shows fixed information text and a button that sends a promotional message with a store link
 * through the system share chooser.
 */
package com.zallalor.jalaunapp.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zallalor.jalaunapp.R

import kotlinx.android.synthetic.main.activity_info.*

class InfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        // Shows the up arrow in the action bar; the !! throws if the activity's theme provides no
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val content = "Download Jalaun App now to get latest updates and news around Jalaun, find places and businesses, trending media, groups and more.\n" +
                "https://play.google.com/store/apps/details?id=com.zallalor.jalaunapp"
        btnShare.setOnClickListener {
            // ACTION_SEND with the text/plain type lets any app that accepts plain text receive
            // the message, and the chooser asks the user which app to use each time.
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    content)
            startActivity(Intent.createChooser(sharingIntent, "Share"))
        }

        tvExtraInfo.text = "For discussion regarding the app and if you any questions, join the Jalaun app group by clicking here\n" +
                "app-links.example/groups/aaJUySsnpun8NxtZ2nOc"

        tvExtraAdsInfo.text = "Want to advertise on our platform with highly targeted and effective advertisements? Get started now by downloading the Jalaun Ads Network app on Google Play\n" +
                "app-links.example/ads"
    }
}
