package app.hilt;

import android.app.Application;
import android.app.Service;

import app.generated.GeneratedComponentManager;

import dagger.hilt.internal.Preconditions;

import entrypoints.EntryPointLookup;

import ru.cyvezo.transport.HceServiceInjectorImpl;
import ru.cyvezo.transport.TransportComponent;

/**
 * Управляет созданием и кэшированием компонента уровня сервиса.
 */
public final class ServiceComponentManager implements GeneratedComponentManager
{
    /** Ссылка на сервис, для которого строится компонент */
    public final Service service;

    /** Кеш на уже созданный компонент уровня сервиса */
    public HceServiceInjectorImpl component;

    /**
     * Создаёт менеджер компонентов для указанного сервиса.
     *
     * @param service сервис, требующий внедрения зависимостей
     */
    public ServiceComponentManager(Service service) {
        this.service = service;
    }

    /**
     * Возвращает (или создаёт при необходимости) компонент уровня сервиса.
     *
     * @return сгенерированный сервисный компонент
     */
    @Override
    public Object generatedComponent() {
        // Built on the first call while component is null, then returned as is.
        if (this.component == null) {
            // The service must already be attached to its application. The message argument
            // application.getClass() is evaluated even when the check passes.
            Application application = this.service.getApplication();

            // Проверка, что Service находится внутри корректного Application
            Preconditions.checkArgument(
                    application instanceof GeneratedComponentManager,
                    "Hilt service must be attached to an @HiltAndroidApp Application. Found: %s",
                    application.getClass());

            // Получаем TransportComponent через EntryPoint
            TransportComponent appComponent = ((TransportComponent) (ApplicationEntryPoint) EntryPointLookup.lookup(
                    ApplicationEntryPoint.class,
                    application)).self;

            // Создаём компонент уровня сервиса (InjectorImpl)
            this.component = new HceServiceInjectorImpl(appComponent);
        }

        // After creation the field is never reassigned here, so the same component is returned.
        return this.component;
    }
}
