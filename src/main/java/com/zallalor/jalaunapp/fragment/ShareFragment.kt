/*
 * Shows a Share's title and link in a bottom sheet that opens fully expanded, with one button that
 * copies the link to the clipboard and another that sends the title and link through the system
 * share chooser. newInstance stores the Share in the arguments bundle. onCreateDialog reads it
 * back, inflates the layout, keeps the sheet's behavior and wires both buttons. onStart then
 * expands the sheet through that behavior, so it depends on onCreateDialog having run first.
 */
package com.zallalor.jalaunapp.fragment

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.models.Share

class ShareFragment : BottomSheetDialogFragment() {

    lateinit var share: Share

    companion object {

        /**
         * The Share goes into the fragment arguments rather than a constructor, because Android
         * restores arguments when it recreates the fragment.
         */
        fun newInstance(share: Share): ShareFragment {

            val fragment = ShareFragment()
            val bundle = Bundle()
            bundle.putParcelable(Constants.SHARE, share)

            fragment.arguments = bundle

            return fragment
        }
    }

    private var mBehavior: BottomSheetBehavior<View>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        val contentView = View.inflate(context, R.layout.fragment_share, null)
        dialog.setContentView(contentView)

        // The dialog wraps the content in a sheet container, so the behavior is taken from the
        // content view's parent rather than the content itself.
        mBehavior = BottomSheetBehavior.from(contentView.parent as View)

        // The `!!` throws if the fragment was created without the arguments that newInstance sets.
        share = arguments!!.getParcelable(Constants.SHARE)

        contentView.findViewById<TextView>(R.id.tvShare).text = share.title

        contentView.findViewById<TextView>(R.id.tvShareLink).text = share.link

        contentView.findViewById<TextView>(R.id.btnCopyLink).setOnClickListener {
            val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("link", share.link)
            clipboard.primaryClip = clip

            Toast.makeText(activity!!, "Link copied", Toast.LENGTH_SHORT).show()
        }

        contentView.findViewById<Button>(R.id.btnSharelink).setOnClickListener {
            // A title "News" with link "x.io" produces "News\nx.io".
            val textToBeShared = share.title + "\n" + share.link

            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, textToBeShared)
            startActivity(Intent.createChooser(sendIntent, "Share"))
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // This opens the sheet at full height instead of its collapsed peek height.
        mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }

}
