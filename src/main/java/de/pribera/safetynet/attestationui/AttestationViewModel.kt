/*
 * Keeps a lazily created loading flag as LiveData.
 */
package de.pribera.safetynet.attestationui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AttestationViewModel : ViewModel() {

    private val loading by lazy { MutableLiveData<Boolean>() }

}
