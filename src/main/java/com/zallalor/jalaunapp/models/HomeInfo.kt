/*
 * Bundles weather, updates and two feed sections, news and places, and every field defaults to an
 * empty value.
 */
package com.zallalor.jalaunapp.models

data class HomeInfo(
    val weather: Weather = Weather(),
    val updates: List<Update> = ArrayList(),
    val news: HomeFeed = HomeFeed(),
    val places: HomeFeed = HomeFeed()
) {
    /**
     * The show flag starts false, so a default feed is marked not to show until it is set.
     */
    data class HomeFeed(
        val show: Boolean = false,
        val title: String = "",
        val items: ArrayList<HomeFeedItem> = ArrayList()
    )

    /**
     * Each feed entry carries its own id next to its title and subtitle.
     */
    data class HomeFeedItem(
        val title: String = "",
        val subtitle: String = "",
        val id: String = ""
    )
}
