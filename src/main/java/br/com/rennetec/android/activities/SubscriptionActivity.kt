package br.com.rennetec.android.activities

// The user's plan
class SubscriptionActivity : BaseActivity()
