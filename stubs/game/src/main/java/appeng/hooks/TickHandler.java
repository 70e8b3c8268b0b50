/* Stand-in for AE2's TickHandler: the queue of calls run on the next tick. */
package appeng.hooks;

import java.util.LinkedList;
import java.util.Queue;

public class TickHandler {
    private final Queue<Runnable> callQueue = new LinkedList<>();
}
