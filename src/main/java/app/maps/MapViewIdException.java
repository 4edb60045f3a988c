package app.maps;

public final class MapViewIdException extends Exception
{

    /**
     * Ошибка, возникающая при отсутствии обязательного идентификатора MapView.
     *
     * @param message Сообщение, описывающее причину ошибки
     */
    public MapViewIdException(String message) {
        // The text becomes the cause, so getMessage() returns the cause's toString().
        super(new Throwable(message.concat(": you must provide MapView id to component")));
    }
}
