package ru.cyvezo.transport.activity;

import androidx.lifecycle.ViewModel;

/**
 * Declares no state or behaviour of its own beyond what ViewModel provides.
 */
public final class TransportCardFragmentViewModel extends ViewModel {}
