/*
 * Lists the "groups" collection in a vertical list, ordered by the latest message's timestamp with
 * the newest first. It also lists the groups whose featured flag is set in a horizontal list. One
 * live snapshot listener fills both lists from the same result, and each list's click handler
 * opens MessageListActivity with the tapped group. The create button starts CreateGroupActivity,
 * and onDestroyView removes the listener.
 */
package com.zallalor.jalaunapp.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.activities.CreateGroupActivity
import com.zallalor.jalaunapp.activities.MessageListActivity
import com.zallalor.jalaunapp.adapters.FeaturedGroupsAdapter
import com.zallalor.jalaunapp.adapters.GroupsAdapter
import com.zallalor.jalaunapp.addOnItemClick
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.hideLoading
import com.zallalor.jalaunapp.isUIActive
import com.zallalor.jalaunapp.showLoading
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.utils.RecyclerItemClickListener
import kotlinx.android.synthetic.main.groups_fragment.view.*

class GroupsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.groups_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().fabCreateGroup.setOnClickListener {
            startActivity(Intent(requireActivity(), CreateGroupActivity::class.java))
        }

        requireView().rvAllGroups.layoutManager = LinearLayoutManager(requireActivity())
        // The adapter is created here, but it is attached to rvAllGroups only when the first
        // non-empty snapshot arrives.
        adapter = GroupsAdapter()
        requireView().rvAllGroups.addItemDecoration(
            DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL
            )
        )




        showLoading("Loading...")
        // The listener stays attached until the view is destroyed and re-runs on every change to
        // any group, rebuilding both lists from the full ordered result.
        registration = datastore().collection("groups").orderBy("latestMessage.timestamp", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, e ->
                hideLoading()
                // On error only a Toast is shown, and it is skipped when the UI is inactive; both
                // lists keep their contents.
                if (e != null) {
                    if (isUIActive()) Toast.makeText(requireActivity(), "Error loading groups", Toast.LENGTH_SHORT).show()
                } else if (snapshot != null && !snapshot.isEmpty && isUIActive()) {
                    hideLoading()
                    val allGroups =
                        ArrayList(snapshot.toObjects(Group::class.java))

                    // This is reassigned on every snapshot, and the same adapter instance is set
                    // again each time.
                    requireView().rvAllGroups.adapter = adapter

                    requireView().tvAllGroups.visibility = View.VISIBLE
                    requireView().rvAllGroups.visibility = View.VISIBLE

                    // Replaces the whole list with the ordered snapshot, so list positions match
                    // the query order.
                    adapter.updateData(allGroups)

                    requireView().rvFeaturedGroups.layoutManager =
                        LinearLayoutManager(
                            requireActivity(),
                            RecyclerView.HORIZONTAL,
                            false
                        )
                    // A new adapter is created on each snapshot, and the field is updated with it,
                    // so the featured click handler always reads the adapter currently attached.
                    featuredAdapter = FeaturedGroupsAdapter()
                    requireView().rvFeaturedGroups.adapter = featuredAdapter
                    val featuredItems = ArrayList<Group>()
                    // The filter keeps the query order, so featured groups also appear
                    // newest-message first.
                    for (item in allGroups) {
                        if (item.featured) {
                            featuredItems.add(item)
                        }
                    }

                    // The featured section is made visible only when at least one group is
                    // featured; this code never hides it again.
                    if (featuredItems.size != 0) {
                        requireView().tvFeaturedGroups.visibility = View.VISIBLE
                        requireView().rvFeaturedGroups.visibility = View.VISIBLE
                    }
                    // The update runs even when the list is empty, so the adapter is left with an
                    // empty list.
                    featuredAdapter.updateData(featuredItems)
                }
            }

        // The position indexes adapter.items, which updateData fills in the same order that the
        // rows are displayed.
        requireView().rvAllGroups.addOnItemClick(object : RecyclerItemClickListener.OnClickListener {
            override fun onItemClick(position: Int, view: View) {
                val intent = Intent(requireActivity(), MessageListActivity::class.java)
                intent.putExtra(Constants.GROUP, adapter.items!![position])
                requireActivity().startActivity(intent)
            }
        })

        requireView().rvFeaturedGroups.addOnItemClick(object :
            RecyclerItemClickListener.OnClickListener {
            // The position refers to the featured subset, so the lookup uses featuredAdapter and
            // not the full list.
            override fun onItemClick(position: Int, view: View) {
                val intent = Intent(requireActivity(), MessageListActivity::class.java)
                intent.putExtra(Constants.GROUP, featuredAdapter.items!![position])
                requireActivity().startActivity(intent)
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        registration?.remove()
    }

    companion object {

        fun newInstance() = GroupsFragment()
    }

    // This is set in onActivityCreated before the listener is attached, so the click handler can
    // reach it once items exist.
    lateinit var adapter: GroupsAdapter
    // This is assigned only inside the snapshot listener, once for each non-empty result.
    lateinit var featuredAdapter: FeaturedGroupsAdapter
    // This holds the groups listener until onDestroyView removes it.
    private var registration: ListenerRegistration? = null
}
