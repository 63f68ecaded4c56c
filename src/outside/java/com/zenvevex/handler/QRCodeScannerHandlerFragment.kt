/*
 * Adds a QR scanner entry to the host activity's options menu, opens the scanner when it is picked
 * and handles the scanned result. onCreate turns on the menu callbacks. onCreateOptionsMenu
 * inflates the scanner group unless the menu already has it, in which case this fragment removes
 * itself. onPrepareOptionsMenu hides the group when Play Services or a ScannerHost activity is
 * missing. A scan result goes through onActivityResult to onReadQR, which either opens the barcode
 * screen or shows a warning toast.
 */
package com.zenvevex.handler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import com.zenvevex.R
import extensions.hasGooglePlayServices
import extensions.isDeployGateScheme
import extensions.showToast
import navigation.openScanner
import navigation.showBarcode
import onactivityresult.ActivityResult
import onactivityresult.Extra
import onactivityresult.OnActivityResult

class QRCodeScannerHandlerFragment : Fragment() {

    /**
     * The host activity implements this to enable the scanner; its request code is read each time
     * the item is selected.
     */
    interface ScannerHost {
        fun requestCode(): Int
    }

    /**
     * This is looked up on every access, so it is null while the fragment is detached or when the
     * activity does not implement ScannerHost.
     */
    private val scannerHost: ScannerHost?
        get() {
            return activity as? ScannerHost
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes the result to methods on this fragment annotated with @OnActivityResult, such as
        // onReadQR, matched by request code and result code.
        ActivityResult.onResult(requestCode, resultCode, data).into(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, none of the menu callbacks below are invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Checks the items already in the menu for the scanner group, so the group is inflated at
        // most once per menu.
        if (menu.iterator().asSequence().any { it.groupId == R.id.qrCodeGroup }) {
            // the scanner menu is already provided by another handler, so this one removes itself
            if (isAdded) {
                // The isAdded guard keeps requireActivity from throwing when the fragment is not
                // attached.
                requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
            }
            return
        } else {
            inflater.inflate(R.menu.qr_code_scanner, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.openQR -> {
                // Returns true even when there is no host, so the selection is consumed and never
                // reaches super.
                val host = scannerHost ?: return true
                requireActivity().openScanner(host.requestCode())
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Only results with request code 234 and RESULT_OK arrive here, with the "SCAN_RESULT" extra
     * bound to uriString.
     */
    @OnActivityResult(requestCode = 234, resultCodes = [Activity.RESULT_OK])
    fun onReadQR(@Extra(name = "SCAN_RESULT") uriString: String) {
        g9.a_2.a.a("Got uri : %s", uriString)
        val uri = Uri.parse(uriString)
        // A URI that fails isDeployGateScheme only produces a toast, and no navigation happens.
        if (!isDeployGateScheme(uri)) {
            requireContext().showToast(getString(R.string.barcode_scan_warning_bad_uri))
        } else {
            requireActivity().showBarcode(uri)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val context = requireContext()

        // Items are hidden rather than removed, so they stay in the menu and the group check in
        // onCreateOptionsMenu still finds them.
        if (!context.hasGooglePlayServices || scannerHost == null) {
            menu.iterator().asSequence().filter { it.groupId == R.id.qrCodeGroup }.forEach { item ->
                item.isVisible = false
            }
        }
    }
}
