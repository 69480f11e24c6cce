/*
 * Runnable that opens a timer window with no clock, an empty title and empty maps, logging any
 * failure at debug level.
 */
package unnamed;

import java.util.HashMap;

class LauncherTask implements Runnable {
    @Override
    public void run() {
        try {
            TimerFrame timerFrame = new TimerFrame(null, "", new HashMap<>(), new HashMap<>());
            timerFrame.setVisible(true);
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.stackTrace(e));
        }
    }
}
