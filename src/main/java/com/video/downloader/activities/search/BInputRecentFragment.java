/*
 * Lists the search-history keywords on the search screen. initView sets up the list and hands this
 * fragment to SearchHistoryTask on the TaskExecutor. The adapter takes rows through addAll and the
 * footer through setFooterView. It shows the footer as one extra last row, only while there is at
 * least one keyword and a footer has been set. Each row wires two listeners that receive this
 * fragment and the row's keyword.
 */
package com.video.downloader.activities.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.base.XXBaseFragment;
import com.video.downloader.bean.InputRecentItem;

import java.util.ArrayList;
import java.util.List;

import all.video.downloader.video.saver.R;
import app.async.TaskExecutor;
import app.search.SearchHistoryTask;
import app.search.SearchItemClickListener;
import app.search.SearchSuggestClickListener;

/**
 * The search screen's list of the user's recent keywords, filled by {@link SearchHistoryTask}
 * with its "clear search history" footer: a row's tap searches its keyword, the row's fill
 * control only puts it into the search field.
 */
public class BInputRecentFragment extends XXBaseFragment {

    public RecentAdapter adapter;
    public View footerView;

    @Override
    public int getLayoutId() {
        return R.layout.f_fragment_input_recent;
    }

    @Override
    public void initView(View view) {
        RecyclerView list = view.findViewById(R.id.rv_input_recent);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecentAdapter();
        list.setAdapter(adapter);
        TaskExecutor.getInstance().submit(new SearchHistoryTask(this));
    }

    /**
     * The keyword rows, then the footer while there is a row.
     */
    public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final List<InputRecentItem> items = new ArrayList<>();
        private View footer;

        /**
         * Appends without clearing, so passing the same list twice shows each keyword twice. The
         * whole list is redrawn afterwards.
         */
        public void addAll(List<InputRecentItem> list) {
            items.addAll(list);
            notifyDataSetChanged();
        }

        public void setFooterView(View view) {
            footer = view;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 to size-1 are keyword rows (type 0), and the one position after them is
            // the footer (type 1). With 3 keywords, position 3 is the footer.
            return position < items.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = viewType == 0
                    ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_recent, parent, false) : footer;
            // A view can have only one parent. The single footer view may still be attached from
            // an earlier holder, and RecyclerView throws when it adds a view that already has a
            // parent, so the footer is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer row brings its own content and needs no binding.
            if (position >= items.size()) {
                return;
            }
            String keyword = items.get(position).getContent();
            ((TextView) holder.itemView.findViewById(R.id.tv_recent_item)).setText(keyword);
            // The row and its fill icon get different listeners with the same keyword: the whole
            // row searches, while the icon only fills the field.
            holder.itemView.setOnClickListener(new SearchSuggestClickListener(BInputRecentFragment.this, keyword));
            holder.itemView.findViewById(R.id.iv_recent_item).setOnClickListener(new SearchItemClickListener(BInputRecentFragment.this, keyword));
        }

        @Override
        public int getItemCount() {
            // Example: 3 keywords with a footer give 4 rows, and no keywords give 0, so an empty
            // history hides the footer. Without a footer the count is just the keywords.
            return items.isEmpty() || footer == null ? items.size() : items.size() + 1;
        }
    }
}
