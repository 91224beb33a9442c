// Stand-in for the link library's factory of links, which can't be had here.
package com.wolfram.jlink;

public class MathLinkFactory
{
    public static LoopbackLink createLoopbackLink()
    {
        return new LoopbackLink();
    }
}
