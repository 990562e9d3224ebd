/*
 * Runs the MIDlet's main loop on its own thread, started by the constructor. Each pass stamps
 * Application.lastTickTime, starts at most one queued Runnable, commits any pending page, scrolls
 * the ticker and repaints a stale canvas. post queues work from any thread, and requestStop ends
 * the loop only once the queue is empty.
 */
package TWC;

import java.util.Vector;

public final class TaskThread extends Thread
{
    private Vector tasks;
    private boolean running = true;
    private boolean stopRequested = false;

    public final void post(Runnable task)
    {
        synchronized (tasks)
        {
            tasks.addElement(task);
            tasks.notify();
        }
    }

    public final void requestStop()
    {
        stopRequested = true;
    }

    /**
     * The loop polls with Thread.yield instead of waiting, and any Throwable in a pass is dropped
     * so the loop goes on.
     */
    public final void run()
    {
        Runtime.getRuntime();

        while (running)
        {
            try
            {
                Application.lastTickTime = System.currentTimeMillis();

                synchronized (tasks)
                {
                    if (tasks.size() != 0)
                    {
                        Runnable task = (Runnable) tasks.elementAt(0);
                        tasks.removeElementAt(0);

                        // Each task gets its own thread, so tasks may run at the same time and a
                        // slow one does not hold up the loop.
                        Thread taskThread = new Thread(task);
                        taskThread.start();
                    }
                    else if (stopRequested)
                    {
                        running = false;
                    }
                }

                Application.commitNextPage();

                try
                {
                    Thread.yield();
                }
                catch (Exception e)
                {
                }

                if (Application.messages != null)
                {
                    Application.messages.updateScroll();
                }

                try
                {
                    if (Application.canvas != null && Application.lastTickTime - Application.canvas.lastPaintTime > 500 && CommandCanvas.canRepaint)
                    {
                        Application.canvas.repaint();
                        Application.canvas.serviceRepaints();
                    }
                }
                catch (Throwable t)
                {
                    Thread.yield();
                    Thread.yield();
                }
            }
            catch (Throwable t)
            {
            }
        }
    }

    public TaskThread()
    {
        tasks = new Vector();
        start();
    }
}
