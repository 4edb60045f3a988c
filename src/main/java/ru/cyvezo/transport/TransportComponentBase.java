package ru.cyvezo.transport;

import app.threads.ContinuationOperationsList;

import dagger.hilt.internal.GeneratedComponent;

/** Base of the view-model component: a generated component reachable through its entry point. */
public abstract class TransportComponentBase implements GeneratedComponent, ContinuationOperationsList {
}
