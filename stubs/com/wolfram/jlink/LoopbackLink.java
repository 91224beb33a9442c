// Stand-in for the link library's loopback link, which can't be had here: what is put on it
// comes back as an expression. It puts expressions, strings, numbers and arrays of them.
package com.wolfram.jlink;

import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.Deque;

public class LoopbackLink
{
    private final Deque<Expr> queue = new ArrayDeque<>();

    public void put(Object o) throws MathLinkException
    {
        queue.add(toExpr(o));
    }

    private static Expr toExpr(Object o) throws MathLinkException
    {
        if (o instanceof Expr)
            return (Expr) o;
        if (o instanceof String)
            return new Expr((String) o);
        if (o instanceof Double || o instanceof Float)
            return new Expr(((Number) o).doubleValue());
        if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte)
            return new Expr(((Number) o).longValue());
        if (o != null && o.getClass().isArray())
        {
            Expr[] elements = new Expr[Array.getLength(o)];
            for (int i = 0; i < elements.length; i++)
                elements[i] = toExpr(Array.get(o, i));
            return new Expr(Expr.SYM_LIST, elements);
        }
        throw new MathLinkException("cannot put " + (o == null ? "null" : o.getClass().getName()));
    }

    public Expr getExpr() throws MathLinkException
    {
        if (queue.isEmpty())
            throw new MathLinkException("nothing on the link");
        return queue.poll();
    }

    public void close()
    {
        queue.clear();
    }
}
