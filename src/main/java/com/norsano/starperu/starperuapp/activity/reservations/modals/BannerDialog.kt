package com.norsano.starperu.starperuapp.activity.reservations.modals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.interfaces.MainActivityInterface
import com.norsano.starperu.starperuapp.activity.reservations.views.SliderCellAdapter
import com.norsano.starperu.starperuapp.models.promocode.DataBanner
import com.smarteist.autoimageslider.SliderView

/**
 * Shows the banners in an auto-cycling slider. transicion is passed to setScrollTimeInMillis, so
 * it is the time between slides in milliseconds. Both travel in the fragment's arguments, so the
 * fragment manager can make the dialog again through the no-argument constructor after a rotation
 * or a process restore.
 */
class BannerDialog() : DialogFragment(), MainActivityInterface {
    constructor(data: ArrayList<DataBanner>, transicion: Int, contexto: Context) : this() {
        arguments = Bundle().apply {
            putString("data", Gson().toJson(data))
            putInt("transicion", transicion)
        }
    }

    val data: ArrayList<DataBanner> by lazy {
        Gson().fromJson<ArrayList<DataBanner>>(requireArguments().getString("data"), object : TypeToken<ArrayList<DataBanner>>() {}.type)
    }
    val transicion: Int get() = requireArguments().getInt("transicion")
    lateinit var sliderView: SliderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.dialog_banner, container, false)
        // Only the layout's own background shows.
        this.dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        sliderView = view.findViewById(R.id.slider_banner)

        view.findViewById<ImageView>(R.id.img_cerrarDialog).setOnClickListener {
            this.dismiss()
        }

        iniciarSlider()
        return view
    }

    fun iniciarSlider(){
       // data is sorted in place by link, descending.
       if (data.size>1){
           data.sortByDescending{it.link}
       }

        val sliderAdapter = SliderCellAdapter(this.data,this)
        sliderView.setAutoCycleDirection(0)
        sliderView.setSliderAdapter(sliderAdapter)
        sliderView.setScrollTimeInMillis(transicion)
        sliderView.setAutoCycle(true)
        sliderView.startAutoCycle()
    }

    /**
     * Opens the banner link with whatever app handles ACTION_VIEW. The fragment's context must be
     * an Activity.
     */
    override fun clickBanner(url: String){
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        (this.getContext() as Activity).startActivity(intent)
    }


    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so it is sized here to wrap its content.
        this.dialog?.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Lets the back key cancel the dialog.
        this.dialog?.setCancelable(true)
    }
}
