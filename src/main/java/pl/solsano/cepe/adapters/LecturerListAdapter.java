package pl.solsano.cepe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.solsano.cepe.R;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.utils.Utils;

/**
 * Lists lecturers with an optional title, full name and photo.
 */
public class LecturerListAdapter extends BaseAdapter {
    private List<Lecturer> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    // This constructor creates a layoutinflater that is used for the row data.
    public LecturerListAdapter(Context context, List<Lecturer> objects) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    // This returns the counting of the parsed data.
    @Override
    public int getCount() {
        return this.objects.size();
    }

    @Override
    public Lecturer getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // The adapter uses an inner "ViewHolder class" that is used to display
    // the row data.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = this.layoutInflater.inflate(R.layout.item_prelegenci_listview, null);

            // Cache the viewHolder object inside the fresh view
            rowView.setTag(new ViewHolder(rowView));
        }

        // View is already inflated and we have a cache in the form of the ViewHolder
        // Get the viewholder and the associate object at the selected position
        initializeViews(this.getItem(position), (ViewHolder) rowView.getTag(), position);

        return rowView;
    }

    // The "ViewHolder pattern" is used to increase performance. For each
    // LecturerItem, we hold some references to the view elements so that we do not have to do
    // findViewById on each item we want to show.
    protected class ViewHolder {
        private CircleImageView imageLecturer;
        private TextView title;
        private TextView name;
        private TextView sesions;
        private LinearLayout sesionLayout;

        public ViewHolder(View rowView) {
            this.imageLecturer = (CircleImageView) rowView.findViewById(R.id.imageViewLecturer);
            this.title = (TextView) rowView.findViewById(R.id.textViewTittle);
            this.name = (TextView)  rowView.findViewById(R.id.textViewTittleName);
        }
    }

    // This method fills the views with advanced data.
    private void initializeViews(Lecturer lecturer, ViewHolder viewHolder, int position) {
        // The title is hidden when null or empty. It is made visible again otherwise because
        // recycled rows may have it GONE.
        if (lecturer.getTitle() != null && !lecturer.getTitle().isEmpty()) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(lecturer.getTitle());
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }
        viewHolder.name.setText(lecturer.getName() + " " + lecturer.getSurname());

        setImageResource(viewHolder.imageLecturer, lecturer.getImage());
    }

    /**
     * Replaces the list instead of appending to it. The passed list becomes the adapter's own.
     */
    public void addAll(List<Lecturer> lists) {
        this.objects = lists;
        notifyDataSetChanged();
    }

    /**
     * A local copy under filesDir/image/ named after the link wins. Otherwise the image is fetched
     * from apiurl + link, and with no link the placeholder is shown. Output is 80x80,
     * center-cropped.
     */
    public void setImageResource(ImageView imageView, String link) {
        File cacheDir = new File(context.getFilesDir().getAbsolutePath() + "/image/");
        String fileName = Utils.getNameFromFile(link);
        File imageFile = new File(cacheDir.getPath() + "/" + fileName);
        // With an empty name the path points at the image directory itself, which may exist, so it
        // must not be loaded as a file.
        if (imageFile.exists() && !(fileName.equals(""))) {
            Picasso.with(context).load(imageFile).resize(80, 80).centerCrop().into(imageView);
        } else {
            String url = context.getString(R.string.apiurl) + link;
            if (link != null && !link.isEmpty()) {
                Picasso.with(context).load(url).placeholder(R.drawable.human_grey).resize(80, 80).centerCrop().into(imageView);
            } else {
                // Cancelling the pending request and setting the placeholder explicitly keep a
                // recycled row from showing the previous lecturer's photo.
                Picasso.with(context).cancelRequest(imageView);
                imageView.setImageResource(R.drawable.human_grey);
            }
        }
    }
}
