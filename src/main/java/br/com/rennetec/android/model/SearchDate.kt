/*
 * Holds three read-only strings, name, date and value, set once at construction.
 */
package br.com.rennetec.android.model

class SearchDate(val name: String,
                 val date: String,
                 val value: String)
