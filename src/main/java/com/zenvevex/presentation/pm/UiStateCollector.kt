/*
 * Turns each InstallState emission into an activity result: Ready finishes with RESULT_OK, Aborted
 * shows its message as a toast and finishes with RESULT_CANCELED, and Installing and Idle leave
 * the screen open.
 */
package com.zenvevex.presentation.pm

import android.app.Activity
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogHub as RootLogger

internal class UiStateCollector(private val activity: InstallerActivity) : FlowCollector<InstallViewModel.InstallState> {
    override suspend fun emit(value: InstallViewModel.InstallState) {
        // Every state is logged before it is handled, including the waiting ones.
        RootLogger.info(value.toString())

        when (value) {
            is InstallViewModel.InstallState.Ready -> {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }

            is InstallViewModel.InstallState.Installing,
            is InstallViewModel.InstallState.Idle -> {
                // keep waiting
            }

            is InstallViewModel.InstallState.Aborted -> {
                Toast.makeText(activity, value.messageResId, Toast.LENGTH_SHORT).show()
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
        }
    }
}
