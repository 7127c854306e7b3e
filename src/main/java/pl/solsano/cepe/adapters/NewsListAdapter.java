package pl.solsano.cepe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.solsano.cepe.R;
import pl.solsano.cepe.objects.News;
import pl.solsano.cepe.utils.Utils;

/**
 * Lists news items with title, description, an unread marker, a start–end time and an image.
 */
public class NewsListAdapter extends BaseAdapter {
    private List<News> objects = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    // This constructor creates a layoutinflater that is used for the row data.
    public NewsListAdapter(Context context, List<News> objects) {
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
    public News getItem(int position) {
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
            rowView = this.layoutInflater.inflate(R.layout.item_news_listview, null);

            // Cache the viewHolder object inside the fresh view
            rowView.setTag(new ViewHolder(rowView));
        }

        // View is already inflated and we have a cache in the form of the ViewHolder
        // Get the viewholder and the associate object at the selected position
        initializeViews(this.getItem(position), (ViewHolder) rowView.getTag());

        return rowView;
    }

    // The "ViewHolder pattern" is used to increase performance. For each
    // news item, we hold some references to the view elements so that we do not have to do
    // findViewById on each item we want to show.
    protected class ViewHolder {
        private TextView textViewNowe;
        private TextView textViewTitle;
        private TextView textViewDesc;
        private TextView textViewTime;
        private ImageView imageView6;

        public ViewHolder(View rowView) {
            this.textViewNowe = (TextView)rowView.findViewById(R.id.textViewNowe);
            this.textViewTitle = (TextView)rowView.findViewById(R.id.textViewTitle);
            this.textViewDesc = (TextView)rowView.findViewById(R.id.textViewDesc);
            this.textViewTime = (TextView)rowView.findViewById(R.id.textViewTime);
            this.imageView6 = (ImageView)rowView.findViewById(R.id.imageView6);
        }
    }

    // This method fills the views with advanced data.
    private void initializeViews(News news, ViewHolder viewHolder) {
        viewHolder.textViewTitle.setText(news.getTittle());
        viewHolder.textViewDesc.setText(news.getDescription());
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout stays the same
        // whether or not the item was seen.
        if (news.isWyswietlone()) {
            viewHolder.textViewNowe.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.textViewNowe.setVisibility(View.VISIBLE);
        }
        // Both ends are shown as day.month.year hour:minute joined by " - ". The formatter uses
        // the default locale and time zone.
        Calendar calendar = Utils.convertStringToDate(news.getDateStart());
        Calendar calendarEnd = Utils.convertStringToDate(news.getDateEnd());
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        viewHolder.textViewTime.setText(sdf.format(calendar.getTime())+" - "+sdf.format(calendarEnd.getTime()));
        setImageResource(viewHolder.imageView6, news.getImage());
    }

    /**
     * Same lookup as for lecturers, but at 100x100 and without a placeholder. With neither a local
     * file nor a link, the ImageView is emptied.
     */
    public void setImageResource(ImageView imageView, String link) {
        File cacheDir = new File(context.getFilesDir().getAbsolutePath() + "/image/");
        String fileName = Utils.getNameFromFile(link);
        File imageFile = new File(cacheDir.getPath() + "/" + fileName);
        // An empty name would make the path the image directory itself, so it is excluded.
        if (imageFile.exists() && !(fileName.equals(""))) {
            Picasso.with(context).load(imageFile).resize(100, 100).centerCrop().into(imageView);
        } else {
            String url = context.getString(R.string.apiurl) + link;
            if (link != null && !link.isEmpty()) {
                Picasso.with(context).load(url).resize(100, 100).centerCrop().into(imageView);
            } else {
                // A recycled row would otherwise keep, or still receive, the previous item's image.
                Picasso.with(context).cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }
        }
    }
}
