/*
 * Contract for handing a DispatchFunction to some thread or executor to run.
 */
package dispatch;

import filedatastore.internal.DispatchFunction;

public interface Dispatcher2 {

    void dispatch(DispatchFunction action);

}
