/*
 * Gives one slider page per Slider entry, with each page's image loaded by Glide from the entry's
 * image URL.
 */
package com.brivarix.ratan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.brivarix.ratan.R
import com.brivarix.ratan.model.SliderModel
import com.bumptech.glide.Glide

class ImageSliderAdapter(private val list: List<SliderModel.Slider>, private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slider, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast requires the root view of item_slider itself to be an ImageView.
        Glide.with(context).load(list[position].image).into(holder.itemView as ImageView)
    }

    override fun getItemCount() = list.size
}
