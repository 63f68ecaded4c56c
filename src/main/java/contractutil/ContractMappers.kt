/*
 * Wraps an activity-result contract so that launching stays with the wrapped contract and only its
 * parsed result is converted by a function.
 */
package contractutil

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

object ContractMappers {
    /** [contract] with each result it parses passed through [transform]. */
    @JvmStatic
    fun <I, O, R> mapResult(contract: ActivityResultContract<I, O>, transform: (O) -> R): ActivityResultContract<I, R> =
        object : ActivityResultContract<I, R>() {
            override fun createIntent(context: Context, input: I): Intent = contract.createIntent(context, input)

            // transform sees every result, null included: with PickFileContract, a cancelled pick
            // passes null to it.
            override fun parseResult(resultCode: Int, intent: Intent?): R = transform(contract.parseResult(resultCode, intent))
        }
}
