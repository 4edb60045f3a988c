package push.errors;

/** Общий класс для ошибок хост-приложения */
public final class HostPushAppException extends PushException{

    /**
     * Inherits isInstallRequired from PushException, so it always reports false.
     */
    public HostPushAppException(String message) {
        super(message);
    }

}
