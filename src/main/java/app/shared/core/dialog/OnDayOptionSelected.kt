package app.shared.core.dialog

import com.jalroLia.serveros.entity.SyncPermissionData

/** Told which history-sync day option the user picked in DayOptionDialog. */
interface OnDayOptionSelected {
    fun onSelected(option: SyncPermissionData.SyncDayOption?)
}
