/*
 * Turns a list of LectureData into agenda rows, each with a time range, topic, optional
 * description, favorite star and tappable lists of lecturers and rooms. getView recycles row views
 * through a ViewHolder kept in the view tag and passes each item to initializeViews.
 * initializeViews fills in the text, then calls setLecturers and setClassrooms to rebuild the
 * nested entries from database queries. Tapping the star toggles the favorite flag, sets or
 * deletes a reminder through Utils and saves the item. Tapping a lecturer opens
 * LecturerDetailsActivity, and tapping a room opens MapaObiektuActivity unless the first stored
 * Header disables the map.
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

import java.util.ArrayList;
import java.util.List;

import pl.solsano.cepe.MapaObiektuActivity;
import pl.solsano.cepe.R;
import pl.solsano.cepe.appactivities.LecturerDetailsActivity;
import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Lecturer;
import pl.solsano.cepe.objects.Room;
import pl.solsano.cepe.utils.Utils;

public class AgendaListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The constructor replaces this empty list with the caller's own list, without copying it, so
     * the caller's later changes appear after the adapter is notified.
     */
    private List<LectureData> objects = new ArrayList<>();

    public AgendaListAdapter(Context context, List<LectureData> objects) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public LectureData getItem(int position) {
        return objects.get(position);
    }

    /**
     * The position serves as the id, so an id follows the slot rather than the lecture when the
     * list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A row is inflated only when there is no view to recycle. A recycled row brings back its
        // holder from the tag, so initializeViews must reset every field it touches.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_agenda_listview, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initializeViews(getItem(position), mViewHolder);
        return convertView;
    }

    /**
     * Caches a row's child views so that each bind skips findViewById. layoutPrelegenci receives
     * the lecturer entries and layoutSale the room entries.
     */
    protected class ViewHolder {
        private TextView textViewTime;
        private ImageView imageViewFavorite;
        private TextView textViewTittle;
        private TextView textViewDescription;
        private LinearLayout layoutPrelegenci;
        private LinearLayout layoutSale;

        public ViewHolder(View view) {
            textViewTime = (TextView) view.findViewById(R.id.textViewTime);
            imageViewFavorite = (ImageView) view.findViewById(R.id.imageViewFavorite);
            textViewTittle = (TextView) view.findViewById(R.id.textViewTittle);
            textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);

            layoutPrelegenci = (LinearLayout) view.findViewById(R.id.layoutPrelegenci);
            layoutSale = (LinearLayout) view.findViewById(R.id.layoutSale);
        }
    }

    private void initializeViews(LectureData lectureData, ViewHolder viewHolder) {
        viewHolder.textViewTittle.setText(lectureData.getTopic());
        // Characters 11 to 15 of each timestamp are taken as the clock time. For a value such as
        // "YYYY-MM-DD 09:30:00", substring(11, 16) gives "09:30", so the row reads like "09:30 -
        // 11:00". A string shorter than 16 characters throws.
        viewHolder.textViewTime.setText(lectureData.getStart().substring(11, 16) + " - " + lectureData.getEnd().substring(11, 16));
        // A null or empty description is hidden with GONE so it takes no space. VISIBLE has to be
        // set again in the other branch because the row may have been recycled from one that hid
        // it.
        if(lectureData.getDescription() != null && !lectureData.getDescription().isEmpty()) {
            viewHolder.textViewDescription.setVisibility(View.VISIBLE);
            viewHolder.textViewDescription.setText(lectureData.getDescription());
        } else {
            viewHolder.textViewDescription.setVisibility(View.GONE);
        }

        setLecturers(lectureData, viewHolder);
        setClassrooms(lectureData, viewHolder);

        if (lectureData.isFavorite()) {
            viewHolder.imageViewFavorite.setImageResource(R.drawable.star_yellow);
        } else {
            viewHolder.imageViewFavorite.setImageResource(R.drawable.star_white);
        }
        // The listener reads the lecture back from this tag, so the star always acts on the item
        // bound in this call.
        viewHolder.imageViewFavorite.setTag(lectureData);

        viewHolder.imageViewFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LectureData lectureData = (LectureData) v.getTag();

                // Flips the flag, swaps the star icon and either deletes or schedules the
                // lecture's reminder. save then stores the new flag in both cases.
                if (lectureData.isFavorite()) {
                    lectureData.setFavorite(false);
                    ((ImageView)v).setImageResource(R.drawable.star_white);
                    Toast.makeText(context, "Usunięto z ulubionych.", Toast.LENGTH_SHORT).show();
                    Utils.deleteFavoriteReminder(context, lectureData);

                } else {
                    lectureData.setFavorite(true);
                    ((ImageView)v).setImageResource(R.drawable.star_yellow);
                    Toast.makeText(context, "Dodano do ulubionych.", Toast.LENGTH_SHORT).show();

                    Utils.setReminder(context, lectureData);
                }
                lectureData.save();
            }
        });
    }

    private void setClassrooms(LectureData lectureData, ViewHolder viewHolder) {
        // Old room entries are removed first, because a recycled row still holds the previous
        // lecture's rooms.
        viewHolder.layoutSale.removeAllViews();

        List<Room> rooms = new ArrayList<>();
        // The id string is comma separated and may contain quotes. For "\"3\",\"7\"" the split
        // gives "\"3\"" and "\"7\"", which become 3 and 7 before each room_id query. Ids with no
        // matching Room are skipped, and only the first match of each is kept.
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
                    // The tap is ignored only when a Header exists and the first one reports the
                    // map as unavailable; with no Header rows the map still opens.
                    if (headers.size() !=0 && !headers.get(0).isMapAvailable()) {
                        return;
                    }

                    Intent intent = new Intent(context, MapaObiektuActivity.class);
                    // The room's database id, read back from the tag, goes to the map screen as
                    // "room_db_id".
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
        // Follows the same clear, query and rebuild steps as setClassrooms, with lecturer ids in
        // place of room ids.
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
            // The database id rides in the tag so the shared click listener knows which lecturer
            // to open as "LecturerId".
            layout.setTag(lecturer.getId());
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, LecturerDetailsActivity.class);
                    intent.putExtra("LecturerId", (Long)view.getTag());
                    context.startActivity(intent);
                }
            });

            String lecturerFullName = "";
            // An empty title is left out to avoid a leading space. For title T, name N and surname
            // S the text is "T N S", or "N S" when the title is empty.
            if(lecturer.getTitle().equals(""))
                lecturerFullName = lecturer.getName() + " " + lecturer.getSurname();
            else
                lecturerFullName = lecturer.getTitle() + " " + lecturer.getName() + " " + lecturer.getSurname();

            // The UnderlineSpan runs from 0 to the string's length, so the whole name is
            // underlined.
            SpannableString content = new SpannableString(lecturerFullName);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            lecturersName.setText(content);

            viewHolder.layoutPrelegenci.addView(customView);
        }
    }
}
