// Stand-in for the link library's exception, which can't be had here.
package com.wolfram.jlink;

public class MathLinkException extends Exception
{
    public MathLinkException(String message)
    {
        super(message);
    }
}
