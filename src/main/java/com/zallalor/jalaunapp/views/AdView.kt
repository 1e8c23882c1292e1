/*
 * Builds a frame that shows one advertisement using the text ad layout, with the content chosen by
 * the ad's type. Type 0 only shows the title and subtitle. Type 1 shows the same content and also
 * records a click on the server and opens the ad's detail screen. Any other type leaves the frame
 * empty.
 */
package com.zallalor.jalaunapp.views

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.google.firebase.firestore.FieldValue
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.activities.AdDetailActivity
import com.zallalor.jalaunapp.models.AdInfo

class AdView(context: Context, info: AdInfo) : FrameLayout(context) {

    init {
        // Only types 0 and 1 add a child view.
        when (info.type) {
            0 -> {
                // The layout is inflated with attachToRoot false so it takes layout params from
                // this frame. It is then attached by the addView call below.
                val layout = LayoutInflater.from(context).inflate(R.layout.item_adview_text, this, false)
                layout.findViewById<TextView>(R.id.tvAdTitle).text = info.title
                layout.findViewById<TextView>(R.id.tvAdSubtitle).text = info.subtitle
                this.addView(layout)
            }
            1 -> {
                val layout = LayoutInflater.from(context).inflate(R.layout.item_adview_text, this, false)
                layout.findViewById<TextView>(R.id.tvAdTitle).text = info.title
                layout.findViewById<TextView>(R.id.tvAdSubtitle).text = info.subtitle
                // A click adds one to the stored "clicks" count on the server, then opens the
                // detail screen with the ad passed as the "ad" extra.
                layout.setOnClickListener {
                    // The server-side increment does not need the current value to be read first.
                    // The screen opens without waiting for the update to finish.
                    datastore().collection("ads").document(info.id).update("clicks", FieldValue.increment(1))
                    context.startActivity(Intent(context, AdDetailActivity::class.java).putExtra("ad",info))
                }
                this.addView(layout)
            }

        }
    }

}
