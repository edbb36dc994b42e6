/*
 * One list row: text, success flag and optional click action.
 */
package de.pribera.safetynet.domain

import android.view.View

data class State (var text: String, var success: Boolean, var clickListener: View.OnClickListener? = null)
