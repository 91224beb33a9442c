// Stand-in for the link library's connection to the kernel, which can't be had here.
package com.wolfram.jlink;

public interface KernelLink
{
    /** Issues the kernel message symbol::tag (e.g. "Import::fnfnd") with one argument. */
    void message(String symtag, String arg);

    /** Whether the user has aborted the current evaluation. */
    boolean wasInterrupted();
}
