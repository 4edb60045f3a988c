package push.errors;

/** Класс для ошибки, требующей установки хост-приложения */
public final class HostPushInstallException extends PushException{

    /** Вариант создания: 0 - конструктор без параметров, 1 - конструктор из сообщения */
    public final int variant;

    /** Нужно ли установливать хост-приложение */
    public final boolean installRequired;

    /** Конструктор со стандартным сообщением об ошибке */
    public HostPushInstallException(){
        super("Need to install host push app");
        this.variant = 0;
        this.installRequired = true;
    }

    /** Конструктор из сообщения. По умолчанию установка хост-приложения считается обязательной
     *
     * @param message - сообщение об ошибке, установки приложения
     */
    public HostPushInstallException(String message){
        super(message);
        // Variant 1 marks creation from a message; install stays required.
        this.variant = 1;
        this.installRequired = true;
    }

    /**
     * Lets callers holding a plain PushException detect this case; both constructors set the flag
     * to true.
     */
    @Override
    public boolean isInstallRequired() {
        return installRequired;
    }
}
