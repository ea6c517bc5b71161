package br.com.rennetec.android.activities

// Tutorial pages
class TutorialActivity : BaseActivity()
