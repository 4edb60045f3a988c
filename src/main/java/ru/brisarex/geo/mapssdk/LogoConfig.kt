package ru.brisarex.geo.mapssdk

/**
 * LogoConfig() with no arguments puts logos bottom right with zero extra shift.
 */
data class LogoConfig(
    /**
     * Расположение логотипов на карте, по умолчанию [Alignment.BottomRight]
     * @see Alignment
     */
    val logoAlignment: Alignment = Alignment.BottomRight,
    /**
     * Сдвиг контента логотипов
     * Если значения не заданы, то используются настройки по умолчанию
     * @see AdditionalPaddings
     */
    val logoAdditionalPaddings: AdditionalPaddings = AdditionalPaddings()
) {

    /**
     * Расположение логотипов на карте
     */
    interface Alignment {
        /**
         * Alignment is not sealed, so a when over it needs an else branch; each value is a
         * singleton.
         */
        object BottomRight : Alignment
        object BottomLeft : Alignment
        object TopRight : Alignment
        object TopLeft : Alignment
    }

    /**
     * Сдвиг контента логотипов
     */
    data class AdditionalPaddings(
        /**
         * Вертикальный сдвиг в dp
         * Стандартное значение - 0
         */
        val verticalDp: Float = 0f,
        /**
         * Горизонтальный сдвиг в dp
         * Стандартное значение - 0
         */
        val horizontalDp: Float = 0f
    )

}
