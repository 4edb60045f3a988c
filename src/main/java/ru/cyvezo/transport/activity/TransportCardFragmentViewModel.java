package ru.cyvezo.transport.activity;

import androidx.lifecycle.ViewModel;

/**
 * State of the transport-card flow: how many card-write steps of the current operation have run
 * (counted as each terminal-write screen is shown) and the step at which the operation finishes.
 */
public final class TransportCardFragmentViewModel extends ViewModel {
    private int currentStep = 0;
    private int lastStep = 1;

    public int getCurrentStep() { return currentStep; }

    public void setCurrentStep(int step) { currentStep = step; }

    public int getLastStep() { return lastStep; }

    public void setLastStep(int step) { lastStep = step; }
}
