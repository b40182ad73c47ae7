/*
 * Receives an OperationResult whose payload has type T.
 */
package app.core;

public interface ResultCallback<T> {

    void onResult(OperationResult<T> result);
}
