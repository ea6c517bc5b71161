/*
 * Shows the notifications stored in the local database, newest first, and syncs them with the
 * server. onCreate loads the local rows and clears the badge, then fetches the server list, saves
 * each entry locally and loads again. load() refills rows and the adapter together, so a list
 * position points to the same database row for both the tap action and deletion. A tap replays the
 * stored additional data through ActionReceiver.
 */
package br.com.rennetec.android.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView

import br.com.rennetec.android.R
import br.com.rennetec.android.adapters.NotificationsAdapter
import br.com.rennetec.android.dao.DaoMaster
import br.com.rennetec.android.dao.notifications
import br.com.rennetec.android.dao.notificationsDao
import br.com.rennetec.android.model.HttpBase
import br.com.rennetec.android.model.Notification
import br.com.rennetec.android.service.ActionReceiver
import br.com.rennetec.android.utils.BadgeUtil

import com.inaka.killertask.KillerTask

// The user's notifications: the local inbox brought up to date with the server; a tap does the notification's action,
// a long tap deletes it
class NotificationsActivity : BaseActivity() {
    lateinit var adapter: NotificationsAdapter
    lateinit var dao: notificationsDao
    var rows: List<notifications> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        findViewById<View>(R.id.notifications_back).setOnClickListener { onBackPressed() }
        // Opens the local database named inner-db through the generated DaoMaster; load and delete
        // use its notificationsDao.
        dao = DaoMaster(DaoMaster.DevOpenHelper(this, "inner-db", null).writableDatabase).newSession().notificationsDao
        adapter = NotificationsAdapter(this)
        val list = findViewById<ListView>(R.id.notifications_list)
        list.adapter = adapter
        list.emptyView = findViewById(R.id.notifications_empty)
        list.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(getString(R.string.action_notification))
            // additional_data is optional; without it the receiver gets only the action.
            rows[position].additional_data?.let { intent.putExtra("additionalData", it) }
            ActionReceiver().onReceive(this, intent)
        }
        list.setOnItemLongClickListener { _, _, position, _ ->
            delete(rows[position])
            true
        }
        load()
        BadgeUtil.clearBadges()
        // Each server entry is stored locally, then the list is rebuilt from the database rather
        // than from the result.
        KillerTask({ Notification.getNotifications(this) }, { result ->
            for (n in result) Notification.saveNotification(n!!.id, n.title, n.message, n.type,
                    getString(R.string.action_notification), n.additional_data, n.restaurant_id, false, n.created_at)
            load()
        }, { HttpBase.handleException(it, this) }).go()
    }

    fun load() {
        rows = dao.queryBuilder().orderDesc(notificationsDao.Properties.Created_at).list()
        adapter.clear()
        adapter.addAll(rows.map { Notification.fromDBNotification(it) })
    }

    fun delete(row: notifications) {
        // Rows without an origin_id skip the server call. Otherwise the server delete runs first,
        // and the local row is removed only if that call does not throw.
        KillerTask({ row.origin_id == null || Notification.deleteNotifications(this, arrayOf(row.origin_id)) }, {
            dao.delete(row)
            load()
        }, { HttpBase.handleException(it, this) }).go()
    }
}
