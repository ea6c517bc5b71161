package br.com.rennetec.android.activities

// Answers the "did you go?" feedback of an e-card (extra "feedback")
class AnswerFeedbackActivity : BaseActivity()
