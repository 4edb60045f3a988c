/*
 * No members declared, so it imposes no methods on implementers.
 */
package app.ui;

public interface SearchResultListener {}
