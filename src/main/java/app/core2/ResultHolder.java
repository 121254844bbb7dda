/*
 * Mutable triple of ints, all starting at 0; the int constructor argument is discarded.
 */
package app.core2;

public final class ResultHolder
{
    public int minValue = 0;
    public int maxValue = 0;
    public int currentValue = 0;

    public ResultHolder() {}

    public ResultHolder(int ignored) {}
}
