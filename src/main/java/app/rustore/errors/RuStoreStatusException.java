/*
 * RuntimeException for RuStore status failures. It carries either a message given by the caller or
 * a message built from a numeric response code.
 */
package app.rustore.errors;

public final class RuStoreStatusException extends RuStoreException
{
    public RuStoreStatusException(String message)
    {
        super(message);
    }
    public RuStoreStatusException(int responseCode)
    {
        super(statusMessage(responseCode));
    }

    /**
     * Maps codes 2 to 5 to specific messages. Every other code, including 0, 1 and negative
     * values, gives "RuStore application banned".
     */
    private static String statusMessage(int updateAvailable)
    {
        switch (updateAvailable) {
            case 2:
                return "RuStore not installed";
            case 3:
                return "RuStore outdated";
            case 4:
                return "RuStore user banned";
            case 5:
                return "RuStore User Not Authorized";
            default:
                return "RuStore application banned";
        }
    }
}
