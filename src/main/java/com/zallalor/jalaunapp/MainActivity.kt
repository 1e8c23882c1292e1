/*
 * Main screen with a bottom navigation bar that swaps the fragment in the container between home,
 * places, news, groups and feed, starting on home. The profile image shows the signed-in user's
 * thumbnail from Storage and opens the profile detail screen; the info icon opens the info screen.
 * Activity results are passed on to every fragment the manager currently holds.
 */
package com.zallalor.jalaunapp

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zallalor.jalaunapp.activities.InfoActivity
import com.zallalor.jalaunapp.activities.ProfileDetailActivity
import com.zallalor.jalaunapp.fragment.FeedFragment
import com.zallalor.jalaunapp.fragment.GroupsFragment
import com.zallalor.jalaunapp.fragment.HomeFragment
import com.zallalor.jalaunapp.fragment.NewsFragment
import com.zallalor.jalaunapp.fragment.PlacesFragment
import com.zallalor.jalaunapp.views.CircleImageView

class MainActivity : AppCompatActivity() {

    /**
     * Returning true marks the tapped item as selected; an unknown id falls through to false and
     * leaves the selection as it was. Each switch uses replaceFragment, so no back stack builds up
     * between tabs.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                replaceFragment(HomeFragment.newInstance())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_places -> {
                replaceFragment(PlacesFragment.newInstance())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_news -> {
                replaceFragment(NewsFragment.newInstance())
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_dashboard -> {
                replaceFragment(GroupsFragment.newInstance())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_media -> {
                replaceFragment(FeedFragment.newInstance())
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Home is shown before the listener is attached, so the first screen appears without any
        // navigation event.
        replaceFragment(HomeFragment.newInstance())
        val bv = findViewById<BottomNavigationView>(R.id.navigation)
        bv.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // Uses the same folder as profileImagePath, but loads the thumbnail file instead.
        loadImage("profileImages/${userid()}/thumb_profile.png", findViewById(R.id.ivProfileImage))
        findViewById<CircleImageView>(R.id.ivProfileImage).setOnClickListener {
                startActivity(Intent(this,ProfileDetailActivity::class.java))
        }

        findViewById<ImageView>(R.id.ivInfo).setOnClickListener {
            startActivity(Intent(this,InfoActivity::class.java))
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to each fragment currently in the manager, so a fragment whose
        // request went through the host still gets it; each fragment has to check the request code
        // itself.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
    }

}
