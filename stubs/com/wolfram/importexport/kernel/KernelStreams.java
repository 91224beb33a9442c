// Stand-in for the kernel's file streams, which can't be had here: opens the named file.
package com.wolfram.importexport.kernel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class KernelStreams
{
    public static InputStream newFileInputStream(String name) throws FileNotFoundException
    {
        return new FileInputStream(name);
    }
}
