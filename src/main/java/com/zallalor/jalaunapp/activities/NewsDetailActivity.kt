/*
 * Shows one News item passed in the intent and lets the user share it. onCreate fills the title,
 * description, author, time, optional source and a link text. It then hands the author's thumbnail
 * path and each media path to loadImage. The first media entry goes into a fixed image view, and
 * every further entry gets its own inflated image view in newsMediaView.
 */
package com.zallalor.jalaunapp.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.fragment.ShareFragment
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.News
import com.zallalor.jalaunapp.models.Share
import com.zallalor.jalaunapp.utils.Utils
import com.zallalor.jalaunapp.views.CircleImageView

class NewsDetailActivity : AppCompatActivity() {

    /**
     * Set in onCreate from the NEWS extra before any view or listener reads it.
     */
    lateinit var news: News

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_news_detail)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Throws if the activity was started without a NEWS extra.
        news = intent.getParcelableExtra(Constants.NEWS)!!


        val btnShare: MaterialButton = findViewById(R.id.btnShare)
        btnShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val share = Share()
                share.title = news.title
                // Uses the same link format that tvLink displays, built from the news id.
                share.link = "jalaun.app/news/" + news.id
                ShareFragment.newInstance(share).show(supportFragmentManager, "Share")
            }
        })

        var tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.setText(news.title)
        var tvDesc: TextView = findViewById(R.id.tvDesc)
        tvDesc.setText(news.description)
        var tvName: TextView = findViewById(R.id.tvName)
        tvName.setText(news.author.name)
        var tvTime: TextView = findViewById(R.id.tvTime)
        // createdAt is asserted non-null, so a news item without a creation time makes this throw.
        tvTime.setText(Utils.dateToPastTenseString(news.createdAt!!))
        var tvLink: TextView = findViewById(R.id.tvLink)
        tvLink.setText("Share this news using the following link\n" +
                "jalaun.app/news/" + news.id)

        // The source row is made visible only for sourced news. Otherwise it keeps the visibility
        // set in the layout.
        if(news.source.sourced){
            val sourceView: LinearLayout= findViewById(R.id.sourceView)
            sourceView.visibility = View.VISIBLE
            var tvSource: TextView = findViewById(R.id.tvSource)
            tvSource.setText(news.source.source)
        }

        // The path is built from the author id, so every news item by the same author loads the
        // same thumbnail.
        var profileImagePath = "profileImages/" + news.author.id + "/thumb_profile.png"
        var ivProfileImage: CircleImageView = findViewById(R.id.ivProfileImage)

        loadImage(profileImagePath, ivProfileImage)

        // With no media the method ends here and both media views keep their layout visibility.
        // For media [a, b, c], a loads into ivNewMedia, and b and c each get an inflated view
        // appended to newsMediaView in that order.
        if(news.media.isEmpty()) {
            return
        } else {
            val ivNewMedia: ImageView = findViewById(R.id.ivNewMedia)
            ivNewMedia.visibility = View.VISIBLE
            var mediaPath = "newsMedia/" + news.id + "/" + news.media[0]
            loadImage(mediaPath, ivNewMedia)
            if(news.media.size > 1) {
                for (i in 1 until news.media.size) {
                    val newsMediaView: LinearLayout = findViewById(R.id.newsMediaView)
                    // Inflated against the parent for its layout params but not attached. It is
                    // added explicitly on the next line.
                    val itemView = LayoutInflater.from(this).inflate(R.layout.item_news_media, newsMediaView, false) as ImageView
                    newsMediaView.addView(itemView)
                    mediaPath = "newsMedia/" + news.id + "/" + news.media[i]
                    loadImage(mediaPath, itemView)
                }
            }
        }
    }
}
