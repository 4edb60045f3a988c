/*
 * Exposes three fixed string names through static accessors, so every caller gets the same
 * spelling from one place.
 */
package app.sync;

public abstract class CardWorkNames {
    private static final String BACKGROUND_CARDS_CHECK = "background-cards-check";
    private static final String PAY_CARDS_CHECK = "pay-cards-check";
    private static final String PROCESSING_CARDS_CHECK = "processing-cards-check";

    public static String backgroundCardsCheckName() {
        return BACKGROUND_CARDS_CHECK;
    }

    public static String payCardsCheckName() {
        return PAY_CARDS_CHECK;
    }

    public static String processingCardsCheckName() {
        return PROCESSING_CARDS_CHECK;
    }
}
