package br.com.rennetec.android.activities

// Search of restaurants by name
class SearchNameActivity : BaseActivity()
