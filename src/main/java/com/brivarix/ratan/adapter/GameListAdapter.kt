/*
 * Shows each game's name in an item_game row. Once marketIsOpen has supplied a time and an open
 * flag, which all rows share, it also labels each row open or closed; that call rebinds the whole
 * list.
 */
package com.brivarix.ratan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brivarix.ratan.R
import com.brivarix.ratan.model.GameModel

import java.util.Calendar

class GameListAdapter(private val context: Context, private val list: List<GameModel.Game>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var currentTime: Calendar? = null
    private var isOpen = false

    fun marketIsOpen(currentTime: Calendar, isOpen: Boolean) {
        this.currentTime = currentTime
        this.isOpen = isOpen
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_game, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.game_name).text = list[position].name
        // Before marketIsOpen has been called, rows carry only the name and market_state is left
        // untouched.
        val now = currentTime ?: return
        // Close time "HH:mm" on currentTime's day.
        val (hour, minute) = list[position].close_time.split(":").map(String::toInt)
        // Cloned so the shared time stays put. Example: close_time "21:30" at 20:10 gives 21:30:00
        // that day, before() is true, and with isOpen the row reads "Market Open".
        val close = (now.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0) }
        holder.itemView.findViewById<TextView>(R.id.market_state).text =
            if (isOpen && now.before(close)) "Market Open" else "Market Closed"
    }

    override fun getItemCount() = list.size
}
