/*
 * Shows company names as a filterable dropdown list. The constructor takes the full company list;
 * the filter from getFilter copies companies whose name contains the typed text into
 * showCompanyList; getCount, getItem and getView read only that filtered list. Until a filter has
 * run, showCompanyList is empty, so the adapter reports zero rows.
 */
package com.pelnotra.supplieshousekeeper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.bean.Company;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;

public class SearchAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "SearchAutoCompleteAdapter";

    private Context context;
    private ArrayList<Company> companies;
    /**
     * The rows currently displayed. performFiltering clears and refills this same list object in
     * place.
     */
    private ArrayList<Company> showCompanyList = new ArrayList<>();
    /**
     * Fixed at construction, so filtering scans only the first size entries of companies, even if
     * that list later grows.
     */
    private final int size;

    public SearchAutoCompleteAdapter(Context context, ArrayList<Company> companies) {
        this.context = context;
        this.companies = companies;

        size = companies.size();
    }

    @Override
    public int getCount() {
        return showCompanyList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the company's name string rather than the Company, so callers of getItem get
        // text only.
        return showCompanyList.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, which avoids repeating the
        // findViewById lookup.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_searchauto, null);
            viewHolder = new ViewHolder();
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_companyname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv.setText(showCompanyList.get(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering has already refilled showCompanyList, so the results object is
                // ignored and the list is only told to redraw.
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                LoggerUtil.e(TAG, "constraint:" + constraint);
                FilterResults mFilterResults = new FilterResults();

                showCompanyList.clear();

                for (int i = 0; i < size; i++) {
                    Company company = companies.get(i);

                    // The match is a case-sensitive substring test: "ste" keeps "Westend" but not
                    // "Steel".
                    if (company.getName().contains(constraint)) {
                        showCompanyList.add(company);
                    }
                }

                mFilterResults.values = showCompanyList;
                mFilterResults.count = showCompanyList.size();
                return mFilterResults;
            }
        };
    }
}
