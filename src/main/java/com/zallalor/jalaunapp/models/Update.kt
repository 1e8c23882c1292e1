/*
 * Holds display fields for an update; progress and priority default to -1 when not set.
 */
package com.zallalor.jalaunapp.models

data class Update(val title: String = "",
                 val subtitle: String = "",
                 val image: String = "",
                 val progress: Int = -1,
                 val progressMark: String = "",
                 val priority: Int = -1
)
