/*
 * Lists every image path from the media store, newest first, in a grid and returns the chosen
 * paths as a string list. In single mode a tap returns that one path at once. In multi mode taps
 * toggle entries of resultList, which starts from the preselected paths, is capped at maxCount and
 * drives both the row checkmarks and the done button, and that button returns it.
 */
package net.quamebex.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import net.quamebex.wytown.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择界面: 网格列出媒体库中的图片
 */
public class MultiImageSelectorActivity extends AppCompatActivity {

    static final String EXTRA_SELECT_COUNT = "max_select_count";
    static final String EXTRA_SELECT_MULTI = "select_multi";
    static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    private static final String EXTRA_RESULT = "select_result";

    /**
     * Paths in grid order, filled once in onCreate and read by the adapter.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * The current multi-mode selection; it may hold preselected paths that are not in images, and
     * those still count toward the limit.
     */
    private final ArrayList<String> resultList = new ArrayList<>();
    private boolean multi;
    private int maxCount;
    private Button btnCommit;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_default);
        Intent intent = getIntent();
        multi = intent.getBooleanExtra(EXTRA_SELECT_MULTI, false);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        ArrayList<String> origin = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (origin != null) {
            resultList.addAll(origin);
        }

        // Only the file path column is read; a null cursor leaves the grid empty instead of
        // failing.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }

        GridView grid = findViewById(R.id.mis_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select((String) adapter.getItem(position));
            }
        });

        btnCommit = findViewById(R.id.mis_commit);
        // Hidden in single mode, where a tap already returns; updateCommit still runs, so the text
        // is set either way.
        btnCommit.setVisibility(multi ? View.VISIBLE : View.GONE);
        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWith(resultList);
            }
        });
        updateCommit();
    }

    private void select(String path) {
        // Single mode ignores resultList, so preselected paths are not returned.
        if (!multi) {
            ArrayList<String> list = new ArrayList<>();
            list.add(path);
            finishWith(list);
            return;
        }
        // Removal is checked first, so a chosen image can always be unticked even at the limit.
        // Example: with maxCount 3 and 3 chosen, tapping a fourth shows the limit toast and
        // changes nothing, while tapping a chosen one drops the count to 2.
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (resultList.size() >= maxCount) {
            showLimit();
            return;
        } else {
            resultList.add(path);
        }
        // Redraws every row so each checkmark matches the new selection.
        adapter.notifyDataSetChanged();
        updateCommit();
    }

    private void showLimit() {
        Toast.makeText(this, getString(R.string.mis_msg_amount_limit, maxCount), Toast.LENGTH_SHORT).show();
    }

    private void updateCommit() {
        btnCommit.setText(getString(R.string.mis_action_done, resultList.size(), maxCount));
        // An empty selection cannot be committed, so the done button never returns an empty list.
        btnCommit.setEnabled(!resultList.isEmpty());
    }

    private void finishWith(ArrayList<String> list) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, list);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Rows are reused through convertView, so each call sets the image and checkmark again for the
     * new position and never relies on the old row's state.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mis_list_item_image, parent, false);
            }
            String path = (String) getItem(position);
            ImageView image = convertView.findViewById(R.id.mis_image);
            Glide.with(MultiImageSelectorActivity.this).load(new File(path))
                    .placeholder(R.drawable.mis_default_image).centerCrop().into(image);
            convertView.findViewById(R.id.mis_checkmark).setVisibility(multi ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.mis_checkmark).setSelected(resultList.contains(path));
            return convertView;
        }
    }
}
