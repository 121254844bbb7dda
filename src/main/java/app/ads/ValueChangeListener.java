package app.ads;

/** Follows a MySeekBar's value; set through MySeekBar.setListener. */
public interface ValueChangeListener {
}
