package app.voice.ui;

/** A row of the web server's address list: the address, its interface, an icon and a rank. */
public final class ServerUrl {
    public String name;
    public String description;
    public int flagResId;
    /** Higher first: 1 for a network address, 0 for the phone's own loopback. */
    public int count;
}
