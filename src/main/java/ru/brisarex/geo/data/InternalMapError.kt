/*
 * Map error that carries the Throwable which caused it.
 */
package ru.brisarex.geo.data

class InternalMapError(val throwable: Throwable) : MapError() { }
