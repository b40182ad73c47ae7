/*
 * Single query that reports whether something is ready for use.
 */
package app.dialog;

public interface ReadyCheck {

    boolean isReady();
}
