package ru.cyvezo.transport.fragment;

import androidx.lifecycle.i0_2;

/**
 * Adds no state or behaviour of its own beyond the parent type.
 */
public final class ServicesFragmentViewModel extends i0_2 {
}
