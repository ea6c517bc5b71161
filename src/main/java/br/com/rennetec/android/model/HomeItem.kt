/*
 * Describes one list row, which is a restaurant entry, a footer or a suggestion; suggestionType is
 * null unless the three-argument constructor sets it.
 */
package br.com.rennetec.android.model

class HomeItem(
    val restaurant: Restaurant?,
    val type: Type,
    val suggestionType: SuggestionType?
) {
    constructor(restaurant: Restaurant?, type: Type) : this(restaurant, type, null)

    enum class Type {
        RESTAURANT, FOOTER, SUGGESTION
    }

    enum class SuggestionType {
        ORDER, CUISINE
    }

    /**
     * Both arrays are member properties, so every HomeItem builds its own copy of these fixed
     * values.
     */
    val suggestionsOrder = arrayOf(
        Pair("recommended", "recomendados"),
        Pair("nearest", "mais próximos"),
        Pair("ranking", "destaque"),
        Pair("newest", "novidades")
    )

    val suggestionsCuisine = arrayOf(
        Filter(
            "5",
            "italiana",
            0
        ),
        Filter(
            "13",
            "japonesa",
            0
        ),
        Filter(
            "15",
            "pizza",
            0
        ),
        Filter(
            "10",
            "hamburgueria",
            0
        ),
        Filter(
            "0",
            "ver mais",
            0
        )
    )
}
