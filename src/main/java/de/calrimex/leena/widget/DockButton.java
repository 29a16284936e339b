/*
 * A dock button that shows one FileEntry's icon, launches that entry on click, and on long press
 * starts a drag whose clip text is the entry's string form. When the drag starts, the entry is
 * removed from the quick launcher and the dock is rebuilt at once, so the entry only comes back if
 * a drop handler adds it again. Sizes come from dimension resources times scaleFactor. styleButton
 * sets the base size, and the hover listener switches between zoom size and base size.
 * setScaleFactor, which DockView calls after construction, then replaces the size and margins that
 * styleButton set.
 */
package de.calrimex.leena.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.browser.AppListViewer;

public class DockButton extends ImageButton {

    /**
     * Multiplier for every size taken from resources; it stays 1.0 until setScaleFactor runs, and
     * the hover listener reads it on each event, so a later change applies from the next hover.
     */
    private float scaleFactor = 1.0f;
    /**
     * Entry shown by this button; DockView.removeItem matches buttons by this entry's path, and
     * the constructor reads its icon, so it must not be null.
     */
    public FileEntry item = null;

    /**
     * Needs MainActivity.instance to be set, since it serves both as the view context and as the
     * source of the dimension resources.
     */
    public DockButton(FileEntry item) {
        super(MainActivity.instance);
        this.styleButton(MainActivity.instance);
        this.item = item;
        setImageDrawable(item.icon);

        final DockButton self = this;
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.v(DockButton.class.getSimpleName(),"onLongClick(): " + item.name + " " + item.path + " " + item.kind);
                // DockView rebuilds the dropped entry with FileEntry.fromString from this text, so
                // toString and fromString must stay in step.
                ClipData.Item clipItem = new ClipData.Item(DockButton.this.item.toString());

                String[] clipDescription = new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN };
                ClipData dragClipData = new ClipData(
                        DockButton.this.item.name,
                        clipDescription,
                        clipItem
                );


                // The drag shadow is drawn from this button's current look, including any hover
                // zoom.
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(self);
                Log.v(AppListViewer.class.getSimpleName(), "OnDragStart: Start dragging " + DockButton.this.item.name + " " + DockButton.this.item.icon);
                // startDragAndDrop exists from API 24 on; earlier releases only have startDrag.
                // The dock is the local state, not the button, which leaves the window with the
                // reload below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    v.startDragAndDrop(dragClipData,  // data to be dragged
                            myShadow,  // drag shadow builder
                            MainActivity.launcherBar,        // local data about the drag and drop operation
                            0          // flags
                    );
                } else {
                    v.startDrag(dragClipData,  // data to be dragged
                            myShadow,  // drag shadow builder
                            MainActivity.launcherBar,        // local data about the drag and drop operation
                            0          // flags
                    );
                }

                // The entry leaves the quick launcher as soon as the drag begins; the drag carries
                // only the clip text, and a drop on the dock re-adds it at the drop index.
                AppManager.removeFromQuickLauncher(DockButton.this.item);
                // reload rebuilds every button, so this one is detached from the dock while its
                // own drag is still running.
                MainActivity.launcherBar.reload();
                // Consuming the long press keeps a click from firing after it.
                return true;
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(DockButton.class.getSimpleName(),"onClick(): " + item.name + " " + item.path + " " + item.kind);
                AppManager.launchItem(item);
            }
        });
    }

    /**
     * Base look: minimum width and height and layout width come from leena_dock_button_size,
     * height stays WRAP_CONTENT, and padding uses the default spacing on the left, top and right
     * but none at the bottom.
     */
    private void styleButton(Activity activity) {
        setScaleType(ImageButton.ScaleType.FIT_CENTER);
        setMinimumWidth(activity.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size));
        setMinimumHeight(activity.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          params.width = activity.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size);
        setLayoutParams(params);
        setPadding(activity.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing), activity.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing),activity.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing), 0);
        setBackgroundColor(Color.TRANSPARENT);
        // While enabled, hover enter sets width and height to zoom size times scaleFactor, and
        // exit sets them back to base size times scaleFactor. For example, with a 48px base, a
        // 64px zoom size and a factor of 1.5, enter gives 96x96 and exit gives 72x72, and the int
        // cast truncates any fraction. Other hover actions change nothing. A disabled button is
        // always reset to base size. Every hover event is consumed.
        setOnHoverListener(new OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (isEnabled()) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_HOVER_ENTER: {
                            // The cast relies on the params being LinearLayout.LayoutParams, as
                            // styleButton and setScaleFactor install them.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) DockButton.this.getLayoutParams();
                            params.width = (int) (activity.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_zoom_size) * scaleFactor);
                            params.height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_zoom_size) * scaleFactor);
                            DockButton.this.setLayoutParams(params);
                            break;
                        }

                        case MotionEvent.ACTION_HOVER_EXIT: {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) DockButton.this.getLayoutParams();
                            params.width = (int) (activity.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size) * scaleFactor);
                            params.height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size) * scaleFactor);
                            DockButton.this.setLayoutParams(params);
                            break;

                        }

                    }
                }
                else {
                    // The disabled path only sets width and height, so the plain ViewGroup type is
                    // enough here.
                    ViewGroup.LayoutParams params = DockButton.this.getLayoutParams();
                    params.width = (int) (activity.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size) * scaleFactor);
                    params.height = (int) (activity.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size) * scaleFactor);
                    setLayoutParams(params);
                }
                return true;

            }
        });
    }

    /**
     * Stores the factor for the hover listener, then sets max and min sizes and installs fresh
     * layout params sized from the base dimension times the factor.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        setMaxHeight((int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size) * scaleFactor));
        setMaxWidth((int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size) * scaleFactor));
        setMinimumWidth((int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size) * scaleFactor));
        setMinimumHeight((int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_button_zoom_size) * scaleFactor));
        // These new params replace the ones from styleButton, and they are the only place margins
        // are set.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size) * scaleFactor);
        params.height = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size) * scaleFactor);
        // Each margin is leena_dock_item_padding times the factor; for example, 4px at a factor of
        // 1.5 gives 6px on every side.
        params.setMargins((int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_item_padding) * scaleFactor), (int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_item_padding) * scaleFactor), (int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_item_padding) * scaleFactor), (int) (getContext().getResources().getDimensionPixelSize(R.dimen.leena_dock_item_padding) * scaleFactor));
        setLayoutParams(params);
    }
}
