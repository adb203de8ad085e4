/*
 * Checks the wall clock every 100 ms in an endless loop. When one check comes at least 5500 ms
 * after the one before, it calls Game.suspend and then Game.enter.
 */
package unnamed;

final class TimerWatchdog implements Runnable
{
    @Override
    public final void run()
    {
        long lastTick = System.currentTimeMillis();

        do
        {
            // More than 5.5 s passed since the previous tick.
            if (System.currentTimeMillis() - lastTick >= 5500L)
            {
                Game.suspend();
                Game.enter();
            }

            lastTick = System.currentTimeMillis();

            try
            {
                Thread.sleep(100L);
            }
            catch (Exception e)
            {
            }
        }
        while (true);
    }
}
