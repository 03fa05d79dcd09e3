/*
 * Backs a list view of apps with rows of two kinds, each app row fed by OptimizeItem and a single
 * row after them that shows systemCount. Each app row shows the app's icon, name and kind, plus a
 * button whose click passes the row position to the OnPositionListener. The row count depends on
 * addMode, which is read each time the list asks for the count. Icons are looked up through
 * PackageManager once per package and kept in a map until release() clears it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.networkoptimization.IgnoredAppsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the boost whitelist page: each app with its icon, name, kind and a button that removes
 * it from the whitelist (or, in add mode, adds it). Outside add mode a last row leads to the
 * system apps.
 */
public class IgnoredAppsAdapter extends BaseAdapter {

    /**
     * Row kinds that getItemViewType returns; the list keeps a separate recycle pool for each,
     * which is why getViewTypeCount answers 2.
     */
    private static final int TYPE_APP = 0;
    private static final int TYPE_SYSTEM_ROW = 1;

    private final Context context;
    private final List<OptimizeItem> apps;
    private IgnoredAppsActivity.OnPositionListener listener;
    private final int systemCount;
    /**
     * Icons by package name, filled lazily by iconOf; a fallback icon is stored too, so an
     * uninstalled package is looked up once only.
     */
    private final Map<String, Drawable> icons = new HashMap<>();
    private boolean addMode;

    public IgnoredAppsAdapter(Context context, List<OptimizeItem> apps,
                              IgnoredAppsActivity.OnPositionListener listener, int systemCount) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
        this.systemCount = systemCount;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public boolean isAddMode() {
        return addMode;
    }

    /**
     * Drops the listener and the loaded icons.
     */
    public void release() {
        // After this, button clicks on rows still on screen are ignored because onClick checks for
        // a null listener.
        listener = null;
        icons.clear();
    }

    @Override
    public int getCount() {
        // Outside add mode one extra row follows the apps: with 3 apps getCount is 4 and position
        // 3 is the system row; in add mode it is 3.
        return apps.size() + (addMode ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        // The system row has no item behind it, so its position gives null.
        return position < apps.size() ? apps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the app list is the system row, matching the extra row getCount adds.
        return position < apps.size() ? TYPE_APP : TYPE_SYSTEM_ROW;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (getItemViewType(position) == TYPE_SYSTEM_ROW) {
            // A recycled view here is always a system row, since the list only passes views of the
            // same type, so the cast holds.
            TextView row = (TextView) (convertView != null ? convertView
                    : inflater.inflate(R.layout.item_ignored_apps_system, parent, false));
            // The system row's text is built from the count given to the constructor, not from the
            // apps list.
            row.setText(context.getString(R.string.ignore_app_system_row, systemCount));
            return row;
        }
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_ignored_app, parent, false);
        OptimizeItem app = apps.get(position);
        ((ImageView) row.findViewById(R.id.iv_app_icon)).setImageDrawable(iconOf(app.packageName));
        ((TextView) row.findViewById(R.id.tv_app_name)).setText(app.name);
        ((TextView) row.findViewById(R.id.tv_app_type)).setText(app.isSystemApp
                ? R.string.ignore_app_type_system : R.string.ignore_app_type_user);
        ImageView add = row.findViewById(R.id.iv_add);
        // The same button adds in add mode and removes otherwise; only its icon changes, and the
        // listener decides what the click means.
        add.setImageResource(addMode ? R.drawable.add_ignore_icon : R.drawable.remove_ingore_icon);
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first made for.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPosition(position);
                }
            }
        });
        return row;
    }

    private Drawable iconOf(String packageName) {
        Drawable icon = icons.get(packageName);
        if (icon == null) {
            PackageManager pm = context.getPackageManager();
            try {
                icon = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is no longer installed shows the system's default activity icon
                // instead of failing the row.
                icon = pm.getDefaultActivityIcon();
            }
            icons.put(packageName, icon);
        }
        return icon;
    }
}
