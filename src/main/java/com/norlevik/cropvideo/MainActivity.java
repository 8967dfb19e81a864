/*
 * Collects a source video and six numbers, then passes them to SavingActivity as extras, and lists
 * finished clips for playback. The chosen path lives in videoPath, which only onActivityResult
 * sets after the picker returns and which startCrop reads, so a crop click before a pick only
 * shows a toast. onResume rebuilds the list adapter from the CroppingVideos folder each time the
 * screen returns, so a clip saved by SavingActivity appears when the user comes back. Tapping a
 * row opens PlayVideo with that file's absolute path.
 */
package com.norlevik.cropvideo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;

/**
 * Picks a source video, takes the time range and the crop rectangle, and starts SavingActivity.
 * Below, it lists the videos saved in CroppingVideos; a tap plays one in PlayVideo.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that ties the picker's result to onActivityResult; results with any other code
     * are ignored there.
     */
    private static final int PICK_VIDEO = 1;
    /**
     * Stays null until a pick yields a path; a content URI with no MediaStore row also leaves it
     * null.
     */
    private String videoPath;
    private TextView pathView;
    private EditText startField, endField, xField, yField, widthField, heightField;
    private Recyclerview1 videoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pathView = findViewById(R.id.tvPath);
        startField = findViewById(R.id.etStart);
        endField = findViewById(R.id.etEnd);
        xField = findViewById(R.id.etX);
        yField = findViewById(R.id.etY);
        widthField = findViewById(R.id.etWidth);
        heightField = findViewById(R.id.etHeight);
        videoList = findViewById(R.id.rvVideos);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        // The empty view must be set before setAdapter, which applies it.
        videoList.setEmptyView(findViewById(R.id.tvEmpty));
        findViewById(R.id.btnSelect).setOnClickListener(this);
        findViewById(R.id.btnCrop).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same folder rule as SavingActivity's output.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File root = isSDPresent ? Environment.getExternalStorageDirectory() : getFilesDir();
        // listFiles returns null when the folder is missing or isn't a directory; the empty array
        // below keeps the adapter working and lets the empty view show.
        File[] files = new File(root, "CroppingVideos").listFiles();
        if (files == null) {
            files = new File[0];
        }
        // File compares by path name, so "a.mp4" sorts before "b.mp4" and the rows follow that
        // order.
        Arrays.sort(files);
        videoList.setAdapter(new VideoAdapter(files));
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons and branches on the clicked view's id.
        switch (v.getId()) {
            case R.id.btnSelect:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("video/*");
                startActivityForResult(pick, PICK_VIDEO);
                break;
            case R.id.btnCrop:
                startCrop();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // A file URI already holds the path; any other scheme is looked up through the content
            // resolver.
            videoPath = "file".equals(uri.getScheme()) ? uri.getPath() : queryPath(uri);
            pathView.setText(videoPath);
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row for the URI and closes the cursor it
     * opened; returns null when the resolver gives no cursor or no rows.
     */
    private String queryPath(Uri uri) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private void startCrop() {
        if (videoPath == null) {
            Toast.makeText(this, R.string.choose_video, Toast.LENGTH_SHORT).show();
            return;
        }
        // All six fields must hold text; the first blank one stops here with a toast, and nothing
        // starts.
        EditText[] fields = {startField, endField, xField, yField, widthField, heightField};
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, R.string.fill_fields, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        int start = readInt(startField);
        // The end field holds a time, not a length: start 1 and end 3 give length 2, so "min" is
        // "1", "max" is "2" and "gap" is 2000, the length in milliseconds.
        int length = readInt(endField) - start;
        Intent intent = new Intent(this, SavingActivity.class);
        intent.putExtra("videopath", videoPath);
        intent.putExtra("min", String.valueOf(start));
        // buildCropCommand passes "max" to ffmpeg's -t, which reads a length.
        intent.putExtra("max", String.valueOf(length));
        intent.putExtra("gap", length * 1000);
        intent.putExtra("cropRect.left", readInt(xField));
        intent.putExtra("cropRect.top", readInt(yField));
        // buildCropCommand reads right and bottom as the width and the height.
        intent.putExtra("cropRect.right", readInt(widthField));
        intent.putExtra("cropRect.bottom", readInt(heightField));
        startActivity(intent);
    }

    /**
     * Trims first, so " 12" reads as 12; the trimmed text goes to Integer.parseInt as it is.
     */
    private static int readInt(EditText field) {
        return Integer.parseInt(field.getText().toString().trim());
    }

    /**
     * Shows one row per file in the array it is given; onResume builds a new adapter on every
     * resume instead of updating this one.
     */
    class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final File[] files;

        VideoAdapter(File[] files) {
            this.files = files;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root view of simple_list_item_1 is a TextView, which is what onBindViewHolder
            // casts itemView to.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the plain
            // row.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final File file = files[position];
            ((TextView) holder.itemView).setText(file.getName());
            // The listener is set again on every bind, so a recycled row opens the file now at its
            // position, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, PlayVideo.class);
                    intent.putExtra("path", file.getAbsolutePath());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.length;
        }
    }
}
