/*
 * Contract for releasing or cancelling something through a single dispose call.
 */
package dispatch;

public interface Disposable {

    void dispose();
}
