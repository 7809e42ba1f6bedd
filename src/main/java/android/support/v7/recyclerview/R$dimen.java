/*
 * Holds constant int identifiers for three dimension resources, so code can refer to them by name.
 */
package android.support.v7.recyclerview;

public final class R$dimen
{
  public static final int item_touch_helper_max_drag_scroll_per_frame = 2131362030;
  public static final int item_touch_helper_swipe_escape_max_velocity = 2131362031;
  public static final int item_touch_helper_swipe_escape_velocity = 2131362032;
}
