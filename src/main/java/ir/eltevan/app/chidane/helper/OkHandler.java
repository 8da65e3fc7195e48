/*
 * Callback contract with a single no-argument method, run when an operation succeeds.
 */
package ir.eltevan.app.chidane.helper;

public abstract class OkHandler {

    public abstract  void  handleOk();
}
