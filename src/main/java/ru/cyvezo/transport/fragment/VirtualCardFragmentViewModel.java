/*
 * Empty ViewModel that adds no state or behaviour to its base.
 */
package ru.cyvezo.transport.fragment;

import androidx.lifecycle.ViewModel;

public final class VirtualCardFragmentViewModel extends ViewModel {
}
