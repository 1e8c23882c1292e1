/*
 * Shared string keys, action names and base URLs used across the app, declared as compile-time
 * constants so each use is inlined.
 */
package com.zallalor.jalaunapp

object Constants {
    const val PHOTO_URL = "photo_url"
    const val USER_ID = "user_id"
    const val USER_NAME = "user_name"
    const val PLACE_ID = "place_id"
    const val NEWS_ID = "news_id"
    const val GROUP_ID = "group_id"

    const val PLACE = "place"
    const val NEWS = "news"
    const val GROUP = "group"

    /**
     * BASE_URL_PLACE and BASE_URL hold the same value; the news, group and media URLs each add one
     * path segment to it.
     */
    const val BASE_URL_PLACE = "district.example/"
    const val BASE_URL_NEWS = "district.example/news/"
    const val BASE_URL_GROUP = "district.example/groups/"
    const val BASE_URL = "district.example/"
    const val ACTION_UPLOAD_FEED_MEDIA = "upload_feed_media"
    const val ACTION_PREVIEW_FEED_MEDIA = "preview_feed_media"
    const val ACTION_UPLOAD_MESSAGE_MEDIA = "upload_message_media"
    const val FEED_MEDIA = "feed_media"
    const val MESSAGE_MEDIA = "message_media"

    /**
     * Extra keys paired with the upload actions above, one for feed media and one for message
     * media.
     */
    const val UPLOAD_EXTRA_FEED = "upload_extra_feed"
    const val UPLOAD_EXTRA_MESSAGE = "upload_extra_message"

    const val BASE_URL_MEDIA = "district.example/media/"
    const val SHARE = "share"
}
