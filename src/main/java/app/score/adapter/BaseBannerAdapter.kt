/*
 * Supplies pages to the youth Banner library; every page holder is inflated from
 * LayoutIds.itemBanner, and subclasses implement the per-item binding.
 */
package app.score.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.base.LayoutIds
import com.youth.banner.adapter.BannerAdapter

abstract class BaseBannerAdapter<T>(list: List<T>):BannerAdapter<T,BaseViewHolder>(list){

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(parent!!.context).inflate(LayoutIds.itemBanner, parent, false))
    }

}
