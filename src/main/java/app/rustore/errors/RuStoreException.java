package app.rustore.errors;

/**
 * Базовый класс для исключений, связанных с RuStore.
 */
public class RuStoreException extends RuntimeException
{
    /**
     * Создаёт RuStoreException с заданным сообщением.
     *
     * @param message текст ошибки, описывающий проблему
     */
    public RuStoreException(String message)
    {
        // Unchecked, so callers need no throws clause.
        super(message);
    }
}
