package app.handlers;

import app.voice.ui.ServerUrl;

import java.util.Comparator;

/**
 * Orders ServerUrl objects by count, highest first. Equal counts return 0, so a stable sort
 * keeps their order, and other element types throw ClassCastException.
 */
public final class DescendingCountComparator implements Comparator {

    final static public DescendingCountComparator INSTANCE = new DescendingCountComparator();

    @Override
    public final int compare(final Object obj1, final Object obj2) {
        final int count1 = ((ServerUrl) obj1).count;
        final int count2 = ((ServerUrl) obj2).count;
        return count1 > count2 ? -1 : count1 < count2 ? 1 : 0;
    }
}
