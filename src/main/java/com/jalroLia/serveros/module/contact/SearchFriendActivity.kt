package com.jalroLia.serveros.module.contact

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.lorletix.cytrituu.R
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.chat.util.ChatMsgUtils
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.TimeFormatUtils

import com.bumptech.glide.Glide
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.user.BaseUserBean
import com.jalroLia.serveros.entity.user.FriendsRequestData
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.TransLayout

import okhttp3.FormBody

import org.jetbrains.anko.startActivity

/**
 * Activity responsible for searching friends through a keyword input.
 *
 * This Activity provides an input field where the user can search for other users by
 * providing a keyword. The search result is displayed in a RecyclerView, and the user
 * can click to view detailed information about the selected friend.
 */
class SearchFriendActivity : BaseAct() {

    // A list to store search results
    private val data by lazy { ArrayList<BaseUserBean>() }

    // RecyclerView adapter for displaying search results
    private lateinit var adapter: BaseItemAdapter<BaseUserBean>

    /**
     * Sets the layout resource for the activity.
     * @return The layout resource ID for the activity.
     */
    override fun getLayoutId(): Int = R.layout.act_search_friend

    /**
     * Initializes the views for the activity.
     * Sets the status bar color to dark mode.
     */
    override fun initViews() {
        setStatusBarDarkMode(true) // Set status bar to dark mode
    }

    /**
     * Closes the current activity and returns the user to the previous screen.
     * @param view The view clicked by the user.
     */
    private fun closeActivity(view: View) {
        finish() // Finish the activity and go back to the previous screen
    }

