package contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/** Lets the user pick a file (any type that can be opened); the result is its Uri, or null when nothing was picked. */
class PickFileContract : ActivityResultContract<Context, Uri?>() {
    override fun createIntent(context: Context, input: Context): Intent =
        Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? = intent?.data?.takeIf { resultCode == Activity.RESULT_OK }
}
