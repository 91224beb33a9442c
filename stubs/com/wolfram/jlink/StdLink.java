// Stand-in for the link library's access to the kernel that called in: messages go to standard
// error, and an evaluation counts as aborted when the calling thread is interrupted.
package com.wolfram.jlink;

public class StdLink
{
    private static final KernelLink link = new KernelLink()
    {
        public void message(String symtag, String arg)
        {
            System.err.println(symtag + ": " + arg);
        }

        public boolean wasInterrupted()
        {
            return Thread.currentThread().isInterrupted();
        }
    };

    /**
     * Never null here, unlike J/Link, where it is null outside a call from the kernel.
     */
    public static KernelLink getLink()
    {
        return link;
    }
}
