/*
 * Holds no members; the private constructor only stops instances from being made.
 */
package ru.rustore.sdk.executor;

public final class ExecutorResources {
  private ExecutorResources() {
  }
}
