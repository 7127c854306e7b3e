/*
 * Binds a list of LectureData records to list rows. Each row shows the lecture's time range,
 * topic, optional description, the names of the sections that contain it, a row of clickable room
 * names and a favourite star. getView reuses recycled rows through a ViewHolder kept in the row's
 * tag, and initializeViews then refills every view, because a recycled row still holds the
 * previous lecture's content. Sessions and rooms are read from the database on every bind. Tapping
 * the star toggles and saves the favourite flag. Tapping a room opens MapaObiektuActivity with
 * that room's database id, unless a stored Header turns the map off.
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
import java.util.Arrays;
import java.util.List;

import pl.solsano.cepe.MapaObiektuActivity;
import pl.solsano.cepe.R;
import pl.solsano.cepe.objects.Header;
import pl.solsano.cepe.objects.LectureData;
import pl.solsano.cepe.objects.Room;
import pl.solsano.cepe.objects.Section;

public class LecturerDetailsListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list reference, so changes the
     * caller makes to that list appear after notifyDataSetChanged.
     */
    private List<LectureData> objects = new ArrayList<>();
    /**
     * Used for the favourite Toasts, the system inflater in setClassrooms and starting the map
     * activity.
     */
    private Context context;
    private LayoutInflater layoutInflater;

    // This constructor creates a layoutinflater that is used for the row data.
    public LecturerDetailsListAdapter(Context context, List<LectureData> objects) {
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
    public LectureData getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not stay with an item if the list is reordered.
        return position;
    }

    // The adapter uses an inner "ViewHolder class" that is used to display
    // the row data.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = this.layoutInflater.inflate(R.layout.item_lecturer_details_listview, null);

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
        // LECTURES DETAILS
        private ImageView imageViewFavorite;
        private TextView textViewTime;
        private TextView textViewDescription;
        private TextView textViewTittle;
        private TextView textViewSessions;
        private LinearLayout layoutSale;
        private LinearLayout layoutPrelegenci;

        public ViewHolder(View rowView) {
            this.imageViewFavorite = (ImageView) rowView.findViewById(R.id.imageViewFavorite);
            this.textViewTime = (TextView) rowView.findViewById(R.id.textViewTime);
            this.textViewDescription = (TextView)  rowView.findViewById(R.id.textViewDescription);
            this.textViewTittle = (TextView)  rowView.findViewById(R.id.textViewTittle);
            this.textViewSessions = (TextView)  rowView.findViewById(R.id.textViewSessions);
            this.layoutSale = (LinearLayout) rowView.findViewById(R.id.layoutSale);
        }
    }

    // This method fills the views with advanced data.
    private void initializeViews(LectureData lectureData, ViewHolder viewHolder, int position) {
        // Takes the characters at indexes 11 to 15 of both the start and end strings, so each must
        // be at least 16 characters long; a shorter one throws StringIndexOutOfBoundsException and
        // the row fails to bind.
        viewHolder.textViewTime.setText(lectureData.getStart().substring(11,16) + " - " + lectureData.getEnd().substring(11,16));
        viewHolder.textViewTittle.setText(lectureData.getTopic());
        // The description is hidden when it is null or empty. It is set back to VISIBLE in the
        // other branch because a recycled row may have been hidden for an earlier lecture.
        if (lectureData.getDescription() != null && !lectureData.getDescription().isEmpty()) {
            viewHolder.textViewDescription.setVisibility(View.VISIBLE);
            viewHolder.textViewDescription.setText(lectureData.getDescription());
        } else {
            viewHolder.textViewDescription.setVisibility(View.GONE);
        }
        // Both helpers clear and rebuild their views on every bind, so a recycled row never shows
        // another lecture's sessions or rooms.
        setSessions(lectureData, viewHolder);
        setClassrooms(lectureData, viewHolder);
        // The icon is set in both branches so a recycled row cannot keep the previous lecture's
        // star.
        if(lectureData.isFavorite()) {
            viewHolder.imageViewFavorite.setImageResource(R.drawable.star_yellow);
        } else {
            viewHolder.imageViewFavorite.setImageResource(R.drawable.star_white);
        }
        // The click handler reads the lecture back from this tag, so it always acts on the record
        // bound most recently to this row.
        viewHolder.imageViewFavorite.setTag(lectureData);
        viewHolder.imageViewFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LectureData data = (LectureData)view.getTag();
                // Flips the flag, swaps the icon to match and shows a short Toast. The change is
                // then persisted for either direction.
                if(data.isFavorite()) {
                    data.setFavorite(false);
                    ((ImageView) view).setImageResource(R.drawable.star_white);
                    Toast.makeText(context, "Usunięto z ulubionych." ,Toast.LENGTH_SHORT).show();
                } else {
                    data.setFavorite(true);
                    ((ImageView) view).setImageResource(R.drawable.star_yellow);
                    Toast.makeText(context, "Dodano do ulubionych." ,Toast.LENGTH_SHORT).show();
                }
                data.save();
            }
        });
    }

    private void setSessions(LectureData lectureData, ViewHolder viewHolder) {
        // Stays empty when no section lists this lecture, which clears any text left from a
        // recycled row.
        String outText = "";
        try {
            // All sections are loaded on every bind. getLectureIds() is split on ", " and searched
            // for the lecture id converted to a string.
            List<Section> objects = Section.listAll(Section.class);
            for(Section item:objects) {
                Log.d("Krko cepe", item.getName() + ": " + item.getLectureIds() + ". Poszukuję: " + lectureData.getLectureId());
                // Matching is exact per element. For ids "3, 17, 42", lecture 17 matches "17", but
                // lecture 1 matches nothing. An id list separated by "," with no space would be
                // one element and would only match on an exact string.
                if(Arrays.asList(item.getLectureIds().split(", ")).contains(lectureData.getLectureId() + "")) {
                    outText += (item.getName() + ", ");
                }
            }
            // Removes the trailing ", ". For example, "Sala A, Sala B, " becomes "Sala A, Sala B".
            if(outText.length() > 2)
                outText = outText.substring(0, outText.length() - 2);
            else
                outText = "";
            Log.d("Krko cepe", "Wynik: " + outText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.textViewSessions.setText(outText);
    }

    private void setClassrooms(LectureData lectureData, ViewHolder viewHolder) {
        // Without this, each rebind of a recycled row would append its rooms after the previous
        // lecture's rooms.
        viewHolder.layoutSale.removeAllViews();
        List<Room> rooms = new ArrayList<>();
        // Splits on "," and strips double quotes from each piece. For example, "\"5\",\"9\""
        // yields the ids 5 and 9. Spaces are not trimmed.
        String[] tempArray = lectureData.getRoomsIdString().split(",");
        for(int x = 0;x < tempArray.length;x++) {
            // Only the first matching Room is used, and ids that match no row are skipped
            // silently.
            List<Room> roomTemp = Room.find(Room.class, "room_id = ?", tempArray[x].replace("\"", ""));
            if(roomTemp.size() > 0)
                rooms.add(roomTemp.get(0));
        }
        Log.d("Krko cepe", lectureData.getTopic() + ": " + rooms.size() + " sal");
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(Room room:rooms) {
            View view = vi.inflate(R.layout.item_room, null);
            TextView roomName = (TextView)view.findViewById(R.id.textView6);
            RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.roomItemRelativeLayout);
            // The click handler reads this value back and casts it to Long for the intent extra.
            relativeLayout.setTag(room.getId());
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<Header> header = Header.listAll(Header.class);
                    // The map opens unless a header exists and marks it as unavailable
                    if (header.size() != 0 && !header.get(0).isMapAvailable()) {
                        return;
                    }
                    Intent intent = new Intent(context, MapaObiektuActivity.class);
                    // The activity receives the room's database id under the key "room_db_id", not
                    // the room_id used in the lookup above.
                    intent.putExtra("room_db_id", (Long)view.getTag());
                    context.startActivity(intent);
                }
            });
            SpannableString content = new SpannableString(room.getName());
            // Underlines the whole name, from 0 to its length, so it looks like a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            roomName.setText(content);
            viewHolder.layoutSale.addView(view);
        }
    }

}
