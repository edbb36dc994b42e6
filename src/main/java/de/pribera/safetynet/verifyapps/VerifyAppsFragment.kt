/*
 * Shows the VerifyApps harmful-app check as a list of rows and drives it from one state button.
 * Each resume clears the list and asks whether verification is on. updateVerifyState then either
 * sets the button to rescan and starts a scan, or sets it to request enabling. showHarmfulApps
 * turns scan results and errors into State rows for the adapter. binding and adapter are set in
 * onCreateView, and every callback reads them, so those callbacks must not arrive before the view
 * exists.
 */
package de.pribera.safetynet.verifyapps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import de.pribera.safetynet.binding.FragmentVerifyappsBinding
import de.pribera.safetynet.domain.State
import de.pribera.safetynet.util.StateButton
import de.pribera.safetynet.util.StateListAdapter
import de.pribera.safetynet.verify.VerifyApps
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VerifyAppsFragment : Fragment() {

    companion object {
        fun newInstance() = VerifyAppsFragment()
    }


    /**
     * Day, short month name, year and 24-hour time in the device locale, used for the first row of
     * each result.
     */
    private val dateFormat = SimpleDateFormat("dd. MMM yyyy HH:mm:ss", Locale.getDefault())
    /**
     * Set in onCreateView. Any read before that throws, and that includes reads from VerifyApps
     * callbacks.
     */
    private lateinit var binding: FragmentVerifyappsBinding
    private lateinit var adapter: StateListAdapter

    private fun clearAdapter(){
        adapter.submitList(null)

    }

    /**
     * Builds the rows for one check. First comes a timestamp row, then one failing row per app, or
     * a single success row when the list is null or empty. Example: two apps give three rows, of
     * which the two app rows can be clicked.
     */
    private fun showHarmfulApps(harmfulApps: List<VerifyApps.HarmfulApp>?) {
        Timber.d("check done with apps <${harmfulApps}>")
        val states = mutableListOf<State>()
        states.add(State("Check timestamp ${dateFormat.format(Date())}", true))
        if (!harmfulApps.isNullOrEmpty()) {
            harmfulApps.forEach{
                // Row text is the package name followed by the category in parentheses, and a
                // click opens that app's settings.
                states.add(State("${it.packageName} (${it.category})", false,  OpenAppSettingsListener(it, this, states) ))
            }
        } else {
            states.add(State("No harmful apps installed", true))
        }
        adapter.submitList(states)
    }

    private fun checkForHarmfulApps() {
        // The loading state stays until one of the two callbacks turns it off. Each of those
        // callbacks also sets or clears stateError.
        binding.verifyButton.setLoading(true)
        Timber.d("verify apps start check")
        VerifyApps.listHarmfulApps(requireContext(), object : VerifyApps.HarmfulAppsCallback {
            override fun onError(throwable: Throwable?) {
                binding.verifyButton.setLoading(false)
                binding.stateError.text = "Error on check: ${throwable?.message}"
                Timber.e(throwable, "Check harmfulApps error")
                // Passing null gives the timestamp row plus the no-harmful-apps row, while
                // stateError carries the message.
                showHarmfulApps(null)
            }

            override fun onHarmfulAppsFound(harmfulApps: List<VerifyApps.HarmfulApp>?) {
                binding.verifyButton.setLoading(false)
                binding.stateError.text = null
                showHarmfulApps(harmfulApps)
            }

        })
    }

    private fun checkIfVerifyAppsEnabled() {
        Timber.d("check if verify apps enabled")

        // Both the result and the error end in updateVerifyState, and an error counts as disabled.
        VerifyApps.checkVerifyAppsEnabled(requireContext(), object : VerifyApps.EnabledCallback {
            override fun onResult(enabled: Boolean) {
                updateVerifyState(enabled)
            }

            override fun onError(throwable: Throwable?) {
                binding.stateError.text = "Error on check if enabled: ${throwable?.message}"
                updateVerifyState(false)
            }

        })
    }


    /**
     * When enabled, the button reruns the scan and, while the fragment is attached, one scan
     * starts now. Otherwise the button requests enabling, and a granted result comes back here
     * and scans.
     */
    private fun updateVerifyState(enabled: Boolean) {
        if (enabled) {
            Timber.d("verify apps enabled")
            binding.verifyButton.setState(
                StateButton.ButtonState.NORMAL,
                View.OnClickListener { checkForHarmfulApps() })
            if (isAdded) checkForHarmfulApps()
        } else {
            binding.verifyButton.setState(StateButton.ButtonState.MISSING_PERMISSION , View.OnClickListener { enableVerifyApps() })
        }
    }

    private fun enableVerifyApps() {
        // The outcome feeds updateVerifyState, so a granted request leads straight to a scan, and
        // an error leaves the button offering to enable again.
        VerifyApps.enableVerifyApps(requireContext(), object : VerifyApps.EnabledCallback {
            override fun onResult(enabled: Boolean) {
                updateVerifyState(enabled)
            }

            override fun onError(throwable: Throwable?) {
                binding.stateError.text = "Error on enabling verify apps feature: ${throwable?.message}"
                updateVerifyState(false)
            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVerifyappsBinding.inflate(inflater, container, false)
        adapter = StateListAdapter()
        binding.verifyList.layoutManager = LinearLayoutManager(requireContext())
        binding.verifyList.adapter = adapter
        return binding.getRoot()

    }

    /**
     * Runs on every return to the screen. Each visit clears the old rows and repeats the enabled
     * check, which starts a new scan when verification is on.
     */
    override fun onResume() {
        super.onResume()
        clearAdapter()
        checkIfVerifyAppsEnabled()

    }
}
