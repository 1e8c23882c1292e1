package com.zallalor.jalaunapp.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore with the next page number (2, 3, ...) once the last few rows of the list are
 * visible; with reverseLayout those are the rows at the top. Nothing fires while the list is
 * empty, and after a call nothing more fires until the list has grown. Works with
 * LinearLayoutManager and its subclass GridLayoutManager.
 */
abstract class EndlessRecyclerOnScrollListener(private val layoutManager: RecyclerView.LayoutManager) :
    RecyclerView.OnScrollListener() {

    private val visibleThreshold = 5
    private var currentPage = 1
    private var previousTotal = 0
    private var loading = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val totalItemCount = layoutManager.itemCount
        if (totalItemCount == 0) {
            return
        }
        // A shorter list means the first page was loaded again, so paging starts over.
        if (totalItemCount < previousTotal) {
            currentPage = 1
            previousTotal = totalItemCount
            loading = false
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false
            previousTotal = totalItemCount
        }
        // Adapter order, whatever the layout direction.
        val lastVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        if (!loading && lastVisibleItem != RecyclerView.NO_POSITION &&
            lastVisibleItem + visibleThreshold >= totalItemCount) {
            loading = true
            previousTotal = totalItemCount
            currentPage++
            onLoadMore(currentPage)
        }
    }

    abstract fun onLoadMore(current_page: Int)
}
