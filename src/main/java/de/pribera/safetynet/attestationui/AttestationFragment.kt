/*
 * Shows an attestation result as a list of labelled pass/fail rows, with a separate text view for
 * errors. On each resume it either renders the attestation stored in the database or starts a new
 * request, and the button can start one at any time. A request clears the stored attestation and
 * the view first. On success the listener verifies the returned JWS offline, using the request's
 * start time and nonce, then stores and renders it. Failures only write text into the error view.
 * Both binding and adapter are set in onCreateView, and every later method and callback relies on
 * them.
 */
package de.pribera.safetynet.attestationui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.common.api.ApiException
import de.pribera.safetynet.App
import de.pribera.safetynet.MainActivity
import de.pribera.safetynet.PlayServicesChecker
import de.pribera.safetynet.R
import de.pribera.safetynet.attest.domain.AttestationResult
import de.pribera.safetynet.attest.domain.JWSNotParseableException
import de.pribera.safetynet.attest.domain.JWSNotValidException
import de.pribera.safetynet.domain.Attestation
import de.pribera.safetynet.domain.State
import de.pribera.safetynet.binding.FragmentAttestationBinding
import de.pribera.safetynet.util.StateButton
import de.pribera.safetynet.util.StateListAdapter
import de.pribera.safetynet.verify.AttestationListener
import de.pribera.safetynet.verify.AttestationRequester
import de.pribera.safetynet.verify.OfflineAttestor
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

class AttestationFragment : Fragment() {

    companion object {
        fun newInstance() = AttestationFragment()
    }

    private lateinit var binding: FragmentAttestationBinding
    private lateinit var adapter: StateListAdapter

    /**
     * Day, abbreviated month, year and time, formatted in the device's default locale; used only
     * for the check timestamp row.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd. MMM yyyy HH:mm:ss", Locale.getDefault())

    /**
     * Clears both the rows and the error text, so a new request or a resume never shows stale rows
     * next to fresh ones.
     */
    private fun resetView() {
        adapter.submitList(null)
        binding.stateError.text = null
    }

    /**
     * Builds one row per check, each a label plus a pass flag, in a fixed order, and hands the
     * list to the adapter. A null isBackendValid means there is no backend verdict, so that row is
     * left out; onResume always passes null for stored results.
     */
    private fun renderStates(result: AttestationResult, isBackendValid: Boolean?) {
        Timber.d(
            "Attestation: %s", result.attestationStatementString
        )

        // A null advice is shown as "none" and counts as a pass below; any advice text marks the
        // row as failed.
        val evaluationAdvice = String.format("Advice: %s", result.advice ?: "none")

        val states: MutableList<State> = ArrayList()
        // This row is always marked as passed; it only reports when the check ran.
        states.add(State("Check timestamp " + dateFormat.format(result.checkDate), true))
        states.add(State("Hostname '" + result.hostname + "' verified", result.isHostnameMatch))
        states.add(State("Nonces matched", result.isNonceMatch))
        states.add(State("APK package name matched", result.isPackageNameMatch))
        // Integer division truncates to whole seconds, so a maxDurationInMs of 2500 reads "less
        // than 2 s".
        states.add(State("Request duration was less than " + result.maxDurationInMs / 1000 + " s", result.isDurationMatch))
        states.add(State("App-Signing certificate matched",
                result.isApkSigningCertificateSHA256Match))
        states.add(State("CTS Profile matched", result.isCtsProfileMatch))
        states.add(State("Basic Integrity", result.isBasicIntegrity))
        // Passes whenever an evaluation type is present, whatever its value.
        states.add(State("Evaluation type: " + result.evaluationType, result.evaluationType != null))
        states.add(State(evaluationAdvice, result.advice == null))

        if (isBackendValid != null) {
            states.add(State("Backend attestation", isBackendValid))
        }

        adapter.submitList(states)
    }

    /**
     * Does nothing if Play services are unavailable. Otherwise the stored attestation is deleted
     * before the request, so if this request fails, the next resume starts another one instead of
     * showing older data.
     */
    private fun requestAttestation() {
        val context = requireActivity()
        if (!PlayServicesChecker.isAvailable(context)) return
        App.database.attestationDao().deleteAll()
        resetView()
        // Captured before the call and passed to OfflineAttestor.verify, so the time the request
        // takes is measured from here.
        val startTime = System.currentTimeMillis()
        // A new random UUID string is passed as the nonce for every request.
        AttestationRequester.requestAttestation(requireContext(), UUID.randomUUID().toString(), "YOUR_API_KEY", object : AttestationListener {
            override fun onFailure(throwable: Throwable) {
                binding.buttonAttest.loading = false
                // Errors raised as ApiException are labelled as API errors; anything else is
                // labelled unknown and also logged.
                if (throwable is ApiException) {
                    binding.stateError.text = String.format("API error%n%s", throwable.message)
                } else {
                    binding.stateError.text = String.format("Unknown error%n%s", throwable.message)
                    Timber.d("Error: %s", throwable.message)
                }
            }

            override fun onStart() {
                binding.buttonAttest.loading = true
            }

            override fun onSuccess(jwsResult: String, nonce: String, isBackendValid: Boolean?) {
                // The fragment may already be detached when the callback arrives; the result is
                // then dropped, neither stored nor rendered.
                val context = activity
                if (context == null) {
                    return
                }
                binding.buttonAttest.loading = false
                Timber.d("JWS Result: %s", jwsResult)
                val result: AttestationResult
                try {
                    // If verify throws, nothing is stored or counted. Otherwise deleteAll followed
                    // by insert leaves only this result in the table, and onResume reads it back
                    // later.
                    result = OfflineAttestor.verify(requireActivity(), startTime, nonce, jwsResult)
                    App.database.attestationDao().deleteAll()
                    App.database.attestationDao().insert(Attestation(result))
                    App.incrementCheckCount()
                    PlayServicesChecker.onPlayServicesReady(requireActivity() as MainActivity)
                } catch (e: JWSNotValidException) {
                    binding.stateError.setText(R.string.res_error_empty)
                    return
                } catch (e: JWSNotParseableException) {
                    binding.stateError.setText(R.string.res_error_parser)
                    return
                } catch (e: IllegalStateException) {
                    Timber.d("no activity found for result")
                    return
                }
                // Reached only after verification and storage have both succeeded.
                renderStates(result, isBackendValid)
            }
        })
    }

    /**
     * Creates the binding and adapter that every other method uses, so this must run before
     * onResume or any listener callback.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentAttestationBinding.inflate(inflater, container, false)
        adapter = StateListAdapter()
        binding.stateList.layoutManager = LinearLayoutManager(requireContext())
        binding.stateList.adapter = adapter
        val viewModel = ViewModelProviders.of(this).get(AttestationViewModel::class.java)
        return binding.root
    }

    /**
     * Runs on every resume. The click listener is attached again each time, so the button always
     * starts a new request. A stored attestation is rendered without a backend row; with none
     * stored, a request starts automatically.
     */
    override fun onResume() {
        super.onResume()
        resetView()
        val lastAttestation = App.database.attestationDao().get()
        binding.buttonAttest.setState(StateButton.ButtonState.NORMAL, View.OnClickListener { requestAttestation() })
        if (lastAttestation != null) {
            Timber.d("found last attestation")
            renderStates(lastAttestation.fromJSON(), null)
        } else {
            Timber.d("start new attestation")
            requestAttestation()
        }
    }
}
