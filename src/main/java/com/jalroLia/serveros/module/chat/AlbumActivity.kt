/*
 * Shows the device's images and videos in a grid for multi-selection, then compresses the chosen
 * items and returns them to the caller. initListeners reads the launch extras and fills mData from
 * MediaCache so the grid appears at once. After storage permission is granted, it starts
 * getLocalMedia, which rescans MediaStore off the main thread, saves the result to the cache and
 * replaces mData. Selection is kept as paths in tap order in selectedList and is shared with
 * AlbumPreActivity through request code 0. Once compression starts, the processing flag blocks
 * back navigation and stops later rescans from swapping the list.
 */
package com.jalroLia.serveros.module.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.PhotoData
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.StatusTextView
import org.lorletix.cytrituu.R
import app.base.frag.AppConfig
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.media.MediaScanner
import app.base.picker.CompressListener
import app.base.picker.ImageCompressor
import app.util.MediaCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivityForResult

class AlbumActivity : BaseAct() {
    /**
     * initEvent and getLocalMedia both use this field, so they must run only after initListeners
     * assigns it.
     */
    private lateinit var adapter : BaseItemAdapter<PhotoData>
    /**
     * Backing list handed to the adapter; it is refilled in place with clear/addAll, so the
     * adapter keeps the same reference.
     */
    private val mData : ArrayList<PhotoData> by lazy { arrayListOf() }
    /**
     * Holds paths in the order they were tapped; the Next handler uses this order to sort the
     * result.
     */
    private val selectedList : ArrayList<String> by lazy { arrayListOf() }
    /**
     * Set to true when compression starts; it blocks back navigation and stops getLocalMedia from
     * replacing mData.
     */
    private var processing = false
    /**
     * When true, items whose type contains "video" are dropped, and taps on files over 5 MB are
     * refused.
     */
    private var filterVideo = false
    /**
     * The default of 9 applies only when the caller passes no "selectCount" extra.
     */
    private var selectCount = 9

    override fun getLayoutId(): Int {
        return R.layout.aps_layout_activity_album
    }

