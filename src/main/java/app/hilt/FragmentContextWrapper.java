package app.hilt;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * ContextWrapper для Fragment, кэширующий LayoutInflater, привязанный к этому контексту.
 */
public final class FragmentContextWrapper extends ContextWrapper
{
    /** Базовый LayoutInflater */
    public LayoutInflater inflater;

    /** Кэшированный LayoutInflater, привязанный к этому wrapper-у */
    public LayoutInflater cachedInflater;

    /**
     * Основной конструктор.
     * @param base базовый Context
     * @param fragment фрагмент, с которым связан wrapper (необходим для отслеживания жизненного цикла)
     */
    public FragmentContextWrapper(Context base, Fragment fragment) {
        super(base);
        Objects.requireNonNull(base);
        // Registered on the fragment lifecycle so that both inflaters are cleared on ON_DESTROY.
        LifecycleEventCallback fragmentComponent = new LifecycleEventCallback(this, 0);

        // With no base inflater given, one is fetched from the base context on the first inflater
        // request.
        this.inflater = null;
        Objects.requireNonNull(fragment);
        fragment.getLifecycle().addObserver(fragmentComponent);
    }

    /**
     * Переопределяет системный сервис LayoutInflater — возвращает кэшированный инфлейтер.
     * Остальные сервисы делегирует базовому Context.
     */
    @Override
    public Object getSystemService(String name) {
        // Only "layout_inflater" is intercepted. Every other name goes straight to the base
        // context.
        if (!"layout_inflater".equals(name)) {
            return getBaseContext().getSystemService(name);
        }

        // Если ещё не создан кэш — инициализируем
        if (this.cachedInflater == null) {

            // Инициализируем базовый LayoutInflater при необходимости
            if (this.inflater == null) {
                this.inflater = (LayoutInflater)getBaseContext().getSystemService("layout_inflater");
            }

            // Клонируем инфлейтер, чтобы он был привязан к этому wrapper-у
            this.cachedInflater = this.inflater.cloneInContext(this);
        }

        // The same clone is returned until ON_DESTROY nulls both fields. After that the next call
        // fetches and clones again.
        return this.cachedInflater;
    }
    /**
     * Reuses the given inflater, whose context becomes the base context. A null context fails at
     * requireNonNull.
     */
    public FragmentContextWrapper(LayoutInflater baseInflater, Fragment fragment) {
        super(Objects.requireNonNull(baseInflater.getContext()));
        LifecycleEventCallback fragmentComponent = new LifecycleEventCallback(this, 0);

        this.inflater = baseInflater;
        Objects.requireNonNull(fragment);
        fragment.getLifecycle().addObserver(fragmentComponent);
    }

}
