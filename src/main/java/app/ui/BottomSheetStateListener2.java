/*
 * Declares no methods; an implementing class takes on no obligations.
 */
package app.ui;

public interface BottomSheetStateListener2 {}
