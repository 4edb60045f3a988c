package ru.cyvezo.transport;

/** Entry point marker implemented by the application component. */
public interface WebPageClient {
}
