/*
 * Flags a click as too fast when it repeats the last accepted key within the interval; the state
 * is static and shared by all callers.
 */
package brirorio.com.brirorio.util2;

public class ClickThrottle {
    private static long lastClickTime = 0L;
    private static long minInterval = 500L;
    private static int lastClickKey = -1;
    public static boolean isFastClick(){
        return isFastClick(-1, minInterval);
    }

    public static boolean isFastClick(int key){
        return isFastClick(key, minInterval);
    }

    public static boolean isFastClick(int key,long minInterval){
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        // A rejected click keeps the old time: key 1 at 1000 ms, then key 1 at 1300 gives true,
        // and key 1 at 1600 gives false.
        if(lastClickKey == key && lastClickTime > 0 && timeD < minInterval){
            return true;
        }

        lastClickTime = time;
        lastClickKey = key;
        return false;
    }
}
