// Stand-in for awesome-image-picker (in.myinnos.awesomeimagepicker), which no registry here serves: a plain list for picking image files from the public Pictures folder.
package in.myinnos.awesomeimagepicker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import in.myinnos.awesomeimagepicker.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image files directly in the public Pictures folder, lets the user check up to the
 * int extra "limit" of them (default 1), and on "Done" returns them as the parcelable array list
 * extra "images". Back returns RESULT_CANCELED.
 */
public class AlbumSelectActivity extends Activity {
    private static final String[] IMAGE_SUFFIXES = {
            ".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp"};

    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select images");
        limit = getIntent().getIntExtra("limit", 1);
        files.addAll(findImages());

        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The list has already toggled the row; undo a check that goes over the limit.
            if (listView.isItemChecked(position) && listView.getCheckedItemCount() > limit) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "Limit is " + limit, Toast.LENGTH_SHORT).show();
            }
        });

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> finishWithSelection());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(done, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void finishWithSelection() {
        ArrayList<Image> images = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int position = 0; position < files.size(); position++) {
            if (checked != null && checked.get(position)) {
                images.add(new Image(files.get(position).getAbsolutePath()));
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        finish();
    }

    /** Image files directly in the public Pictures folder, sorted by name. */
    private static List<File> findImages() {
        // Reads only the files directly in public Pictures, unlike the library, which lists albums
        // from the media store.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] entries = folder == null ? null : folder.listFiles();
        List<File> images = new ArrayList<>();
        if (entries == null) {
            return images;
        }
        for (File entry : entries) {
            if (entry.isFile() && isImageName(entry.getName())) {
                images.add(entry);
            }
        }
        images.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(File::getName));
        return images;
    }

    private static boolean isImageName(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return Arrays.stream(IMAGE_SUFFIXES).anyMatch(lower::endsWith);
    }
}
