// Stand-in for the support library's android.support.v7.widget.PopupMenu, which no reachable
// registry serves: it hands everything on to the platform's android.widget.PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Subclassing the platform PopupMenu lets its shadows apply here, unlike the support library's
 * class.
 */
public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
