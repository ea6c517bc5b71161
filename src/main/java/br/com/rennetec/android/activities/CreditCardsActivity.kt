package br.com.rennetec.android.activities

// The user's credit cards (extra "keepActivity")
class CreditCardsActivity : BaseActivity()
