/*
 * Launches activities that live in on-demand feature modules, installing the module through the
 * Play Core SplitInstallManager when it is missing. startActivity launches only if the module is
 * already listed as installed; otherwise it shows a toast. installAndLaunchModule checks the same
 * list, and for a missing module registers a session listener, starts the install and calls
 * startActivity once the session reports INSTALLED. installModule only starts an install and
 * reports the task's success or failure to a ModuleInstallListener, without watching session
 * states. Each call creates its own manager, so calls share no state.
 */
package com.talnenia.connect.utils.featuremodule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus

class ModuleNavigationHelper {

    companion object {

        /**
         * Builds an explicit intent for activityName inside the fixed application package and
         * copies any bundle extras. It launches only when moduleName appears in installedModules;
         * otherwise a short toast is shown and nothing starts. An empty activityName throws a
         * plain Exception before the module is checked.
         */
        fun startActivity(
            context: Context,
            activityName: String,
            bundle: Bundle? = null,
            moduleName: String
        ) {
            val splitInstallManager = SplitInstallManagerFactory.create(context)
            val intent = Intent()
            if (activityName.isNotEmpty()) {
                intent.setClassName("com.degust.connect", activityName)
            } else {
                throw Exception("Invalid activity name")
            }
            if (bundle != null) {
                intent.putExtras(bundle)
            }

            // installedModules holds module names, so moduleName must match the declared module
            // name exactly.
            if (splitInstallManager.installedModules.contains(moduleName)) {
                context.startActivity(intent)
            } else {
                Toast.makeText(context, "Module not installed", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Performs the same argument checks as startActivity, so an empty activityName throws here
         * even when the module is already installed. An installed module is handed straight to
         * startActivity, which checks the list again and launches.
         */
        fun installAndLaunchModule(
            context: Context,
            moduleName: String,
            activityName: String,
            bundle: Bundle? = null,
        ) {
            val splitInstallManager = SplitInstallManagerFactory.create(context)
            val intent = Intent()
            if (activityName.isNotEmpty()) {
                intent.setClassName("com.degust.connect", activityName)
            } else {
                throw Exception("Invalid activity name")
            }
            if (bundle != null) {
                intent.putExtras(bundle)
            }

            if (splitInstallManager.installedModules.contains(moduleName)) {
                startActivity(context, activityName, bundle, moduleName)
            } else {
                // A large module first asks the user to confirm. The listener stays registered until
                // the install ends: installed, failed or cancelled.
                lateinit var listener: SplitInstallStateUpdatedListener
                // Declared lateinit first so the lambda body can pass itself to
                // unregisterListener.
                listener = SplitInstallStateUpdatedListener { state ->
                    when (state.status()) {
                        SplitInstallSessionStatus.DOWNLOADING -> {
                            Toast.makeText(
                                context,
                                "Downloading Module",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        SplitInstallSessionStatus.INSTALLING -> {
                            Toast.makeText(
                                context,
                                "Installing Module",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        SplitInstallSessionStatus.INSTALLED -> {
                            Toast.makeText(
                                context,
                                "Module Installed!",
                                Toast.LENGTH_SHORT
                            ).show()
                            // Unregistering before the launch stops any later update for this
                            // listener from starting the activity a second time.
                            splitInstallManager.unregisterListener(listener)
                            startActivity(context, activityName, bundle, moduleName)
                        }
                        // The dialog can only be shown when context is an Activity; otherwise
                        // nothing happens and the session stays waiting. Request code 1 is
                        // returned to that activity's result callback. Statuses with no branch,
                        // such as PENDING, fall through the when and do nothing.
                        SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION ->
                            (context as? Activity)?.let { splitInstallManager.startConfirmationDialogForResult(state, it, 1) }
                        SplitInstallSessionStatus.FAILED, SplitInstallSessionStatus.CANCELED -> {
                            splitInstallManager.unregisterListener(listener)
                            Toast.makeText(context, "Module install failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                val request =
                    SplitInstallRequest
                        .newBuilder()
                        .addModule(moduleName)
                        .build()

                // Registering before startInstall means no early state update from the new session
                // is missed.
                splitInstallManager.registerListener(listener)
                splitInstallManager
                    .startInstall(request)
                    .addOnFailureListener {
                        splitInstallManager.unregisterListener(listener)
                        Toast.makeText(context, "Module install failed", Toast.LENGTH_SHORT).show()
                    }
            }
        }

        /**
         * The success callback receives the session id from the started install; no session states
         * are observed, so this path never asks the user for confirmation.
         */
        fun installModule(
            context: Context,
            moduleName: String,
            listener: ModuleInstallListener
        ) {
            val manager = SplitInstallManagerFactory.create(context)
            val request =
                SplitInstallRequest.newBuilder()
                    .addModule(moduleName)
                    .build()

            manager.startInstall(request)
                .addOnSuccessListener { id: Int? ->
                    Log.d("splitinstall", id.toString())
                    listener.onSuccess()
                }
                .addOnFailureListener { e: Exception ->
                    Log.e("splitinstall", e.toString())
                    listener.onFailure(e.localizedMessage)
                }
        }
    }

    /**
     * Callback used only by installModule; onFailure receives the exception's localized message.
     */
    interface ModuleInstallListener {
        fun onSuccess()
        fun onFailure(error: String)
    }
}
