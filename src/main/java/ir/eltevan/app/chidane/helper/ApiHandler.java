/*
 * Callback contract: handle receives a parsed response of type T, and handleError receives an HTTP
 * status code.
 */
package ir.eltevan.app.chidane.helper;

public abstract class ApiHandler<T> {

    public abstract  void handle(T response);
    public abstract  void handleError(int statusCode);
}
