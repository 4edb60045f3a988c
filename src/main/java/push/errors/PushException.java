package push.errors;

import app.rustore.errors.RuStoreException;

/** Класс для ошибок связанных с пушами */
public abstract class PushException extends RuStoreException {

    /**
     * Default for push errors; subclasses that need the host app installed override this.
     */
    public boolean isInstallRequired(){ return false; }

    public PushException(String message) {
        super(message);
    }
}
