package br.com.rennetec.android.activities

// Migration of the plan to the new app
class MergeActivity : BaseActivity()
