package app.measurement;

/**
 * Holds only the two int states. No other values are defined.
 */
public abstract class MeasurementApiState
{
    /**
     * Состояние Measurement API: отключено.
     */
    public static final int MEASUREMENT_API_STATE_DISABLED = 0;

    /**
     * Состояние Measurement API: включено.
     */
    public static final int MEASUREMENT_API_STATE_ENABLED = 1;
}
