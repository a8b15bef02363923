/*
 * Backs a sticky-header list of daily report rows grouped by the number on each DayReportItem, and
 * also indexes those groups as sections. Section start positions and titles are rebuilt from the
 * item list in the constructor and in restore(). addList appends one group at a time, ignoring
 * group numbers it has already added. Rendering the last row calls fragment.loadLast() once, until
 * the caller resets the flag with setIsLoading(false) or clear(). Rows with an empty date are
 * drawn as a totals row.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.Data.DayReportItem;
import ryc.phone580.cn.Fragment.DayRecord_Fragment;
import ryc.phone580.cn.R;
import ryc.phone580.cn.model.ReportDay;
import ryc.phone580.cn.stickylistheaders.StickyListHeadersAdapter;

public class DayStickyAdapter extends BaseAdapter implements SectionIndexer,
		StickyListHeadersAdapter {
	private boolean loading = false;// 安装量loading时控制不要同时添加过多数据
	private List<Integer> addedNumbers = new ArrayList<Integer>();// 已经添加的数据月份
	private final Context context;
	private List<DayReportItem> items;
	/**
	 * Start index of each run of equal group numbers; the first entry is always 0.
	 */
	private int[] sectionPositions;
	private String[] sectionTitles;
	private LayoutInflater inflater;
	private DayRecord_Fragment fragment;

	public DayStickyAdapter(Context context, List<DayReportItem> items,
			DayRecord_Fragment fragment) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.fragment = fragment;

		this.sectionPositions = buildSectionPositions();
		this.sectionTitles = buildSectionTitles();
	}

	/**
	 * Records the index wherever the group number differs from the previous item's. For numbers
	 * [201501,201501,201502,201502,201502,201503] this gives {0,2,5}. Seeding currentNumber with
	 * the first item's number keeps index 0 from being added twice, and an empty list yields {0}.
	 */
	private int[] buildSectionPositions() {
		List<Integer> positions = new ArrayList<Integer>();

		positions.add(0);
		int currentNumber = items.isEmpty() ? 1 : items.get(0).getNumber();
		for (int i = 0; i < items.size(); i++) {
			DayReportItem item = items.get(i);

			if (item.getNumber() != currentNumber) {
				currentNumber = item.getNumber();
				positions.add(i);
			}
		}

		int[] result = new int[positions.size()];
		for (int i = 0; i < positions.size(); i++) {
			result[i] = positions.get(i);
		}

		return result;
	}

	/**
	 * Uses the number of each section's first item. Values above 12 get "年" appended and the
	 * others get "月份", so 3 becomes "3月份". With no items this returns null, so getSections returns
	 * null as well.
	 */
	private String[] buildSectionTitles() {
		// 当item数量过小时显示空白
		if (items.size() < 1) {
			return null;
		}
		String[] titles = new String[sectionPositions.length];

		for (int i = 0; i < sectionPositions.length; i++) {
			if (items.get(sectionPositions[i]).getNumber() > 12) {
				titles[i] = items.get(sectionPositions[i]).getNumber() + "年";
			} else {
				titles[i] = items.get(sectionPositions[i]).getNumber() + "月份";

			}
		}

		return titles;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// Reaching the last row asks the fragment for more data. The loading flag stays set until
		// setIsLoading(false) or clear(), so redrawing the last row does not send repeated
		// requests.
		if (items.size() - index <= 1 && !loading) {
			loading = true;
			fragment.loadLast();

		}
		DayItemHolder holder = new DayItemHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.day_record_item, null);

			holder.dateView = (TextView) convertView
					.findViewById(R.id.tv_account_date);
			holder.installCountView = (TextView) convertView
					.findViewById(R.id.tv_account_install_count);
			holder.firstInstallView = (TextView) convertView
					.findViewById(R.id.tv_account_first_install);
			holder.averageView = (TextView) convertView
					.findViewById(R.id.tv_account_average);

			convertView.setTag(holder);
		} else {
			holder = (DayItemHolder) convertView.getTag();
		}

		// 获取数据源中内容
		ReportDay item = items.get(index).getDayItem();

		// 填充内容
		if (item.getmDate() != null && item.getmDate().length() >= 1) {
			// A row with a non-empty date is an ordinary daily row drawn on a white background.
			holder.dateView.setBackgroundResource(R.color.white);
			holder.dateView.setText(item.getmDate());

			holder.installCountView.setText(item.getmSuccessInstall());
			holder.installCountView.setBackgroundResource(R.color.white);

			holder.firstInstallView.setText(item.getmFirstInstall());
			holder.firstInstallView.setBackgroundResource(R.color.white);

			// Both values must parse as integers, or Integer.valueOf throws. The average is first
			// installs over successful installs as a float, so 3 over 4 shows "0.75". A zero count
			// shows "0" instead of dividing by zero.
			if (Integer.valueOf(item.getmSuccessInstall()) != 0) {
				float average = Integer.valueOf(item.getmFirstInstall()).floatValue()
						/ Integer.valueOf(item.getmSuccessInstall());

				holder.averageView
						.setText(String
								.valueOf(average));
			} else {
				holder.averageView.setText("0");
			}
			holder.averageView.setBackgroundResource(R.color.white);

		} else {

			// 合计栏
			holder.dateView.setBackgroundResource(R.color._account_table_count_bg);
			// A row without a date is the totals row: it uses the count background colour and
			// leaves the average blank.
			holder.dateView.setText("合计");

			holder.installCountView.setText(item.getmSuccessInstall());
			holder.installCountView
					.setBackgroundResource(R.color._account_table_count_bg);

			holder.firstInstallView.setText(item.getmFirstInstall());
			holder.firstInstallView
					.setBackgroundResource(R.color._account_table_count_bg);

			holder.averageView.setText("");
			holder.averageView
					.setBackgroundResource(R.color._account_table_count_bg);

		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView,
			ViewGroup parentView) {
		DayHeaderHolder holder;
		if (convertView == null) {
			holder = new DayHeaderHolder();
			convertView = inflater.inflate(R.layout.sticky_list_header,
					parentView, false);
			holder.headerText = (TextView) convertView.findViewById(R.id.text1);

			convertView.setTag(holder);
		} else {
			holder = (DayHeaderHolder) convertView.getTag();
		}

		// header text shows the year and month of the item
		String headerText = formatHeader(items.get(position).getNumber());
		// formatHeader turns the group number into a year and month label.
		holder.headerText.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The group number is the header id, so consecutive rows with the same number share one
		// sticky header.
		return items.get(position).getNumber();
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped to the first or last section instead of throwing.
		if (section >= sectionPositions.length) {
			section = sectionPositions.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last section whose start is not after the position. With starts {0,2,5},
		// position 3 stops at start 5 and returns 1, and position 7 falls through to return 2.
		for (int i = 0; i < sectionPositions.length; i++) {
			if (position < sectionPositions[i]) {
				return i - 1;
			}
		}
		return sectionPositions.length - 1;
	}

	/**
	 * 获取标头内容.
	 * 
	 * @return section对应的标题栏内容
	 */
	@Override
	public Object[] getSections() {
		return sectionTitles;
	}

	class DayHeaderHolder {
		TextView headerText;
	}

	class DayItemHolder {
		TextView dateView; // 日期
		TextView installCountView; // 安装量
		TextView firstInstallView; // 首装量
		TextView averageView; // 平均分成
	}

	/**
	 * Reads the number as year times 100 plus month, so 201503 becomes "2015年3月".
	 */
	private String formatHeader(int number) {
		int year = number / 100;
		int month = number % 100;
		String result = year + "年" + month + "月";
		return result;
	}

	public void clear() {
		// 数据和标志都清零
		this.items = new ArrayList<DayReportItem>();
		this.addedNumbers.clear();
		this.loading = false;
		// Emptied together with the items so the section arrays never point past the list.
		this.sectionPositions = new int[0];
		this.sectionTitles = new String[0];
		notifyDataSetChanged();
	}

	/**
	 * Must be called after the item list changes so that the sections match it again.
	 */
	public void restore() {
		// 重新构造标志
		this.sectionPositions = buildSectionPositions();
		this.sectionTitles = buildSectionTitles();
		notifyDataSetChanged();
	}

	public void addList(List<DayReportItem> list) {

		// An empty list is ignored.
		if (list.size() >= 1) {

			// Only the first item is checked, so each call is treated as a single group.
			int number = list.get(0).getNumber();// 获取要增加的数据月份

			for (Integer month : addedNumbers) {
				if (month == number)// 重复添加的月份不作处理
					return;
			}

			addedNumbers.add(number);
			// Appends to the list given to the constructor or setmDayList, so that caller's list
			// grows as well.
			items.addAll(list);
			restore();// 显示刚添加的内容
			notifyDataSetChanged();
		}
	}

	public List<DayReportItem> getmDayList() {
		return items;
	}

	/**
	 * Section arrays are not rebuilt here; call restore() afterwards.
	 */
	public void setmDayList(List<DayReportItem> dayList) {
		this.items = dayList;
	}

	/**
	 * 向底部添加列表数据时是否加载中.
	 * 
	 * @param isLoading 是否加载中
	 */
	public void setIsLoading(boolean isLoading) {
		this.loading = isLoading;
	}
}
