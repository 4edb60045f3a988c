package app.main;

/** Entry point of the fragment component for the screen that casts to it; the component implements it. */
public interface ProfileFragmentInjector {}
