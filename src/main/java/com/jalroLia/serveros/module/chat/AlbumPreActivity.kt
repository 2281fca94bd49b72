/*
 * Shows album photos and videos full-screen in a swipeable pager, lets the user tick items up to a
 * limit, and returns the choice to the caller. initListeners reads the intent extras and the
 * shared media list and installs the adapter; initData wires the confirm, tick, back and
 * swipe-back handlers. The ordered path list `selected` is the shared state: ticking edits it,
 * page changes read it, and confirm turns it into PhotoData in pick order with RESULT_OK. Back and
 * swipe-dismiss return the raw path list with RESULT_CANCELED instead. The adapter reuses four
 * inflated page views and picks a zoomable or tiled viewer by image size.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.frag.AppConfig
import app.util.CommonUtils
import app.util.MediaCache as PhotoLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.gw.swipeback.SwipeBackLayout
import org.jetbrains.anko.toast
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.ObjectAnimator
import com.jalroLia.serveros.core.BaseEmptyActivity
import com.jalroLia.serveros.entity.PhotoData
import com.jalroLia.serveros.widget.CustomCheckImageView
import com.jalroLia.serveros.widget.TransLayout

class AlbumPreActivity : BaseEmptyActivity() {
    /**
     * Default limit, replaced by the "selectCount" extra in initListeners.
     */
    private var maxSelect = 9

    /**
     * Stays null if loading throws; getCount then reports 0 pages.
     */
    private var photos: ArrayList<PhotoData>? = null
    private var filterVideo = false
    /**
     * Set while the right bar animates, so repeated taps during the 220 ms run are ignored.
     */
    private var animating = false

    /**
     * Pool of four page views shared by all pager positions; see instantiateItem.
     */
    private val imageViews: Array<View> by lazy {
        createImageViews()
    }

    /**
     * Insertion order is pick order, which confirm uses for sorting; ticking checks contains
     * first, so a path is never added twice.
     */
    private val selected: ArrayList<String> by lazy {
        ArrayList<String>()
    }

    /**
     * Direction comes from the right bar's x: when x is exactly 0 it slides by its width plus 10
     * dp, otherwise it returns to translation 0.
     */
    private fun animateBars() {
        if (animating) return
        val toTop = if (findCachedView(ViewIds.rightBar)!!.x == 0F) 1 else 0
        val animator = ObjectAnimator.ofFloat(
            findCachedView(ViewIds.rightBar), "translationX", if (toTop == 0
            ) 0F else (findCachedView(ViewIds.rightBar)!!.width
                    + CommonUtils.helper.dpToPx(this, 10f)).toFloat()
        ).setDuration(220L)
        // Only the right bar's animation drives the animating flag; the left bar's animation is
        // not tracked.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                animating = false
            }
        })
        animator.start()
        // The left bar uses the same rightBar.x == 0 test, sliding left by its own width in that
        // case and back to 0 otherwise.
        val localTransYAxis = if (findCachedView(ViewIds.rightBar)!!.x != 0F) 0 else 1
        ObjectAnimator.ofFloat(
            findCachedView(ViewIds.leftBar), "translationX", if (localTransYAxis == 0
            ) 0F else (-findCachedView(ViewIds.leftBar)!!.width).toFloat()
        ).setDuration(220L).start()
    }

    /**
     * A cancel still carries the current path list under "selected", so the caller can keep ticks
     * made here.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED, Intent().putExtra("selected", selected))
        super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return LayoutIds.activityAlbumPre
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        // Extras: "isFilterVideo", "selectCount", "selected" (paths) and "index" (start page).
        intent.let { intent ->
            filterVideo = intent.getBooleanExtra("isFilterVideo", false)
            maxSelect = intent.getIntExtra("selectCount", 9)


            try {
                // In filter mode any item whose type contains "video", ignoring case, is dropped
                // into a new list; otherwise the cached list itself is used. The PhotoData objects
                // are shared with the cache either way.
                photos = PhotoLoader.getInstance().allPhotos.let {
                    if (filterVideo) it.filterNot { bean -> bean.type.contains("video", true) }
                        .toCollection(ArrayList()) else it
                }

                // Unchecked cast; any failure here is swallowed, so photos or the earlier
                // selection may stay unset.
                intent.getSerializableExtra("selected")?.let {
                    selected.addAll(it as ArrayList<String>)
                }
            } catch (ignore: Exception) {

            }

            (findCachedView(ViewIds.viewPager) as ViewPager).adapter = PhotoPagerAdapter()
            // The photos[index] lookups below sit in try blocks, so a bad index or a null list
            // only leaves the tick and hint in their layout state.
            val index = intent.getIntExtra("index", 0)
            (findCachedView(ViewIds.viewPager) as ViewPager).setCurrentItem(index, false)

            try {
                if (selected.contains(photos!![index].path)) {
                    (findCachedView(ViewIds.checkView) as CustomCheckImageView).isSelected = true
                }
            } catch (e: Exception) {
            }

            // Files larger than AppConfig.maxFileSize cannot be ticked; the tick and the size hint
            // are shown one at a time.
            try {
                (findCachedView(ViewIds.checkView) as CustomCheckImageView).visibility =
                    if (photos!![index].size > AppConfig.maxFileSize) View.GONE else View.VISIBLE
                (findCachedView(ViewIds.sizeHint) as TextView).visibility =
                    if ((findCachedView(ViewIds.checkView) as CustomCheckImageView).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            } catch (ignore: Exception) {

            }
            (findCachedView(ViewIds.confirmText) as TextView).text =
                getString(if (filterVideo) StringIds.confirmFiltered else StringIds.confirmDefault) +
                        if (selected.isNotEmpty()) "(${selected.size})" else ""
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {

        (findCachedView(ViewIds.confirmText) as TextView).setOnClickListener {
            // Collects the ticked items in album order; they are reordered below.
            photos!!.mapNotNull {
                if (selected.contains(it.path)) it else null
            }.toCollection(ArrayList()).let {
                // With nothing ticked, confirm sends the current page alone if it is within
                // maxFileSize; otherwise the tap does nothing.
                if (it.isEmpty()) {
                    if (photos!![(findCachedView(ViewIds.viewPager) as ViewPager).currentItem].size <= AppConfig.maxFileSize) {
                        it.add(photos!![(findCachedView(ViewIds.viewPager) as ViewPager).currentItem])
                    } else return@setOnClickListener
                }
                // Restores pick order: with selected = [b, a] and album order [a, b], indices 1
                // and 0 sort the result to [b, a].
                if (it.size > 1) it.sortWith { a, b ->
                    val ai = selected.indexOf(a.path)
                    val bi = selected.indexOf(b.path)
                    ai.compareTo(bi)
                }
                // Sent under "data", unlike the path list "selected" used on cancel.
                setResult(RESULT_OK, Intent().putExtra("data", it))
                finish()
            }
        }

        (findCachedView(ViewIds.viewPager) as ViewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Keeps the tick and size hint in step with the newly shown page.
            override fun onPageSelected(position: Int) {
                try {
                    (findCachedView(ViewIds.checkView) as CustomCheckImageView).isSelected =
                        selected.contains(photos!![position].path)
                    (findCachedView(ViewIds.checkView) as CustomCheckImageView).visibility =
                        if (photos!![position].size > AppConfig.maxFileSize) View.GONE else View.VISIBLE
                    (findCachedView(ViewIds.sizeHint) as TextView).visibility =
                        if ((findCachedView(ViewIds.checkView) as CustomCheckImageView).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                } catch (e: Exception) {
                }
            }
        })

        (findCachedView(ViewIds.checkView) as CustomCheckImageView).setOnClickListener {
            // In filter mode a separate 5 * 1024 * 1024 = 5,242,880-byte cap applies; the test
            // runs before the contains check, so it also blocks unticking such an item.
            if (filterVideo && photos!![(findCachedView(ViewIds.viewPager) as ViewPager).currentItem].size > 5 * 1024 * 1024) {
                toast("图片大小超过5M")
                (findCachedView(ViewIds.checkView) as CustomCheckImageView).isSelected = false
                return@setOnClickListener
            }
            try {
                // Toggle: remove the path if present, otherwise add it while under maxSelect.
                if (selected.contains(photos!![(findCachedView(ViewIds.viewPager) as ViewPager).currentItem].path)) {
                    selected.remove(photos!![(findCachedView(ViewIds.viewPager) as ViewPager).currentItem].path)
                } else {
                    // With maxSelect 9 and nine paths already held, the tenth is refused with a
                    // toast and nothing changes.
                    if (selected.size < maxSelect) {
                        try {
                            // Orientation is written onto the shared PhotoData before its path is
                            // added; a failure is ignored and the selection still goes through.
                            photos!![(findCachedView(ViewIds.viewPager) as ViewPager).currentItem].apply {
                                orientation = photos!![(findCachedView(ViewIds.viewPager) as ViewPager).currentItem].path.getImageRotation()
                            }
                        } catch (e1: Exception) {
                        }
                        // The tick view below is inverted, not recomputed from selected, so it
                        // relies on isSelected already matching the list for this page.
                        selected.add(photos!![(findCachedView(ViewIds.viewPager) as ViewPager).currentItem].path)
                    } else {
                        toast("最多可选$maxSelect" + "张照片")
                        return@setOnClickListener
                    }
                }
                (findCachedView(ViewIds.checkView) as CustomCheckImageView).isSelected =
                    !(findCachedView(ViewIds.checkView) as CustomCheckImageView).isSelected
                (findCachedView(ViewIds.confirmText) as TextView).text =
                    getString(if (filterVideo) StringIds.confirmFiltered else StringIds.confirmDefault) +
                            if (selected.isNotEmpty()) "(${selected.size})" else ""
            } catch (e: Exception) {
            }
        }

        (findCachedView(ViewIds.backButton) as ImageView).setOnClickListener {
            // Same cancel result as onBackPressed.
            setResult(RESULT_CANCELED, Intent().putExtra("selected", selected))
            finish()
        }

        (findCachedView(ViewIds.swipeBackLayout) as SwipeBackLayout).setSwipeBackListener(object : SwipeBackLayout.OnSwipeBackListener {
            // percent 0.5 gives scale 0.5 and background alpha 127; percent 0.8 gives alpha 0.2,
            // so scale stops at its 0.3 floor and alpha is 51.
            override fun onViewPositionChanged(view: View?, percent: Float, offset: Float) {
                val alphaValue = 1 - percent
                val scale = if (alphaValue < 0.3F) 0.3F else alphaValue

                try {
                    (findCachedView(ViewIds.transLayout)!! as TransLayout).scaleX = scale
                    (findCachedView(ViewIds.transLayout)!! as TransLayout).scaleY = scale
                } catch (e: Exception) {
                }

                val level = (255 * alphaValue).toInt()
                (findCachedView(ViewIds.swipeBackLayout) as SwipeBackLayout).setBackgroundColor(
                    Color.argb(level, 0, 0, 0)
                )

            }

            // An aborted swipe (isDone false) leaves the screen open.
            override fun onViewSwipeFinished(view: View?, isDone: Boolean) {
                if (isDone) {
                    setResult(RESULT_CANCELED, Intent().putExtra("selected", selected))
                    finish()
                }
            }
        })
    }

    /**
     * Pages are views from the shared pool, each returned as its own key object.
     */
    inner class PhotoPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Positions differ by four share one view, e.g. 1 and 5, so this relies on no more
            // than four pages being attached at once.
            val bean = imageViews[position % imageViews.size]
            container.removeView(bean)
        }

        override fun getCount(): Int {
            // Empty when photos is null, so no page is ever built then.
            return photos?.size ?: 0
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = imageViews[position % imageViews.size]
            val photoView = imageView.findViewById<PhotoView>(ViewIds.photoView)
            val longImg = imageView.findViewById<SubsamplingScaleImageView>(ViewIds.longImage)
            val video = imageView.findViewById<View>(ViewIds.videoIcon)

            // Here the "video" match is case-sensitive, unlike the case-insensitive filter in
            // initListeners.
            if (photos?.get(position)?.type?.contains("video")!!) {
                video.visibility = View.VISIBLE
            } else {
                video.visibility = View.GONE
            }
            // Bounds-only decode reads the size without loading pixels; if decoding fails, width
            // and height are -1 and the image falls into the Glide branch.
            val o = BitmapFactory.Options()
            o.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photos?.get(position)?.path, o)
            // Glide handles images narrower than screen width × density and shorter than twice the
            // screen height, e.g. under 3240 px and 4800 px for a 1080 × 2400 screen at density 3;
            // videos always go here.
            if ((o.outWidth < CommonUtils.helper.getScreenWidth(this@AlbumPreActivity) * CommonUtils.helper.getScreenDensity(this@AlbumPreActivity)
                        && o.outHeight < CommonUtils.helper.getScreenHeight(this@AlbumPreActivity) * 2)
                || photos!![position].type.contains("video")
            ) {
                photoView.visibility = View.VISIBLE
                longImg.visibility = View.GONE
                val bean = Glide.with(this@AlbumPreActivity)
                    .applyDefaultRequestOptions(RequestOptions().placeholder(DrawableRes.placeholder))
                    .load(photos?.get(position)?.uri).transition(DrawableTransitionOptions.withCrossFade())
                bean.into(photoView)
            } else {
                longImg.visibility = View.VISIBLE
                photoView.visibility = View.GONE
                // Large images are tiled with scale 0, a default center point and the rotation
                // from the path.
                longImg.setImage(
                    ImageSource.uri(photos!![position].uri!!).tiling(true),
                    ImageViewState(0F, PointF(), photos!![position].path.getImageRotation())
                )
            }
            container.addView(imageView)

            // Any tap on the page, image or tiled view toggles the bars.
            imageView.setOnClickListener {
                animateBars()
            }
            photoView.setOnClickListener {
                animateBars()
            }
            longImg.setOnClickListener {
                animateBars()
            }
            // Opens the item in an external app through ACTION_VIEW with a video MIME type.
            video.setOnClickListener {
                startActivity(
                    Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setDataAndType(photos!![position].uri, "video/*")
                )
            }
            // Returned as the key that isViewFromObject compares by equality.
            return imageView
        }
    }

    override fun initViews() {
        (findCachedView(ViewIds.swipeBackLayout) as SwipeBackLayout).setDirectionMode(4)
    }

    /**
     * Four views form the pool that instantiateItem indexes with position % 4.
     */
    private fun createImageViews(): Array<View> {
        return Array(4) {
            View.inflate(this, LayoutIds.layoutPreImg, null)
        }
    }

    /**
     * Memoises findViewById per id; misses are not stored, so a null lookup is retried on the next
     * call.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    fun findCachedView(resId: Int): View? {
        return viewCache.let {
            it[resId] ?: findViewById<View?>(resId)?.also { v -> it[resId] = v }
        }
    }
}