    /**
     * Sets up the listeners for UI interactions.
     * Configures actions like editor action handling and tracks user input.
     */
    override fun initListeners() {
        // The adapter is used further down, so initListeners must have assigned it before this
        // runs; otherwise the lateinit access throws.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { closeActivity(it) }

        // Handle action when the user presses the search button
        findViewById<EditText>(R.id.etContent).setOnEditorActionListener { view, actionId, _ ->
            handleEditorAction(view, actionId)
        }

        // Listen for text changes in the search input field to toggle the clear button visibility
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                try {
                    // Show or hide the clear button based on the input text
                    findViewById<TextView>(R.id.tvClear).visibility =
                        if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
                } catch (_: Exception) {
                }
            }

        })

        // Set an item click listener for the RecyclerView to view user details
        adapter.setOnItemClickListener { view, index -> openUserDetails(view, index) }

        // Detect when the user touches the RecyclerView to hide the keyboard
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // This only reacts to the first touch of a gesture, so the keyboard is hidden once
                // per gesture, not on every move event.
                if (e.action == MotionEvent.ACTION_DOWN) {
                    hideKeyboard() // Hide keyboard when interacting with RecyclerView
                }
                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work after the keyboard is hidden.
                return false
            }
        })

        // Set the click listener for the clear button to clear the search input and results
        findViewById<TextView>(R.id.tvClear).setOnClickListener { clearSearch(it) }
    }

    /**
     * Initializes the RecyclerView and its adapter.
     * Sets up the layout manager and the adapter for displaying search results.
     */
    override fun initData() {
        // Set up RecyclerView with a vertical linear layout
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        // Set up the adapter for the search results
        adapter = object : BaseItemAdapter<BaseUserBean>(this@SearchFriendActivity, R.layout.item_search_friend, data) {
            override fun convert(holder: BaseViewHolder?, bean: BaseUserBean?) {
                // Load the avatar image using Glide
                val imageLoader = Glide.with(this@SearchFriendActivity).asBitmap().load(ChatMsgUtils.rewriteCdnUrl(bean!!.avatar))
                imageLoader.into(holder!!.getImageView(R.id.ivAvatar))

                // Set the user's name (remark or nickname)
                holder.getTextView(R.id.tvName).text = if (bean.remark.isNullOrEmpty()) {
                    bean.nickname
                } else {
                    bean.remark
                }

                // Display source channel if available
                val channelLabel = holder.getTextView(R.id.tvChannel)
                // The channel label is hidden for a null or empty channel. For null, uppercase()
                // is skipped and the text becomes null.
                channelLabel.visibility = if (bean.from_channel.isNullOrEmpty()) View.GONE else View.VISIBLE
                channelLabel.text = bean.from_channel?.uppercase()

                // Set the online status or offline time
                holder.getView(R.id.viewState).isSelected = bean.state != "online"
                // Visibility is set on every bind, so a recycled row never keeps a hidden state.
                holder.getView(R.id.viewState).visibility = View.VISIBLE
                holder.getTextView(R.id.tvState).visibility = View.VISIBLE
                holder.getTextView(R.id.tvState).text = if (bean.state == "online") {
                    "在线"
                } else {
                    // Both values are in seconds, so the current millisecond time is divided by
                    // 1000 first. For example, now 1000 and logout 400 gives 600 seconds offline.
                    TimeFormatUtils.formatOnlineStatus((System.currentTimeMillis() / 1000) - bean.logout_timestamp)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Handles the search button press.
     */
    private fun handleEditorAction(view: TextView, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!CommonUtils.isInputInvalid(findViewById<EditText>(R.id.etContent), 0)) {
                searchUsers(0)
                hideKeyboard()
            }
            // The search action is consumed even when the input fails the check, so the keyboard
            // stays up and nothing else handles the action.
            return true
        }
        // Other editor actions are left to the default handling.
        return false
    }

    /**
     * Opens the user details activity when a user is selected.
     */
    private fun openUserDetails(view: View, index: Int) {
        // The index comes from the adapter, which is backed by this same list, so it points at the
        // bean that was shown.
        startActivity<UserDetailsActivity>("uid" to data[index].uid)
    }

    /**
     * Clears the search input field and results.
     */
    private fun clearSearch(view: View) {
        // Setting empty text fires afterTextChanged, which hides the clear button again.
        findViewById<EditText>(R.id.etContent).setText("")
        data.clear()
        // The list is emptied in place because the adapter holds this same list. Notifying is
        // needed for the rows to disappear.
        adapter.notifyDataSetChanged()
    }

    /**
     * Hides the soft keyboard.
     */
    private fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token of the search field's window is used, so the keyboard opened for that field is
        // the one dismissed.
        manager.hideSoftInputFromWindow(findViewById<EditText>(R.id.etContent).windowToken, 0)
    }

    /**
     * Performs the search operation for users based on the provided keyword.
     *
     * The search is initiated asynchronously, and the results are either displayed in a RecyclerView
     * or show a message indicating no results were found.
     *
     * Tasks:
     * - Displays a loading state on the TransLayout.
     * - Sends the trimmed keyword to the server via OkClientHelper.
     * - Handles the response by checking if the search was successful or if no results were found.
     */
    fun searchUsers(v: Int) {
        // Show a loading indicator and perform the request
        findViewById<TransLayout>(R.id.transLayout).showLoading()

        // Perform the search request to the server
        OkClientHelper.post(
            this,
            "search_friend",
            FormBody.Builder()
                .add("keyword", findViewById<EditText>(R.id.etContent).text.toString().trim())
                .build(),
            FriendsRequestData::class.java,
            object : ObjectCallback {

                /**
                 * Hides the loading indicator and shows the message taken from the response.
                 *
                 * @param response The server response.
                 */
                override fun onError(response: Any?) {
                    findViewById<TransLayout>(R.id.transLayout).showContent() // Hide the loading indicator
                    showToast(ResponseMessages.messageOf(response))
                }

                /**
                 * Shows the search results, or a "no results" message if there are none.
                 *
                 * @param response The server response containing the search results.
                 */
                override fun onSuccess(response: Any?) {
                    findViewById<TransLayout>(R.id.transLayout).showContent() // Hide the loading indicator
                    val p = response as FriendsRequestData // Cast to FriendsRequestData

                    // Handle successful response and populate RecyclerView if data is found
                    if (p.code == 200) {
                        // Clearing before adding means new results replace old ones rather than
                        // append. A null list leaves the results empty, which shows the empty view
                        // below. When code isn't 200, the previous results stay, and the empty
                        // view appears only if they were already empty.
                        data.clear()
                        val list = p.data
                        if (list != null) {
                            findViewById<TransLayout>(R.id.transLayout).showContent() // Hide loading if data is found
                            data.addAll(list) // Add the results to the list
                        }
                        adapter.notifyDataSetChanged() // Notify the adapter of the changes
                    }

                    // Show a "No results" message if no data is found
                    if (data.isEmpty()) {
                        findViewById<TransLayout>(R.id.transLayout).showEmpty()
                        val emptyResultText =
                            findViewById<TransLayout>(R.id.transLayout).findViewById<TextView>(R.id.tvEmpty)
                        // Use fromHtml for proper Android version handling
                        val message = if (isNougatOrLater()) {
                            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only
                            // from Android 7.0 (API 24). Older versions fall back to the
                            // single-argument form.
                            Html.fromHtml(
                                String.format(
                                    resources.getString(R.string.string_search_empty_user),
                                    findViewById<EditText>(R.id.etContent).text.toString().trim()
                                ), Html.FROM_HTML_MODE_LEGACY
                            )
                        } else {
                            Html.fromHtml(
                                String.format(
                                    resources.getString(R.string.string_search_empty_user),
                                    findViewById<EditText>(R.id.etContent).text.toString().trim()
                                )
                            )
                        }
                        // The keyword is trimmed the same way as the one sent in the request, so
                        // the message shows what was actually searched.
                        emptyResultText.text = message
                    }
                }

            })
    }
}
