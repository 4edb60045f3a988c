package app.generated;

/**
 * Интерфейс, который предоставляет доступ к сгенерированному компоненту Hilt,
 * соответствующему жизненному циклу Android-элемента.
 */
public interface GeneratedComponentManager extends dagger.hilt.internal.GeneratedComponentManager<Object> {
    /**
     * Возвращает экземпляр компонента, привязанного к текущему жизненному циклу.
     *
     * @return сгенерированный компонент, обеспечивающий доступ к зависимостям Hilt
     */
    @Override
    Object generatedComponent();
}
