/*
 * Feeds a list view from three parallel lists of icon resource ids, titles and subtitles, one row
 * per position. Each row view is inflated once, with its child views cached in a ViewHolder stored
 * as the view's tag, and a reused view is rebound instead of inflated again. A theme flag picks
 * one of two background selectors for each row bound after it is set.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;

import java.util.List;

public class HomeItemAdapter extends BaseAdapter {
	private List<Integer> icons;
	private List<String> titles;
	private List<CharSequence> subtitles;
	private boolean useBlueTheme;

	public HomeItemAdapter(List<Integer> icons, List<String> titles, List<CharSequence> subtitles) {
		this.icons = icons;
		this.titles = titles;
		this.subtitles = subtitles;
	}

	@Override
	public int getCount() {
		// The icon list sets the row count, so the title and subtitle lists must be at least as
		// long.
		return this.icons.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView subtitle;
		View root;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.home_item_layout, null);
			holder = new ViewHolder();

			holder.icon = convertView.findViewById(R.id.iv_item_new1);
			holder.title = convertView.findViewById(R.id.tv_item_new1);
			holder.subtitle = convertView.findViewById(R.id.tv_item_new2);
			holder.root = convertView.findViewById(R.id.ll_main_item_root);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The background is set on every bind, since a recycled view may still carry the other
		// theme.
		if (this.useBlueTheme) {
			holder.root.setBackgroundResource(R.drawable.main_item_bg_selector_blue);
		} else {
			holder.root.setBackgroundResource(R.drawable.main_item_bg_selector_yellow);
		}

		if (this.subtitles != null && this.titles != null && this.icons != null) {
			//判空后再设置参数
			holder.icon.setImageResource(icons.get(position));
			holder.title.setText(titles.get(position));
			holder.subtitle.setText(subtitles.get(position));
		}

		return convertView;
	}

	public void setBlueTheme(boolean useBlueTheme) {
		this.useBlueTheme = useBlueTheme;
	}
}
