/*
 * Click handler that opens the system app-details settings screen for one flagged app's package.
 */
package de.pribera.safetynet.verifyapps

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import de.pribera.safetynet.domain.State
import de.pribera.safetynet.verify.VerifyApps

class OpenAppSettingsListener (private val app: VerifyApps.HarmfulApp, private val fragment:VerifyAppsFragment, private val list:MutableList<State>): View.OnClickListener{
    override fun onClick(view: View?) {

        // Builds a package-scheme URI from the app's package name, which is the form this settings
        // action takes.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null))

        // Starts the settings screen in a new task, launched through the fragment.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        fragment.startActivity(intent)
    }
}
