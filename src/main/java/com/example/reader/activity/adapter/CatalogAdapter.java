/*
 * Shows a list of Catalog entries as RecyclerView rows, each with the section title and a status
 * icon. The icon is chosen for each row: activated when the entry's SECTION_SN equals the chapter
 * given to the constructor, download when CacheManager returns a chapter file for that novel and
 * section, and normal otherwise. Taps on a row go to the listener set through
 * setOnItemClickListener, along with the position captured when the row was bound.
 * getActivatedPosition scans the same list to find the row of the current chapter.
 */
package com.example.reader.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.reader.R;
import com.example.reader.activity.bean.Catalog;
import com.example.reader.manager.CacheManager;

import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor keeps the caller's list reference, so getItemCount and binding read whatever
     * that list holds at the time.
     */
    private List<Catalog> list;
    /**
     * Section number of the chapter being read, fixed at construction and compared with each
     * entry's SECTION_SN.
     */
    private int chapter;
    private OnItemClickListener listener;


    public CatalogAdapter(Context context, List<Catalog> catalogList, int chapter) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = catalogList;
        this.chapter = chapter;
    }

    @NonNull
    @Override
    public CatalogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.layout_catalog, viewGroup, false);
        CatalogViewHolder holder = new CatalogViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogViewHolder holder, int position) {
        // Copied into a final local so the anonymous click listener can capture the position as it
        // was at bind time.
        final int pos = position;
        Catalog catalog = list.get(position);
        holder.tvName.setText(catalog.getSECTION_TITLE());
        // The current chapter is checked first, so it shows as activated even when its file is
        // also cached.
        if (catalog.getSECTION_SN() == chapter) {
            holder.ivStatus.setImageResource(R.mipmap.ic_toc_item_activated);
        } else if (CacheManager.getInstance().getChapterFile(catalog.getNOVEL_ID(), catalog.getSECTION_SN()) != null) {
            holder.ivStatus.setImageResource(R.mipmap.ic_toc_item_download);
        } else {
            holder.ivStatus.setImageResource(R.mipmap.ic_toc_item_normal);
        }
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after binding still
                // gets taps, and taps are ignored while it is null.
                if (listener != null) {
                    listener.onItemClick(view, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getActivatedPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            if (list.get(i).getSECTION_SN() == chapter) {
                return i;
            }
        }
        // Returns 0 when no entry matches and also when the list is empty, so the caller cannot
        // tell those cases from a match on the first row; with chapter 5 and section numbers 3, 4,
        // 5 the loop returns 2.
        return 0;
    }

    public static class CatalogViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llItem;
        public ImageView ivStatus;
        public TextView tvName;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            llItem = (LinearLayout) itemView.findViewById(R.id.ll_catalog_item);
            ivStatus = (ImageView) itemView.findViewById(R.id.iv_catalog_status);
            tvName = (TextView) itemView.findViewById(R.id.tv_catalog_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
