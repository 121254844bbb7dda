/*
 * One entry of a voice list: group headers have null name and locale and groupIndex -1, while each
 * voice holds the index of its header.
 */
package app.speech;

public final class OnlineVoice {
  public final int groupIndex;
  public final String label, name, locale;
  public boolean checked;

  public OnlineVoice(String label, String name, String locale, int groupIndex) {
    this.groupIndex = groupIndex;
    this.label = label;
    this.name = name;
    this.locale = locale;
  }
}
