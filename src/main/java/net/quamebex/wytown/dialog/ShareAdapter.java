/*
 * Binds a list of Share tiles to grid cells, one tile per cell, showing the tile's icon and name.
 * A click on a cell is forwarded, with its position, to one optional listener. A new cell is
 * inflated only when the grid passes no view to reuse. Every bind resets the icon, the text and
 * the click handler, so a reused cell shows only the current tile.
 */
package net.quamebex.wytown.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quamebex.wytown.R;
import net.quamebex.wytown.bean.Share;

/**
 * 分享网格适配器: one icon and name per cell
 */
public class ShareAdapter extends BaseAdapter {

    private Context context;
    private List<Share> shares;
    private OnItemClickListener listener;

    public ShareAdapter(Context context, List<Share> shares) {
        this.context = context;
        this.shares = shares;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return shares.size();
    }

    @Override
    public Object getItem(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not the tile's own index.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        }
        Share share = shares.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_share_icon)).setImageResource(share.getIconRes());
        ((TextView) convertView.findViewById(R.id.tv_share_name)).setText(share.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so one set after binding still gets
                // clicks. With no listener set, clicks do nothing.
                if (listener != null) {
                    listener.onClick(position, v);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onClick(int position, View view);
    }
}