    override fun initListeners() {
        filterVideo = intent.getBooleanExtra("isFilterVideo", false)
        if (filterVideo) {
            findViewById<StatusTextView>(R.id.btnNext).text = getString(R.string.chat_db_1)
        }
        selectCount = intent.getIntExtra("selectCount", 9)
        try {
            // The cached list fills the grid before the rescan finishes; any load failure is
            // ignored, leaving the grid empty until the scan ends.
            val d = MediaCache.get().load()
            mData.addAll(if (!filterVideo) d ?: arrayListOf() else d?.filter { it.type.contains("video",true) == false } ?: arrayListOf())
        } catch (ignore: Exception) { }

        adapter = object : BaseItemAdapter<PhotoData>(
            this@AlbumActivity,
            R.layout.aps_layout_item_album,
            mData
        ){
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder, data: PhotoData) {
                Glide.with(this@AlbumActivity)
                    .applyDefaultRequestOptions(RequestOptions().override(120))
                    .asBitmap()
                    .load(data.uri)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(holder.itemView.findViewById<ImageView>(R.id.image))
                // Not pickable: file too large, or selection is full and this item is not in it
                val asp = data.size > AppConfig.maxFileSize || (!selectedList.contains(data.path) && selectedList.size >= selectCount)
                // The mask and the check button are mutually exclusive, so blocked items cannot be
                // tapped.
                holder.itemView.findViewById<View>(R.id.mask_nopass).visibility = if (asp) View.VISIBLE else View.GONE
                holder.itemView.findViewById<View>(R.id.btnCheck).visibility = if (asp) View.GONE else View.VISIBLE
                if (asp) {
                    // Only oversized files get a message; items masked because the selection is
                    // full get empty text.
                    holder.itemView.findViewById<TextView>(R.id.mask_nopass).text = if (data.size > AppConfig.maxFileSize) getString(R.string.chat_db_9) else ""
                }
                holder.itemView.findViewById<View>(R.id.tvGif).visibility = if (data.type.contains("gif", true)) View.VISIBLE else View.GONE

                val tvDuration: TextView = holder.itemView.findViewById(R.id.tvDuration)
                tvDuration.visibility = if (data.type.contains("video", true)) View.VISIBLE else View.GONE
                // Duration is in milliseconds, so 75000 becomes 75 seconds and shows as "01:15";
                // the text is set for images too but stays hidden.
                tvDuration.text = DateUtils.formatElapsedTime(data.duration / 1000)

                val btnCheck: View = holder.itemView.findViewById(R.id.btnCheck)
                // Recycled views take their check state from selectedList and not from earlier
                // rows.
                btnCheck.isSelected = selectedList.contains(data.path)
                btnCheck.setOnClickListener {
                    // The limit is 1024 * 1024 * 5 = 5242880 bytes, and it is checked only in
                    // video-filtering mode.
                    if (!filterVideo || data.size <= 1024 * 1024 * 5) {
                        if (selectedList.contains(data.path)) {
                            selectedList.remove(data.path)
                            // Leaving a full selection (for example 9 down to 8 with selectCount
                            // 9) rebinds every row so the "full" masks disappear.
                            if (selectedList.size == selectCount - 1) {
                                adapter.notifyItemRangeChanged(0, mData.size)
                            }

                        } else if (selectedList.size < selectCount) {
                            selectedList.add(data.path)
                            // The rotation is stored on the item so it goes with it into the
                            // compressed result.
                            data.orientation = data.path.getImageRotation()
                            // Reaching the limit rebinds every row so each unselected item gets
                            // the mask.
                            if (selectedList.size == selectCount) {
                                adapter.notifyItemRangeChanged(0, mData.size)
                            }

                        } else {
                            showToast("最多可选" + selectCount + "张图片")
                            return@setOnClickListener
                        }
                        // Flips this view directly instead of rebinding it; after a full rebind
                        // the state again comes from selectedList.
                        holder.itemView.findViewById<View>(R.id.btnCheck).isSelected = !holder.itemView.findViewById<View>(R.id.btnCheck).isSelected
                        findViewById<StatusTextView>(R.id.btnNext).isSelected = selectedList.isNotEmpty()
                        // With three items selected, the label reads the base string followed by
                        // "(3)".
                        findViewById<StatusTextView>(R.id.btnNext).text = getString(if (filterVideo) R.string.chat_db_1 else R.string.chat_db_0) + if(selectedList.isNotEmpty()) {
                            "(${selectedList.size})"

                        } else ""
                    } else showToast("图片大小超过5M")
                }
            }
        }

        findViewById<RecyclerView>(R.id.rvItems).run {
            // Four columns per row.
            this.layoutManager = GridLayoutManager(this@AlbumActivity, 4)
            this.adapter = this@AlbumActivity.adapter
        }

