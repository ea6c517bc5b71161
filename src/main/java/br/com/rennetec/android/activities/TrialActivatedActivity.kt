package br.com.rennetec.android.activities

// Confirms the trial or plan (extras "isTrial", "payment")
class TrialActivatedActivity : BaseActivity()
