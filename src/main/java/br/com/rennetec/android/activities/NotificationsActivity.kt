package br.com.rennetec.android.activities

// The user's notifications
class NotificationsActivity : BaseActivity()
