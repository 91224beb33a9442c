// Stand-in for the link library's expression class, which can't be had here: atoms (integer,
// real, string, symbol) and compound expressions (a head with arguments), compared by value.
package com.wolfram.jlink;

import java.util.Arrays;
import java.util.Objects;

public final class Expr
{
    /**
     * INTEGER, REAL and STRING are private in this stub, unlike J/Link, where they are public type
     * constants just as SYMBOL is.
     */
    private static final int INTEGER = 1;
    private static final int REAL = 2;
    private static final int STRING = 3;
    public static final int SYMBOL = 4;
    private static final int COMPOUND = 0;

    public static final Expr SYM_LIST = new Expr(SYMBOL, "List");

    private final int type;
    private final Object value;
    private final Expr head;
    private final Expr[] args;

    private Expr(int type, Object value, Expr head, Expr[] args)
    {
        this.type = type;
        this.value = value;
        this.head = head;
        this.args = args;
    }

    /** An atom of the given type (SYMBOL, or the private STRING) with the given text. */
    public Expr(int type, String val)
    {
        this(type, val, null, new Expr[0]);
    }

    public Expr(long val)
    {
        this(INTEGER, val, null, new Expr[0]);
    }

    public Expr(double val)
    {
        this(REAL, val, null, new Expr[0]);
    }

    public Expr(String val)
    {
        this(STRING, val);
    }

    public Expr(Expr head, Expr[] args)
    {
        this(COMPOUND, null, head, args.clone());
    }

    public Expr head()
    {
        switch (type)
        {
            case INTEGER: return new Expr(SYMBOL, "Integer");
            case REAL:    return new Expr(SYMBOL, "Real");
            case STRING:  return new Expr(SYMBOL, "String");
            case SYMBOL:  return new Expr(SYMBOL, "Symbol");
            default:      return head;
        }
    }

    public Expr[] args()
    {
        return args.clone();
    }

    public int length()
    {
        return args.length;
    }

    public boolean listQ()
    {
        return type == COMPOUND && head.equals(SYM_LIST);
    }

    public boolean numberQ()
    {
        return type == INTEGER || type == REAL;
    }

    /**
     * A non-number gives an unchecked IllegalStateException in this stub, unlike J/Link, whose
     * asDouble throws the checked ExprFormatException.
     */
    public double asDouble()
    {
        if (!numberQ())
            throw new IllegalStateException(this + " is not a number");
        return ((Number) value).doubleValue();
    }

    public String asString()
    {
        if (type != STRING && type != SYMBOL)
            throw new IllegalStateException(this + " is not a string");
        return (String) value;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Expr))
            return false;
        Expr e = (Expr) o;
        return type == e.type && Objects.equals(value, e.value)
            && Objects.equals(head, e.head) && Arrays.equals(args, e.args);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type, value, head, Arrays.hashCode(args));
    }

    /** Input form: lists as {a, b}, other compounds as h[a, b], strings quoted. */
    @Override
    public String toString()
    {
        switch (type)
        {
            case STRING:
                return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            case COMPOUND:
                StringBuilder sb = new StringBuilder();
                boolean list = listQ();
                sb.append(list ? "{" : head + "[");
                for (int i = 0; i < args.length; i++)
                    sb.append(i == 0 ? "" : ", ").append(args[i]);
                return sb.append(list ? "}" : "]").toString();
            default:
                return String.valueOf(value);
        }
    }
}
