package br.com.rennetec.android.activities

// Adds a credit card to start the trial (extra "keepActivity")
class AddCreditCardTrialActivity : BaseActivity()
