/*
 * Shows monthly install reports in a sticky-header list, grouping adjacent items with the same
 * getNumber() under one header and one fast-scroll section. Section starts and titles are computed
 * from items in the constructor and again in restore(), so any change to items must be followed by
 * restore() or clear() to keep the section lookups in step with getCount. getView asks the
 * fragment for the next page as the user nears the end, guarded by isLoading, which stays true
 * until the caller passes false to setIsLoading. Pages arrive through addList, which skips a page
 * whose first number was already added.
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

import ryc.phone580.cn.Data.MonthReportItem;
import ryc.phone580.cn.Fragment.MonthRecord_Fragment;
import ryc.phone580.cn.R;
import ryc.phone580.cn.model.ReportMonth;
import ryc.phone580.cn.stickylistheaders.StickyListHeadersAdapter;

public class MonthStickyAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter {

    private int[] sectionPositions;
    /**
     * One title per entry of sectionPositions, at the same index; null when items was empty at the
     * last rebuild.
     */
    private String[] sectionTitles;

    private final Context context;
    private LayoutInflater inflater;
    /**
     * Items sharing a number must be adjacent, because a new section starts wherever the number
     * differs from the previous item.
     */
    private List<MonthReportItem> items;
    private MonthRecord_Fragment fragment;
    /**
     * Holds the first number of each page addList accepted. clear() empties this list, so the same
     * pages can be added again afterwards.
     */
    private List<Integer> loadedNumbers=new ArrayList<Integer>();//已加载的号码

    public MonthStickyAdapter(Context context,List<MonthReportItem> items,MonthRecord_Fragment fragment) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.fragment=fragment;
        sectionPositions=getSectionPositions();
        sectionTitles=getSectionTitle();
    }

    /**
     * Walks items once and records each index where the number changes. Example: numbers
     * 3,3,4,4,4,5 give [0,2,5]. Index 0 is added first, so an empty list still gives [0]; the
     * fallback 1 is then never compared because the loop does not run.
     */
    private int[] getSectionPositions(){
        List<Integer> positionList = new ArrayList<Integer>();
        positionList.add(0);//添加第一组的序号
        int currentNumber=items.isEmpty()?1:items.get(0).getNumber();
        for(int i=0;i<items.size();i++){
            if(items.get(i).getNumber()!=currentNumber){//判断是否同一组，相同的就是组号相同
                currentNumber=items.get(i).getNumber();
                positionList.add(i);
            }
        }
        int[] sections=new int[positionList.size()];
        for(int i=0;i< (positionList.size());i++){
            sections[i]=positionList.get(i);
        }
        return  sections;
    }

    //得到组数数据
    private String[] getSectionTitle(){
        // Empty items give null rather than an empty array, so getSections returns null until
        // there is data. Example: a section starting with number 3 is titled "3月份" and one
        // starting with 13 is titled "13年", the same rule formatMonthTitle applies to each header.
        if(items.size()>=1){
            String[] titles=new String[sectionPositions.length];

            for(int i =0;i<sectionPositions.length;i++){
                if(items.get(sectionPositions[i]).getNumber()>12){//大于12的表示是一整年
                    titles[i]=String.valueOf(items.get(sectionPositions[i]).getNumber())+"年";
                }else{
                    titles[i]=String.valueOf(items.get(sectionPositions[i]).getNumber())+"月份";
                }

            }
            return titles;
        }else{
            return null;
        }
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        //加载下一页
        if(items.size()-i<=1&&!isLoading){
            // Setting the flag before calling loadLast stops later getView calls from requesting
            // the same page again.
            isLoading=true;
            fragment.loadLast();
        }

        ItemViewHolder holder = new ItemViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.day_record_item, null);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_account_date);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_account_install_count);
            holder.firstInstallText = (TextView) convertView.findViewById(R.id.tv_account_first_install);
            holder.averageText = (TextView) convertView.findViewById(R.id.tv_account_average);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        //加载下一页
        if(items.size()-i<20&&!isLoading){
            // Fires once fewer than 20 rows remain from i. Example: with 50 items, binding row 31
            // (50-31=19) requests the next page, while row 30 (20) does not.
            isLoading=true;
            fragment.loadLast();
        }

        // A non-empty date marks a normal month row; a null or empty date marks a totals row,
        // drawn on the count background with the label 合计 and no average.
        ReportMonth report = items.get(i).getMonthItem();
        if (null!=report.getmDate()&&report.getmDate().length() >= 1) {
            holder.dateText.setBackgroundResource(R.color.white);
            holder.dateText.setText(report.getmDate());
            holder.countText.setText(report.getmSuccessInstall());

            holder.countText.setBackgroundResource(R.color.white);
            holder.firstInstallText.setText(report.getmFirstInstall());
            holder.firstInstallText.setBackgroundResource(R.color.white);

            // Both strings go through Integer.valueOf, so non-numeric text throws
            // NumberFormatException. Example: "3" first installs over "4" successful gives "0.75".
            // A zero divisor leaves the cell blank, which would otherwise show Infinity or NaN.
            if(Integer.valueOf(report.getmSuccessInstall())!=0){
                holder.averageText.setText(String.valueOf(Integer.valueOf(report.getmFirstInstall()).floatValue()/Integer.valueOf(report.getmSuccessInstall())));
            }else{
                holder.averageText.setText("");
            }
            holder.averageText.setBackgroundResource(R.color.white);
        } else {

            holder.dateText.setBackgroundResource(R.color._account_table_count_bg);
            holder.dateText.setText("合计");
            holder.countText.setText(report.getmSuccessInstall());
            holder.countText.setBackgroundResource(R.color._account_table_count_bg);
            holder.firstInstallText.setText(report.getmFirstInstall());
            holder.firstInstallText.setBackgroundResource(R.color._account_table_count_bg);

            holder.averageText.setText("");
            holder.averageText.setBackgroundResource(R.color._account_table_count_bg);
        }

        return convertView;
    }

    class ItemViewHolder {
        TextView dateText, countText, firstInstallText, averageText;
    }

    class HeaderViewHolder {
        TextView headerText;
    }

    /**
     * Returning the number makes adjacent rows with equal numbers share one sticky header,
     * matching the runs in sectionPositions.
     */
    @Override
    public long getHeaderId(int i) {
        return items.get(i).getNumber();
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.sticky_list_header, viewGroup, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The title is derived from the row's own number, not read from sectionTitles, so headers
        // follow items directly.
        String headerText= formatMonthTitle(items.get(i).getNumber());
        holder.headerText.setText(headerText);

        return convertView;
    }

    //实现SectionIndexer功能
    @Override
    public int getPositionForSection(int i) {
        // Clamps the section index. Example with [0,2,5]: section 7 gives 5 and section -1 gives
        // 0.
        if (i >= sectionPositions.length) {
            i = sectionPositions.length - 1;
        } else if (i < 0) {
            i = 0;
        }
        return sectionPositions[i];
    }

    @Override
    public int getSectionForPosition(int i) {
        // Returns the section before the first start greater than i. With [0,2,5], position 3
        // stops at start 5 and returns 1; position 6 finds no larger start and returns 2.
        for(int j=0;j<sectionPositions.length;j++){
            if (i<sectionPositions[j])
                return j-1;
        }
        return sectionPositions.length-1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    //格式化日期显示
    private String formatMonthTitle(int month){
        if(month>12){
            return String.valueOf(month)+"年";
        }else{
            return String.valueOf(month)+"月份";
        }
    }

    public void clear(){
        // Assigns a new list instead of clearing the current one, so the list given to the
        // constructor and any list returned earlier by getmMonthList keep their rows.
        items=new ArrayList<MonthReportItem>();
        loadedNumbers.clear();
        sectionPositions=new int[0];
        sectionTitles=new String[0];
        notifyDataSetChanged();
    }
    //刷新内容
    public void restore(){
        // Needed after items change; otherwise section lookups use indices from the old list.
        sectionPositions=getSectionPositions();
        sectionTitles=getSectionTitle();
        notifyDataSetChanged();
    }
//追加数据
    public void addList(List<MonthReportItem> list){
        // An empty page is ignored. A page is identified only by its first item's number, so a
        // page is dropped whole if that number was loaded before, even if its later items carry
        // other numbers.
        if(list.size()>=1){
            int newNumber=list.get(0).getNumber();
            boolean exist=false;
            if(loadedNumbers.size()>0){
                for(Integer num:loadedNumbers){
                    if(num==newNumber){
                        exist=true;
                        break;
                    }
                }
            }
            if(!exist) {
                items.addAll(list);
                loadedNumbers.add(newNumber);
                restore();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Callers that change the returned list must call restore() so the sections are rebuilt.
     */
    public List<MonthReportItem> getmMonthList(){
        return items;
    }
    //是否正在加载
    private boolean isLoading=false;
    /**
     * Callers must pass false once a requested page has been handled; until then getView requests
     * no more pages.
     */
    public void setIsLoading(boolean isLoading){
        this.isLoading=isLoading;
    }
}
