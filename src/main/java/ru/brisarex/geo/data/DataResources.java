/*
 * Empty holder class whose private constructor prevents any instantiation.
 */
package ru.brisarex.geo.data;

public final class DataResources {
    private DataResources() {}
}
