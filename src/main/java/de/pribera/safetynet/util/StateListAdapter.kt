/*
 * Feeds State items to a RecyclerView, with one ListItemStateBinding per row. submitList diffs a
 * new list against the old one with DIFF: rows are matched by their text and redrawn only when the
 * States are unequal.
 */
package de.pribera.safetynet.util

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.pribera.safetynet.R
import de.pribera.safetynet.binding.ListItemStateBinding
import de.pribera.safetynet.domain.State

/**
 * The rows of a check: each State's text with a pass/fail mark; a row with a click listener opens it.
 */
class StateListAdapter : ListAdapter<State, StateListAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ListItemStateBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ListItemStateBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val state = getItem(position)
        holder.binding.text.text = state.text
        holder.binding.mark.setImageResource(if (state.success) R.drawable.ic_pass else R.drawable.ic_fail)
        holder.binding.root.setOnClickListener(state.clickListener)
        /**
         * This must come after setOnClickListener, which marks a view clickable even when the
         * listener is null. It sets a recycled row without a listener back to not clickable.
         */
        holder.binding.root.isClickable = state.clickListener != null
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<State>() {
            // Text is the row key, so a State whose text changes counts as one row removed and
            // another inserted.
            override fun areItemsTheSame(oldItem: State, newItem: State) = oldItem.text == newItem.text
            override fun areContentsTheSame(oldItem: State, newItem: State) = oldItem == newItem
        }
    }
}
