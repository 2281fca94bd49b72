/*
 * Shows the football settings screen, or the basketball one when the "type" extra is 1. initData
 * copies the in-memory values from the top-level getters in Score_extKt into the selected state of
 * each toggle view and into the language radio group. A toggle click only flips that view's
 * selected state, and the back button finishes without storing anything. onSaveClick writes each
 * value to PrefsUtil and to the matching in-memory setter, then returns RESULT_OK and finishes.
 */
package com.jalroLia.serveros.module.match

import android.view.View
import org.lorletix.cytrituu.R
import com.jalroLia.serveros.core.BaseAct
import kotlinx.android.synthetic.main.activity_ball_setting_layout.*

/**
 * 足球/篮球设置
 */
class BallSettingAct : BaseAct() {
    // Only 1 switches the layout to basketball mode; any other value keeps the football layout.
    var matchType = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_ball_setting_layout
    }

    override fun initData() {
        matchType = intent.getIntExtra("type", 0)
        corner_view.isSelected = isCornerEnabled()
        card_view.isSelected = isCardEnabled()
        rank_view.isSelected = isRankEnabled()
        alert_attention_view.isSelected = isAlertAttention()
        basket_view.isSelected = isBasketHomeAway()

        // Corner and card toggles are only hidden here, so onSaveClick still writes their
        // unchanged values.
        if (matchType == 1) {
            basket_view.visibility = View.VISIBLE
            corner_view.visibility = View.GONE
            card_view.visibility = View.GONE
            setting_title_tv.text = "篮球设置"
        }

        // Language 0 checks the China button and 1 the HK button; any other value falls through to
        // the English button.
        language_radio_group.check(
            when (getLanguage()) {
                0 -> R.id.language_china_radio_bt
                1 -> R.id.language_chinaHK_radio_bt
                else -> R.id.language_eng_radio_bt
            })
    }

    override fun initListeners() {
        back_view.setOnClickListener { onBackClick(it) }
        save_textView.setOnClickListener { onSaveClick(it) }
        card_view.setOnClickListener { toggleCardEnabled(it) }
        corner_view.setOnClickListener { toggleCornerEnabled(it) }
        rank_view.setOnClickListener { toggleRankEnabled(it) }
        alert_attention_view.setOnClickListener { toggleAlertAttention(it) }
        basket_view.setOnClickListener { toggleBasketHomeAway(it) }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun toggleCardEnabled(v: View) {
        // v is card_view itself because the listener is set on it, so this inverts the view's own
        // state.
        card_view.isSelected = !v.isSelected
    }

    private fun toggleCornerEnabled(v: View) {
        corner_view.isSelected = !v.isSelected
    }

    private fun toggleRankEnabled(v: View) {
        rank_view.isSelected = !v.isSelected
    }

    private fun toggleAlertAttention(v: View) {
        alert_attention_view.isSelected = !v.isSelected
    }

    private fun toggleBasketHomeAway(v: View) {
        basket_view.isSelected = !v.isSelected
    }

    private fun onSaveClick(v: View) {
        // Disabling the button keeps a repeat tap from running the save a second time before
        // finish takes effect.
        save_textView.isEnabled = false
        mineMultipleLayout.showProgress()

        // Reverse of the mapping in initData; for example, the HK button gives 1, and no checked
        // button (id -1) gives 2.
        val activeId = when (language_radio_group.checkedRadioButtonId) {
            R.id.language_china_radio_bt -> 0
            R.id.language_chinaHK_radio_bt -> 1
            else -> 2
        }

        app.util.PrefsUtil.putInt(this, "match_language", activeId)
        app.util.PrefsUtil.putBoolean(this, "match_rank_enable", rank_view.isSelected)
        app.util.PrefsUtil.putBoolean(this, "match_corner_enable", corner_view.isSelected)
        app.util.PrefsUtil.putBoolean(this, "match_card_enable", card_view.isSelected)
        app.util.PrefsUtil.putBoolean(this, "match_basket_home_away", basket_view.isSelected)

        // The language is read back from prefs with default 0, so the in-memory value equals what
        // was just stored.
        setLanguage(app.util.PrefsUtil.getInt(this, "match_language", 0))
        setCardEnabled(card_view.isSelected)
        setCornerEnabled(corner_view.isSelected)
        setRankEnabled(rank_view.isSelected)
        setBasketHomeAway(basket_view.isSelected)

        app.util.PrefsUtil.putBoolean(this, "match_alert_attention", alert_attention_view.isSelected)
        setAlertAttention(alert_attention_view.isSelected)

        // RESULT_OK tells the caller that the settings were saved.
        setResult(RESULT_OK)
        finish()
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }
}
