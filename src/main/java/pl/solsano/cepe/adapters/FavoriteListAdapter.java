/*
 * Turns the favorite LectureData list into rows like the agenda rows, plus a date header that
 * groups consecutive lectures by day. getView recycles rows through a ViewHolder kept in the view
 * tag. initializeViews fills in the time, topic, description and date header, then setLecturers
 * and setClassrooms rebuild the lecturer and room entries by querying each comma-separated id. The
 * star toggles and saves the favorite flag without touching reminders. The nested entries open
 * LecturerDetailsActivity or, unless the first stored Header disables the map,
 * MapaObiektuActivity.
 */
package pl.solsano.cepe.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.solsano.cepe.MapaObiektuActivity;
import pl.solsano.cepe.R;
import pl.solsano.cepe.appactivities.LecturerDetailsActivity;
import pl.solsano.cepe.menuactivities.FavoriteFragment;
import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.objects.Room;
import pl.solsano.cepe.utils.Utils;

public class FavoriteListAdapter extends BaseAdapter {
    private FavoriteFragment fragment;

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * This is the caller's list itself. initializeViews also reads the element before each
     * position from it, so the order here must match the displayed order for the date headers to
     * come out right.
     */
    private List<LectureData> objects = new ArrayList<>();

    public FavoriteListAdapter(Context context, List<LectureData> objects, FavoriteFragment fragment) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public LectureData getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are added, removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A row is inflated only when none can be recycled; otherwise its holder comes back from
        // the tag and every field gets rebound.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_favorite_listview, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initializeViews(getItem(position), mViewHolder, position);
        return convertView;
    }

    /**
     * Same cached child views as the agenda row, plus textViewDate for the day header.
     */
    protected class ViewHolder {
        private TextView textViewTime;
        private TextView textViewDate;
        private ImageView imageViewFavorite;
        private TextView textViewTittle;
        private TextView textViewDescription;
        private LinearLayout layoutPrelegenci;
        private LinearLayout layoutSale;

        public ViewHolder(View view) {
            textViewTime = (TextView) view.findViewById(R.id.textViewTime);
            textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            imageViewFavorite = (ImageView) view.findViewById(R.id.imageViewFavorite);
            textViewTittle = (TextView) view.findViewById(R.id.textViewTittle);
            textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);

            layoutPrelegenci = (LinearLayout) view.findViewById(R.id.layoutPrelegenci);
            layoutSale = (LinearLayout) view.findViewById(R.id.layoutSale);
        }
    }

    private void initializeViews(LectureData lectureData, ViewHolder viewHolder, int position) {
        viewHolder.textViewTittle.setText(lectureData.getTopic());
        // Takes characters 11 to 15 of each timestamp as HH:mm. For "YYYY-MM-DD 14:00:00" that is
        // "14:00", so the row reads like "14:00 - 15:30". Strings shorter than 16 characters
        // throw.
        viewHolder.textViewTime.setText(lectureData.getStart().substring(11, 16) + " - " + lectureData.getEnd().substring(11, 16));

        // VISIBLE is set again explicitly because a recycled row may come from one whose
        // description was hidden.
        if(lectureData.getDescription() != null && !lectureData.getDescription().isEmpty()) {
            viewHolder.textViewDescription.setVisibility(View.VISIBLE);
            viewHolder.textViewDescription.setText(lectureData.getDescription());
        } else {
            viewHolder.textViewDescription.setVisibility(View.GONE);
        }

        // The date header is shown only on the first lecture of each day
        if(position >= 1 && lectureData.getLectureDayString().equals(objects.get(position - 1).getLectureDayString())) {
            // Only the previous item is compared, so each day gets a single header only when the
            // list is grouped by day. For day strings A, A, B, A, headers appear at positions 0, 2
            // and 3.
            viewHolder.textViewDate.setVisibility(View.GONE);
        } else {
            viewHolder.textViewDate.setVisibility(View.VISIBLE);

            // When convertStringToDate returns null, the header text is not set here. Any
            // exception while parsing or formatting writes "Brak daty" instead.
            try {
                Calendar LectureCal = Utils.convertStringToDate(lectureData.getLectureDayString());
                if(LectureCal != null) {
                    // Day, month and four-digit year separated by dots, then the full weekday name
                    // in parentheses, in the device's default locale.
                    SimpleDateFormat format = new SimpleDateFormat ("dd.MM.yyyy (EEEE)");
                    viewHolder.textViewDate.setText(format.format(LectureCal.getTime()));
                }
            } catch (Exception e) {
                viewHolder.textViewDate.setText("Brak daty");
            }
        }

        setLecturers(lectureData, viewHolder);
        setClassrooms(lectureData, viewHolder);

        if (lectureData.isFavorite()) {
            viewHolder.imageViewFavorite.setImageResource(R.drawable.star_yellow);
        } else {
            viewHolder.imageViewFavorite.setImageResource(R.drawable.star_white);
        }
        // The star's tag holds the lecture so the listener acts on the item bound in this call.
        viewHolder.imageViewFavorite.setTag(lectureData);

        viewHolder.imageViewFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LectureData lectureData = (LectureData) v.getTag();

                // Flips the flag, swaps the icon, shows a toast and saves. The item stays in
                // objects here, so an unfavorited lecture remains listed with a white star.
                if (lectureData.isFavorite()) {
                    lectureData.setFavorite(false);
                    ((ImageView)v).setImageResource(R.drawable.star_white);
                    Toast.makeText(context, "Usunięto z ulubionych.", Toast.LENGTH_SHORT).show();

                } else {
                    lectureData.setFavorite(true);
                    ((ImageView)v).setImageResource(R.drawable.star_yellow);
                    Toast.makeText(context, "Dodano do ulubionych.", Toast.LENGTH_SHORT).show();
                }
                lectureData.save();
            }
        });
    }

    private void setClassrooms(LectureData lectureData, ViewHolder viewHolder) {
        // Clears the rooms left over from whatever lecture this recycled row showed before.
        viewHolder.layoutSale.removeAllViews();

        List<Room> rooms = new ArrayList<>();
        // Ids are split on commas and stripped of quotes, so "\"3\",\"7\"" gives the queries 3 and
        // 7. Ids with no Room are skipped, and only the first match of each is used.
        String room_ids[] = lectureData.getRoomsIdString().split(",");
        for (int i=0; i< room_ids.length; i++) {
            List<Room> data_setRepository = Room.find(Room.class, "room_id = ?", room_ids[i].replace("\"", ""));

            if(data_setRepository.size() > 0) {
                rooms.add(data_setRepository.get(0));
            }
        }
        Log.d("Krko cepe", lectureData.getTopic() + ": " + rooms.size() + " sal");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(Room room : rooms) {
            View customView = inflater.inflate(R.layout.item_room, null);
            TextView roomName = (TextView) customView.findViewById(R.id.textView6);
            RelativeLayout layout = (RelativeLayout) customView.findViewById(R.id.roomItemRelativeLayout);
            layout.setTag(room.getId());
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    List<Header> headers = Header.listAll(Header.class);
                    // The map opens unless a Header exists whose first entry reports the map as
                    // unavailable. With zero Header rows the tap still proceeds.
                    if (headers.size() !=0 && !headers.get(0).isMapAvailable()) {
                        return;
                    }

                    Intent intent = new Intent(context, MapaObiektuActivity.class);
                    // The Room database id is read back from the tag and passed as "room_db_id".
                    intent.putExtra("room_db_id", (Long)view.getTag());
                    context.startActivity(intent);
                }
            });

            SpannableString content = new SpannableString(room.getName());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            roomName.setText(content);

            viewHolder.layoutSale.addView(customView);
        }
    }

    private void setLecturers(LectureData lectureData, ViewHolder viewHolder) {
        // Rebuilds the lecturer entries with the same clear, query and inflate steps as
        // setClassrooms.
        viewHolder.layoutPrelegenci.removeAllViews();

        List<Lecturer> lecturers = new ArrayList<>();

        String lecturer_ids[] = lectureData.getLecturersIdString().split(",");
        for (int i = 0; i < lecturer_ids.length; i++) {

            List<Lecturer> data = Lecturer.find(Lecturer.class, "lecturer_id = ?", lecturer_ids[i].replace("\"",""));
            if(data.size() > 0) {
                lecturers.add(data.get(0));
            }
        }
        Log.d("Krko cepe", lectureData.getTopic() + ": " + lecturers.size() + " sal");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(Lecturer lecturer : lecturers) {
            View customView = inflater.inflate(R.layout.item_person, null);
            TextView lecturersName = (TextView) customView.findViewById(R.id.textView6);
            RelativeLayout layout = (RelativeLayout) customView.findViewById(R.id.itemPersonRelativeLayout);
            // The lecturer's database id is kept in the tag and sent as "LecturerId" when the
            // entry is tapped.
            layout.setTag(lecturer.getId());
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, LecturerDetailsActivity.class);
                    intent.putExtra("LecturerId", (Long)view.getTag());
                    context.startActivity(intent);
                }
            });

            String lecturerFullName = "";
            // The title is prefixed only when it is not empty. Title T, name N and surname S give
            // "T N S", while an empty title gives "N S".
            if(lecturer.getTitle().equals(""))
                lecturerFullName = lecturer.getName() + " " + lecturer.getSurname();
            else
                lecturerFullName = lecturer.getTitle() + " " + lecturer.getName() + " " + lecturer.getSurname();

            // An underline across the full length of the name marks the entry as tappable.
            SpannableString content = new SpannableString(lecturerFullName);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            lecturersName.setText(content);

            viewHolder.layoutPrelegenci.addView(customView);
        }
    }
}