        if (isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 153 is matched in onRequestPermissionsResult; if permission is denied, no scan
                // runs and only cached items show.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    153
                )

            } else getLocalMedia()

        } else getLocalMedia()
    }

    @SuppressLint("StaticFieldLeak", "NotifyDataSetChanged")
    private fun getLocalMedia() {
        lifecycleScope.launch(Dispatchers.IO) {
            val dataList = arrayListOf<PhotoData>()
            // Images and videos are appended to the same list, and each query is ordered by
            // date_modified on its own.
            MediaScanner.queryMedia(
                contentResolver, MediaScanner.getImageContentUri(),
                arrayOf("_id", "_data", "_display_name", "date_modified", "_size", "width", "height", "mime_type"),
                "date_modified DESC",
                mediaType = "image",
                mediaList = dataList
            )
            MediaScanner.queryMedia(
                contentResolver,
                MediaScanner.getVideoContentUri(),
                arrayOf("_id", "_data", "_display_name", "date_modified", "_size", "duration", "width", "height", "mime_type"),
                "date_modified DESC",
                mediaType = "video",
                mediaList = dataList
            )
            // Re-sorts the merged list by time so images and videos interleave newest first; lists
            // of zero or one item are skipped.
            if (dataList.size > 1) {
                dataList.sortByDescending { it.time }
            }
            // The cache stores the unfiltered list; the video filter is applied each time it is
            // read.
            MediaCache.get().save(dataList)
            // Switches to the main thread because mData and the adapter are touched here.
            launch(Dispatchers.Main) {

                // While compression is running, the list is left alone so the items being sent are
                // not replaced.
                if (!processing) {
                    mData.apply {

                        clear()

                        addAll(dataList.filter {
                            (!filterVideo) || (filterVideo && !it.type.contains("video", ignoreCase = true))
                        })
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }

    private fun compressImages(listPath: ArrayList<PhotoData>) {
        findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
        // Quality 100 keeps full quality; output goes to the external cache dir, which may be
        // null.
        ImageCompressor.with(this@AlbumActivity).load(listPath).setQuality(100)
            .setTargetDir(
                externalCacheDir?.absolutePath
            ).setListener(object : CompressListener {
                override fun onError(e: Throwable?) {

                    // On failure the original, uncompressed items are returned, still with
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK, Intent().putExtra("data", listPath))
                    finish()
                }

                override fun onStart() {

                }

                override fun onSuccess(fileList: List<PhotoData>?) {
                    // The compressed list is cast to ArrayList so it can be put into the Intent as
                    // a Serializable extra.
                    setResult(Activity.RESULT_OK, Intent().putExtra("data", fileList!! as ArrayList<PhotoData>))
                    finish()
                }

            }).launch()
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {

            // Back is ignored while compression is running.
            if (!processing) finish()
        }
        // Opens the preview at the tapped index with the current selection; its result comes back
        // with request code 0.
        adapter.setOnItemClickListener { view, position ->
            startActivityForResult<AlbumPreActivity>(
                0,
                "isFilterVideo" to filterVideo,
                "selectCount" to selectCount,
                "index" to position,
                "selected" to selectedList
            )
        }
        findViewById<StatusTextView>(R.id.btnNext).setOnClickListener {
            try {
                // btnNext is selected only when selectedList is non-empty, so this acts as the
                // enabled check.
                if (findViewById<StatusTextView>(R.id.btnNext).isSelected) {
                    processing = true
                    findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
                    val selectPhoto = mutableListOf<PhotoData>()
                    // Items are taken from mData, so a selected path that is no longer in mData is
                    // dropped.
                    mData.forEach { if (selectedList.contains(it.path)) selectPhoto.add(it) }
                    if (selectPhoto.size > 1) {
                        // Restores tap order: if b was tapped before a, the grid order a, b
                        // becomes b, a.
                        selectPhoto.sortBy { selectedList.indexOf(it.path) }
                    }
                    compressImages(selectPhoto as ArrayList<PhotoData>)
                }
            } catch (ignore: Exception) {
                // If building the list fails, the progress view is replaced with the content
                // again.
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
            }
        }
         findViewById<LinearLayoutCompat>(R.id.lazySendContainer).setOnClickListener {
             // Only toggles the container's own selected state; nothing in this class reads it.
             it.isSelected = !it.isSelected
         }
    }

    override fun onBackPressed() {
        if (!processing) {

            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, because a single permission was requested.
        if (requestCode == 153 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocalMedia()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK->{
                when (requestCode) {
                    0 -> {
                        if (data != null) {
                            processing = true
                            // The preview returns its own item list under "data", which is
                            // compressed as is without consulting selectedList.
                            compressImages(data.getSerializableExtra("data") as ArrayList<PhotoData>)
                        }
                    }
                }
            }

            Activity.RESULT_CANCELED->{
                try{
                    // Progress is shown while the selection syncs, and showContent below runs even
                    // if an exception was swallowed.
                    findViewById<MultipleLayout>(R.id.multipleLayout).showProgress()
                    if (data != null) {
                        // A cancelled preview that carries "selected" replaces the local
                        // selection, and the full rebind refreshes masks and checks.
                        data.getSerializableExtra("selected")?.let { selected ->
                            selectedList.apply {
                                clear()
                                addAll(selected as ArrayList<String>)
                            }
                            adapter.notifyDataSetChanged()
                        }
                        findViewById<StatusTextView>(R.id.btnNext).text = getString(if (filterVideo) R.string.chat_db_1 else R.string.chat_db_0) + if(selectedList.isNotEmpty()) {
                            "(${selectedList.size})"

                        } else ""
                        // Keeps the enabled state in step with the synced selection.
                        findViewById<StatusTextView>(R.id.btnNext).isSelected = selectedList.isNotEmpty()
                    }
                }catch (ignore : Exception){

                }
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
            }
        }
    }

    override fun initViews() {
        // Dark status bar mode for this screen.
        setStatusBarDarkMode(true)
    }
}
