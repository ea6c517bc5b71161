package br.com.rennetec.android.activities

// The user's favorite restaurants
class FavoritesActivity : BaseActivity()
