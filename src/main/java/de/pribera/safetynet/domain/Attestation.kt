/*
 * Room entity that keeps an AttestationResult as Gson JSON text under the default key pKey;
 * fromJSON parses the stored text back into a result.
 */
package de.pribera.safetynet.domain

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import de.pribera.safetynet.attest.domain.AttestationResult

@Entity
data class Attestation(
    @PrimaryKey val id: String = "pKey",
    var attest: String? = null

) {

    /**
     * Serializes the whole result into attest.
     */
    constructor(attestationResult: AttestationResult) : this() {
        this.attest = Gson().toJson(attestationResult)
    }


    fun fromJSON(): AttestationResult {
        return Gson().fromJson(attest, AttestationResult::class.java)
    }
}
