/*
 * Shows banner images in an auto-scrolling slider. Each page inflates item_banner and loads the
 * banner's imagen URL with Picasso, or a bundled drawable when that URL is empty or null. A tap
 * passes the banner's link to the delegate.
 */
package com.norsano.starperu.starperuapp.activity.reservations.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.interfaces.MainActivityInterface
import com.norsano.starperu.starperuapp.models.promocode.DataBanner
import com.smarteist.autoimageslider.SliderViewAdapter
import com.squareup.picasso.Picasso
import java.util.ArrayList

/**
 * Banner list and click handler are fixed at construction; clicks go to delegate.clickBanner.
 */
class SliderCellAdapter(banners: ArrayList<DataBanner>, val delegate: MainActivityInterface) :
    SliderViewAdapter<SliderCellAdapter.SliderViewHolder>() {
    /**
     * This list is read on every bind and every tap, and getCount follows its size, so replacing
     * the list changes both what is shown and which link a tap sends.
     */
    var sliderList: ArrayList<DataBanner> = banners

    override fun getCount(): Int {
        return sliderList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?): SliderViewHolder {
        // Inflated with a null root, so the item's root layout params are not resolved against
        // parent; a null parent throws at !!.
        val view: View = LayoutInflater.from(parent!!.context).inflate(R.layout.item_banner,null)
        return SliderViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: SliderViewHolder?, position: Int) {
        if (viewHolder != null) {
            // Remote images are scaled to fit inside the view; the fallback drawable is cropped to
            // fill it instead.
            if (sliderList[position].imagen != "" && sliderList[position].imagen != null){
                Picasso.get().load(sliderList[position].imagen).noFade().fit().centerInside().into(viewHolder.imageView)
            } else {
                Picasso.get().load(R.drawable.imagen3).noFade().fit().centerCrop().into(viewHolder.imageView)
            }
            // The listener captures position, and a tap on a banner whose link is empty or null
            // does nothing.
            viewHolder.imageView.setOnClickListener {
                if (sliderList[position].link != "" && sliderList[position].link != null) {
                    delegate.clickBanner(sliderList[position].link!!)
                }
            }
        }
    }

    class SliderViewHolder(itemView: View?) : SliderViewAdapter.ViewHolder(itemView) {
        var imageView: ImageView

        init {
            imageView = itemView!!.findViewById(R.id.imgBanner)
        }
    }

}
